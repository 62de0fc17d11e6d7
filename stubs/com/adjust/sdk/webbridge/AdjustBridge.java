// Stand-in for Adjust's attribution web bridge: it only adds itself to the webview and removes itself.
package com.adjust.sdk.webbridge;

import android.app.Application;
import android.webkit.WebView;

public class AdjustBridge {
    private static WebView webView;

    public static AdjustBridge registerAndGetInstance(Application application, WebView view) {
        AdjustBridge bridge = new AdjustBridge();
        webView = view;
        webView.addJavascriptInterface(bridge, "AdjustBridge");
        return bridge;
    }

    public static void unregister() {
        if (webView != null) {
            webView.removeJavascriptInterface("AdjustBridge");
        }
    }
}
