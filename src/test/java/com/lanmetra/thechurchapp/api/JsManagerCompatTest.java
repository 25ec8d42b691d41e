/*
 * Checks how JsManagerCompat runs scripts in a WebView. A script evaluated under a name that the
 * listener lists among its interface names is wrapped in JSON.parse, and any other script runs as
 * given. Each result reaches the listener paired with the name it was evaluated under.
 */
package com.lanmetra.thechurchapp.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsManagerCompatTest {
    @Test
    public void runsTheScriptAndHandsOnItsResultUnderTheInterfaceName() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        final List<String> results = new ArrayList<>();
        JsManagerCompat manager = new JsManagerCompat(webView, new JsManagerCompat.ScriptResultListener() {
            @Override
            public String[] getInterfaceNames() {
                return new String[] {"share"};
            }

            @Override
            public void onScriptResult(String result, String interfaceName) {
                results.add(interfaceName + "=" + result);
            }
        });

        manager.evaluateScript("getShare()", "share");
        // Robolectric's WebView shadow keeps the last script and its callback instead of running
        // JavaScript, so the test supplies the raw results itself.
        assertEquals("JSON.parse(getShare())", shadowOf(webView).getLastEvaluatedJavascript());
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"a\":1}");

        manager.evaluateScript("done()", "other");
        assertEquals("done()", shadowOf(webView).getLastEvaluatedJavascript());
        // The string "null" is handed on unchanged.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("null");

        // Results are kept in the order the scripts were evaluated.
        assertEquals("[share={\"a\":1}, other=null]", results.toString());
    }
}
