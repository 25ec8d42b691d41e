/*
 * Shows a Twitter sign-in button. A tap starts sign-in through SignInService, and on success the
 * hosting TwitterActivity marks the handler authenticated, resets its fragment and shows the share
 * screen in its place.
 */
package com.lanmetra.thechurchapp.handlers.sharing;

import android.annotation.SuppressLint;
import android.view.View;
import com.lanmetra.thechurchapp.auth.SignInService;
import com.lanmetra.thechurchapp.handlers.common.BaseHandlerFragment;
import com.subsplashconsulting.s_H9JZV7.R;

/**
 * Asks the user to sign in to Twitter before sharing.
 */
public class TwitterLoginFragment extends BaseHandlerFragment {
    public TwitterLoginFragment() {
    }

    @SuppressLint("ValidFragment")
    public TwitterLoginFragment(TwitterHandler handler) {
        super(handler);
    }

    @Override
    public int getLayoutId() {
        return R.layout.twitter_login;
    }

    @Override
    public void onHandlerReady() {
        findView(R.id.twitter_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignInService.signIn("twitter", null, false, new SignInService.Callback() {
                    @Override
                    public void onSignedIn(String accessToken) {
                        // The check skips the callback when the fragment has no activity or sits
                        // in another one, so the cast below cannot fail.
                        if (getActivity() instanceof TwitterActivity) {
                            ((TwitterActivity) getActivity()).onSignedIn((TwitterHandler) handler);
                        }
                    }
                });
            }
        });
    }
}
