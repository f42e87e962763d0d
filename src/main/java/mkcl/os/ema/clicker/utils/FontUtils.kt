/*
 * Applies downloadable Open Sans weights to text views by asking the Google Play services font
 * provider for a typeface. Both setTypeFace overloads pass the application context to loadFont.
 * The view's typeface changes only when the provider returns one; on failure the view keeps its
 * current face.
 */
package mkcl.os.ema.clicker.utils

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.HandlerThread
import android.support.v4.provider.FontRequest
import android.support.v4.provider.FontsContractCompat
import android.widget.Button
import android.widget.TextView

import mkcl.os.ema.clicker.R
import mkcl.os.ema.clicker.application.ProjectApplication

class FontUtils {
    /**
     * Each query goes to the provider unchanged; the regular entry names only the family, while
     * the others add a numeric weight.
     */
    enum class CustomFont(val query: String) {
        OPEN_SANS_REGULAR("Open Sans"),
        OPEN_SANS_LIGHT("name=Open Sans&weight=300"),
        OPEN_SANS_SEMI_BOLD("name=Open Sans&weight=600"),
        OPEN_SANS_BOLD("name=Open Sans&weight=700")
    }

    companion object {
        fun setTypeFace(textView: TextView, customFont: CustomFont) {
            loadFont(ProjectApplication.mContext, customFont) {
                textView.typeface = it
            }
        }

        fun setTypeFace(button: Button, customFont: CustomFont) {
            loadFont(ProjectApplication.mContext, customFont) {
                button.typeface = it
            }
        }

        private fun loadFont(
            context: Context,
            font: CustomFont,
            onLoaded: ((Typeface) -> Unit)
        ) {
            // Each call starts its own HandlerThread, on which requestFont fetches the font; the
            // callbacks come back on the calling thread and end the HandlerThread.
            val handlerThread = HandlerThread("fonts")
            handlerThread.start()
            val handler: Handler = Handler(handlerThread.looper)
            // The certificate array holds the signatures that the provider package must match
            // before any font is fetched.
            val fontRequest = FontRequest(
                "com.google.android.gms.fonts",
                "com.google.android.gms",
                font.query,
                R.array.com_google_android_gms_fonts_certs)
            val callback = object : FontsContractCompat.FontRequestCallback() {
                override fun onTypefaceRetrieved(typeface: Typeface) {
                    handlerThread.quitSafely()
                    onLoaded.invoke(typeface)
                }

                // Only logs the numeric reason; onLoaded is not called, so nothing reaches the
                // view.
                override fun onTypefaceRequestFailed(reason: Int) {
                    handlerThread.quitSafely()
                    println("FontsContractCompat.requestFont failed with error code $reason")
                }
            }
            FontsContractCompat.requestFont(context, fontRequest, callback, handler)
        }
    }
}
