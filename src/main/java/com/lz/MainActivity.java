/*
 * Hosts the game page in a WebView and passes each Activity lifecycle and result callback on to
 * one SDKAdapter. onCreate first sets Global.main and initializes DeviceInfo, which the bridge,
 * Loading and DeviceInfo rely on. It then enables JavaScript, registers the API bridge, loads the
 * page URL from resources and only then calls adapter.onCreate. Every other override calls super
 * first, then the matching adapter method with the same arguments.
 */
package com.lz;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;

import com.evdelix.union.dl_common.common.DeviceInfo;
import com.lz.sdk.DefaultSDKAdapter;

/** Shows the game page and hands the Activity's callbacks on to the adapter. */
public class MainActivity extends Activity {
    /**
     * Each Activity instance has its own adapter, so a recreated Activity starts with a new one.
     */
    private final SDKAdapter adapter = new DefaultSDKAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the bridge exists, because bridge calls post their work through Global.main.
        // A later Activity replaces it.
        Global.main = this;
        DeviceInfo.getInstance().init(this);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page and the tests look the bridge up by the name "API". Its methods can only be
        // reached because JavaScript was enabled first.
        webView.addJavascriptInterface(new API(webView, adapter), "API");
        setContentView(webView);
        // loadUrl returns before the page has loaded, so adapter.onCreate runs before any page
        // script.
        webView.loadUrl(getString(R.string.game_url));
        adapter.onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        adapter.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        adapter.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adapter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        adapter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        adapter.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        adapter.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        adapter.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adapter.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        adapter.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The adapter's method name is singular, unlike the Activity callback's.
        adapter.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        adapter.onActivityResult(requestCode, resultCode, data);
    }
}
