package com.lanmetra.thechurchapp.handlers.sharing;

import com.lanmetra.thechurchapp.HandlerActivity;

/**
 * Shows a TwitterHandler: its sign-in screen, then its share screen.
 */
public class TwitterActivity extends HandlerActivity {
    /** Shows the handler's screen for its new sign-in state. */
    void onSignedIn(TwitterHandler handler) {
        // Set before the reset, so the fragment fetched next reflects the signed-in state.
        handler.setAuthenticated(true);
        handler.resetFragment();
        showFragment(handler.getFragment());
    }
}
