package com.lanmetra.thechurchapp.api;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * Tells its listener of each touch on the page, so that the browser can update its controls.
 */
public class JsBridge {
    public interface Listener {
        /**
         * Called for every touch event, down, move and up alike, on the main thread.
         */
        void onBrowserTouch(View webView, MotionEvent e);
    }

    public JsBridge(Activity activity, WebView webView, final Listener listener) {
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                listener.onBrowserTouch(v, event);
                // Returning false leaves the event to the WebView, so scrolling and links still
                // work.
                return false;
            }
        });
    }
}
