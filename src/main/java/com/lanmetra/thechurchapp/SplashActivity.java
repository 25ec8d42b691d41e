/*
 * Shows the splash layout for SPLASH_MS, then opens the configured home handler from this activity
 * and finishes. Because it finishes, going back from the home screen does not return to the
 * splash.
 */
package com.lanmetra.thechurchapp;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import com.lanmetra.thechurchapp.bindings.SplashBinding;
import com.lanmetra.util.ApplicationInstance;
import com.subsplashconsulting.s_H9JZV7.R;

/**
 * The launcher: shows the splash, then opens the home handler that the configuration names.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * The delay before the home handler opens, in milliseconds.
     */
    static final long SPLASH_MS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(R.layout.splash, null);
        SplashBinding binding = new SplashBinding(null, root);
        setContentView(binding.getRoot());
        // A Handler made in onCreate uses the main thread's looper, so run() navigates on the UI
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ApplicationInstance.getCurrentInstance().home.navigate(SplashActivity.this);
                finish();
            }
        }, SPLASH_MS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TheChurchApp.onActivityResumed(this);
    }
}
