package mkcl.os.ema.clicker.ui.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import java.io.File

import mkcl.os.ema.clicker.R

class PdfViewerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val pdfPath: String? = intent!!.getStringExtra("path")
        // An absent or blank path closes the screen before any layout is set.
        if(pdfPath==null || pdfPath.isBlank()){
            finish()
            return
        }
        val pdfFile = File(pdfPath)
        // finish() only schedules closing, so execution continues to the lines below.
        if (!pdfFile.exists()) {
            finish()
        }

        setContentView(R.layout.activity_pdf_viewer)



        println("path:"+pdfFile.path)

    }
}
