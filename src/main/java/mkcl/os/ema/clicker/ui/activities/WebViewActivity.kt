/*
 * Opens the page named by the "url" intent extra in a WebView that runs JavaScript, loads images
 * automatically and overlays its scrollbars inside the content.
 */
package mkcl.os.ema.clicker.ui.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.WebView
import mkcl.os.ema.clicker.R

class WebViewActivity : AppCompatActivity() {
    private val webViewContent get() = findViewById<WebView>(R.id.webViewContent)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        webViewContent.settings.loadsImagesAutomatically=true
        webViewContent.settings.javaScriptEnabled = true
        webViewContent.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // The settings are applied before loading so that the first page uses them.
        webViewContent.loadUrl(intent.getStringExtra("url"))

    }
}
