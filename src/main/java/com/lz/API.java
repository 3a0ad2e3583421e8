package com.lz;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * The bridge between the game page and the adapter. The page calls invoke(name, data) on the
 * object registered as "API"; the app answers through call(name, data).
 */
public class API {
    private static final String TAG = "API";
    private static WebView webView;
    private final SDKAdapter adapter;

    public API(WebView view, SDKAdapter adapter) {
        webView = view;
        this.adapter = adapter;
    }

    /** Runs the SDKAdapter method of that name on the UI thread. */
    @JavascriptInterface
    public void invoke(final String name, final String data) {
        Global.main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        SDKAdapter.class.getMethod(name, String.class).invoke(adapter, data);
                    } catch (NoSuchMethodException e) {
                        SDKAdapter.class.getMethod(name).invoke(adapter);
                    }
                } catch (NoSuchMethodException e) {
                    Log.e(TAG, "no such call: " + name);
                } catch (Exception e) {
                    Log.e(TAG, name, e);
                }
            }
        });
    }

    /** Runs the page's global function name with data as its one argument. */
    public static void call(String name, String data) {
        final String script = name + "(" + JSONObject.quote(data) + ")";
        Global.main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }
}
