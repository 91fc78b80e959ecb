/*
 * Checks through Robolectric's ShadowWebView that the two-argument i_2.a evaluates a script at
 * once. The four-argument form evaluates it only when the loaded page's origin, port included, is
 * in the allowed set, and passes the script's result to the callback.
 */
package com.iab.omid.library.ironsrc.utils;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class i_2Test {
    @Test
    public void runsScriptsAndTheCallbackOneOnlyForAnAllowedOrigin() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        ShadowWebView shadow = Shadows.shadowOf(webView);
        i_2 scripts = new i_2();
        List<String> results = new ArrayList<>();

        scripts.a(webView, "plain()");
        assertEquals("plain()", shadow.getLastEvaluatedJavascript());

        webView.loadUrl("https://ads.example.com:8443/page?x=1");
        scripts.a(webView, "denied()", Set.of("https://ads.example.com"), results::add);
        // Port 8443 makes the page's origin differ from the allowed one, which has no port, so
        // nothing new was evaluated.
        assertEquals("plain()", shadow.getLastEvaluatedJavascript());

        scripts.a(webView, "allowed()", Set.of("https://ads.example.com:8443"), results::add);
        assertEquals("allowed()", shadow.getLastEvaluatedJavascript());
        // The shadow keeps the callback instead of running the page, so the test feeds it a result
        // by hand.
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("42");
        assertEquals(List.of("42"), results);
    }
}
