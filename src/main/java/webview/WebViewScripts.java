/*
 * Runs JavaScript in a WebView's current page in two ways: the plain form runs it with no result,
 * and the callback form first rebuilds the page's origin from its URL and runs the script only
 * when that origin is in the caller's allowed set.
 */
package webview;

import android.net.Uri;
import android.webkit.WebView;

import java.util.Set;

/**
 * Runs scripts in the page a WebView shows. The callback form runs only where the page's origin
 * (scheme://host[:port]) is among the allowed ones and hands the script's result to the callback.
 */
public final class WebViewScripts {

    /** Receives the result of a script, as evaluateJavascript reports it. */
    public interface ScriptCallback {
        void onResult(String result);
    }

    private WebViewScripts() {
    }

    public static void injectScript(WebView webView, String script) {
        webView.evaluateJavascript(script, null);
    }

    public static void injectScriptWithCallback(WebView webView, String script, Set<String> allowedOrigins,
                                                ScriptCallback callback) {
        // A page with no URL has no origin, so it is never among the allowed ones.
        String url = webView.getUrl();
        if (url == null || !allowedOrigins.contains(originOf(url))) {
            return;
        }
        webView.evaluateJavascript(script, callback::onResult);
    }

    private static String originOf(String url) {
        Uri uri = Uri.parse(url);
        String origin = uri.getScheme() + "://" + uri.getHost();
        return uri.getPort() == -1 ? origin : origin + ":" + uri.getPort();
    }
}
