/*
 * Shows remote media inside a WebView by wrapping a CDN link in a small generated HTML page,
 * audio, image or video by type, and loading that page as inline data. The optional mode turns on
 * pinch zoom for full-screen use. setErrorMessage is a short red toast through ISnackBar, and
 * MyWebViewClient is the client installed before loading.
 */
package mkcl.os.ema.clicker.ui.widgets;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mkcl.os.ema.clicker.config.ProjectURLConfig;

public class Common {

    /**
     * Values for the type argument of setMediaToWebView. Anything other than TYPE_AUDIO or
     * TYPE_IMAGE falls through to the video page.
     */
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int MODE_NORMAL = 0;
    public static final int MODE_FULL_SCREEN = 1;

    public static void setMediaToWebView(final WebView wvContent, int type, String link) {
        setMediaToWebView(wvContent, type, link, MODE_NORMAL);
    }

    public static void setMediaToWebView(final WebView wvContent, int type, String link, int mode) {
        // The link is appended to CDN_URL as is, with no separator added, so it must be a path
        // relative to that base.
        final String url = ProjectURLConfig.CDN_URL + link;

        Log.d("setMediaToWebView", "setMediaToWebView: "+url);
        String data;
        switch (type) {
            case TYPE_AUDIO:
                data = "<!DOCTYPE html>\n" +
                        "<html>\n" +
                        "<body style=\"margin: 0; padding: 0\"> \n" +
                        "<audio style=\"width: 100%;\" controls controlsList=\"nodownload\">\n" +
                        "  <source src=\"" + url + "\" type=\"audio/mpeg\">\n" +
                        "  Your device does not support the audio.\n" +
                        "</audio>\n" +
                        "</body>\n" +
                        "</html>\n";
                break;
            case TYPE_IMAGE:
                data = "<!DOCTYPE html>\n" +
                        "<html>\n" +
                        "<body style=\"margin: 0; padding: 0\"> \n" +
                        "\n" +
                        "<img src=\""+ url +"\"  onClick=\"showAndroidToast('Hello CoderzHeaven!')\" alt=\"No Image Found\" width=\"100%\" height=\"100%\">\n" +
                        "\n" +
                        "</body>\n" +
                        "<script type=\"text/javascript\">\n" +
                        "    function showAndroidToast(toast) {\n" +
                        "        Android.showToast(toast);\n" +
                        "    }\n" +
                        "</script>" +
                        "</html>\n";
                break;
            default:
                data = "<!DOCTYPE html> \n" +
                        "<html> \n" +
                        "<body style=\"margin: 0; padding: 0\"> \n" +
                        "<video width=\"100%\" height=\"100%\" controls controlsList=\"nodownload\">\n" +
                        "  <source src=\"" + url + "#t=0.5\" type=\"video/mp4\">\n" +
                        "  Your device does not support video.\n" +
                        "</video>\n" +
                        "</body> \n" +
                        "</html>\n";
        }

        wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        WebSettings wvSettings = wvContent.getSettings();
        // Scripts are allowed so inline page code, such as the image page's click handler, can
        // run.
        wvSettings.setJavaScriptEnabled(true);
        wvSettings.setLoadWithOverviewMode(true);
        if (mode == MODE_FULL_SCREEN) {
            // Pinch zoom is on while the on-screen zoom buttons stay hidden.
            wvSettings.setBuiltInZoomControls(true);
            wvSettings.setDisplayZoomControls(false);
        }
        // This client is the one in effect for the load; returning true from
        // shouldOverrideUrlLoading keeps the WebView from following links away from the generated
        // page.
        wvContent.setWebViewClient(new MyWebViewClient());
        wvContent.loadData(data, "text/html", "utf-8");
        wvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    public static void setErrorMessage(Activity activity, String message) {
        ISnackBar.make(activity, ISnackBar.MODE_DANGER, message, ISnackBar.LENGTH_SHORT).show();
    }

    public static class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }

        public boolean shuldOverrideKeyEvent(WebView wb, KeyEvent key) {
            return true;
        }

    }
}
