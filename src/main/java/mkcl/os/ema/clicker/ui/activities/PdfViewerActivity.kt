/*
 * Displays a PDF file, named by the "path" extra, one page at a time in a ViewPager. Each page is
 * drawn to a bitmap only when the adapter asks for it. A PdfRenderer is opened once in onCreate
 * and shared by all page draws, and the field keeps it so onDestroy can close it. Setting the
 * "swipeOrientation" extra to 1 makes the pager swipe vertically.
 */
package mkcl.os.ema.clicker.ui.activities

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.widget.FrameLayout

import com.github.pelvivik.IShowPage
import com.github.pelvivik.PDFAdapter

import java.io.File

import mkcl.os.ema.clicker.R

class PdfViewerActivity : AppCompatActivity() {
    /**
     * Stays null when onCreate exits early, so onDestroy then has nothing to close.
     */
    private var renderer: PdfRenderer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val pdfPath: String? = intent!!.getStringExtra("path")
        // A missing or blank path closes the screen before any layout is set.
        if(pdfPath==null || pdfPath.isBlank()){
            finish()
            return
        }
        val pdfFile = File(pdfPath)
        // A missing file closes the screen too, before any page is read.
        if (!pdfFile.exists()) {
            finish()
            return
        }

        setContentView(R.layout.activity_pdf_viewer)



        println("path:"+pdfFile.path)
        // The renderer takes ownership of the read-only descriptor and closes it when the renderer
        // itself is closed.
        val pdf = PdfRenderer(ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY))
        renderer = pdf
        // Swipe orientation 1 is vertical: the pager gets the touches with x and y swapped and moves each page up
        // instead of sideways.
        val vertical = intent.getIntExtra("swipeOrientation", 0) == 1
        val pager = object : ViewPager(this) {
            // In a 1000x2000 pager, a touch at (100, 500) becomes (250, 200), so vertical finger
            // movement reads as horizontal to the pager.
            fun swap(ev: MotionEvent) = ev.apply { if (vertical) setLocation(y / height * width, x / width * height) }
            // Swapping twice restores the original coordinates, so child views still get the real
            // event after interception.
            override fun onInterceptTouchEvent(ev: MotionEvent) = super.onInterceptTouchEvent(swap(ev)).also { swap(ev) }
            override fun onTouchEvent(ev: MotionEvent) = super.onTouchEvent(swap(ev))
        }
        if (vertical) pager.setPageTransformer(false) { page, position ->
            page.translationX = page.width * -position
            page.translationY = page.height * position
        }
        // Each page is drawn at twice its size in points, on white.
        pager.adapter = PDFAdapter(this, IShowPage { index ->
            pdf.openPage(index).use { page ->
                Bitmap.createBitmap(page.width * 2, page.height * 2, Bitmap.Config.ARGB_8888).apply {
                    eraseColor(Color.WHITE)
                    page.render(this, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                }
            }
        }, pdf.pageCount)
        findViewById<FrameLayout>(R.id.pdfPages).addView(pager)
    }

    override fun onDestroy() {
        // Closes the renderer and its file before the activity is torn down.
        renderer?.close()
        super.onDestroy()
    }
}
