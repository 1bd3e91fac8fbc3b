package internal;

import android.webkit.WebView;

/**
 * Web content is not translated by the SDK: pages show the text they load.
 */
public final class WebViewLocalizer {

    private WebViewLocalizer() {
    }

    public static void localize(WebView view) {
        Logger2.verbose("WebView %s is shown as loaded; web content is not translated.", view);
    }
}
