/*
 * Hosts one handler's screen. onCreate reads the NavigationHandler parcelled under EXTRA_HANDLER
 * and puts that handler's fragment in place of the activity's content. The fragment is kept so
 * that back presses and permission results can be passed on to it.
 */
package com.lanmetra.thechurchapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import com.lanmetra.thechurchapp.handlers.common.BaseHandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

/**
 * Shows the fragment of the handler that its intent carries.
 */
public class HandlerActivity extends AppCompatActivity {
    private BaseHandlerFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationHandler handler = getIntent().getParcelableExtra(NavigationHandler.EXTRA_HANDLER);
        showFragment(handler.getFragment());
    }

    protected void showFragment(BaseHandlerFragment fragment) {
        this.fragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this activity as the one in front, which also opens any queued handler.
        TheChurchApp.onActivityResumed(this);
    }

    @Override
    public void onBackPressed() {
        // The default back action runs when no fragment is shown, or when the fragment's
        // onBackPressed returns false, as the base fragment does.
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (fragment != null) {
            // Permission requests made through TheChurchApp.requestPermission come back here and
            // go on to the shown fragment.
            fragment.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
