/*
 * Passes a script to webview.WebViewScripts for injection into a WebView. It can send it without a
 * reply, or with an allowed-origin set and a callback.
 */
package com.iab.omid.library.vungle.utils;

import android.webkit.WebView;

import java.util.Set;

public class i_2 {
    public void a(WebView webView, String jsScript) {
        webview.WebViewScripts.injectScript(webView, jsScript);
    }

    public void a(WebView webView, String jsScript, Set<String> allowedOrigins, webview.WebViewScripts.ScriptCallback callback) {
        webview.WebViewScripts.injectScriptWithCallback(webView, jsScript, allowedOrigins, callback);
    }
}
