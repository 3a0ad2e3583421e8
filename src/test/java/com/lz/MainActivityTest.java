/*
 * Starts MainActivity under Robolectric and checks that its WebView loaded the game URL and that a
 * call through the registered bridge reaches the adapter and answers the page.
 */
package com.lz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsTheGamePageAndJoinsTheBridge() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        ShadowWebView webView = shadowOf((WebView) content.getChildAt(0));
        assertEquals(activity.getString(R.string.game_url), webView.getLastLoadedUrl());

        ((API) webView.getJavascriptInterface("API")).invoke("checkMicVer", "");
        // Called on the main thread, runOnUiThread runs at once, so the answer is already the last
        // evaluated script. The expected text shows call quoting its argument as a JSON string.
        assertEquals("checkMicVerBack(\"20201225\")", webView.getLastEvaluatedJavascript());
    }
}
