/*
 * Runs a JavaScript snippet in a WebView and hands its result, with the caller's interface name,
 * to a listener. On KitKat and later, evaluateJavascript returns the value through a
 * ValueCallback. On older versions, the constructor registers one bridge object per name the
 * listener supplies. evaluateScript then wraps the script as a call to that bridge's onResult and
 * loads it as a javascript: URL. Both paths share the listener and the name list, which is read
 * once at construction.
 */
package com.lanmetra.thechurchapp.api;

import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.lanmetra.util.HeaderUtils;
import com.lanmetra.util.StringHelper;

public class JsManagerCompat
{
    private ScriptResultListener listener = null;
    private WebView webView = null;
    boolean[] resultSent = null;
    String[] interfaceNames = null;

    public interface ScriptResultListener
    {
        String[] getInterfaceNames();
        void onScriptResult(String result, String interfaceName);
    }

    public JsManagerCompat(WebView webView, ScriptResultListener listener)
    {
        this.webView = webView;
        this.listener = listener;
        if(this.webView == null) return;
        if(listener == null) return;
        interfaceNames = listener.getInterfaceNames();

        // Older WebViews can't return a script's value, so each listed name gets a bridge that the
        // page calls back; a name's index matches its resultSent slot.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            if(interfaceNames == null) return;
            resultSent = new boolean[interfaceNames.length];
            for(int i=0; i<interfaceNames.length; i++) {
                final int index = i;
                final String name = interfaceNames[i];
                webView.addJavascriptInterface(new Interface() {
                    // The override repeats @JavascriptInterface because Java does not inherit
                    // method annotations.
                    @Override
                    @JavascriptInterface
                    public void onResult(String result) {
                        if (JsManagerCompat.this.listener != null) {
                            JsManagerCompat.this.resultSent[index] = true;
                            JsManagerCompat.this.listener.onScriptResult(result, name);
                        }
                    }
                }, name);
            }
        }
    }

    /**
     * Linear search that returns the first matching position, or -1 when no names were read or
     * none match; -1 turns off result wrapping on both paths.
     */
    private int findInterfaceIndex(String interfaceName){
        if(interfaceNames == null) return -1;
        for(int i=0; i<interfaceNames.length; i++){
            if(StringHelper.areEqual(interfaceNames[i], interfaceName)){
                return i;
            }
        }
        return -1;
    }

    public void evaluateScript(String script, String interfaceName)
    {
        if(webView == null) return;
        if(script == null) return;
        final String callbackName = interfaceName;
        int index = findInterfaceIndex(interfaceName);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {

            if(index != -1) {
                // For a known name the script must yield a JSON string: for example, '{"a":1}'
                // becomes JSON.parse('{"a":1}'), and the callback receives the parsed value
                // encoded as JSON.
                script = String.format("JSON.parse(%s)", script);
            }

            webView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (JsManagerCompat.this.listener != null) {
                        JsManagerCompat.this.listener.onScriptResult(value, callbackName);
                    }
                }
            });
        }
        else {
            if (resultSent != null && index != -1) {
                resultSent[index] = true;
            }
            // An unknown name gets no bridge wrapper, so the script runs bare and this path never
            // calls the listener; callbackName still holds the original name for the KitKat path.
            if(index == -1) {
                interfaceName = null;
            }
			if(!HeaderUtils.isNullOrEmpty(interfaceName)) {
                script = String.format("%s.onResult(%s)", interfaceName, script);
            }
			webView.loadUrl(String.format("javascript:%s;", script));
        }
    }

    public abstract class Interface
    {
        @JavascriptInterface
        public abstract void onResult(String result);
    }
}
