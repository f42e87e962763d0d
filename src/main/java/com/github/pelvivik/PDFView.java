/*
 * Collects a file path and a swipe orientation through chained setters, then start launches
 * PdfViewerActivity with them as the "path" and "swipeOrientation" extras. The setters must come
 * before start, because start reads the fields at the moment it is called.
 */
package com.github.pelvivik;

import android.app.Activity;
import android.content.Intent;

import mkcl.os.ema.clicker.ui.activities.PdfViewerActivity;

/**
 * Opens a PDF file in PdfViewerActivity: PDFView.with(activity).setFilePath(path).start().
 */
public class PDFView {

    private final Activity activity;
    private String filePath;
    /**
     * Stays 0 when setSwipeOrientation is never called, and 0 is then the value sent.
     */
    private int swipeOrientation;

    private PDFView(Activity activity) {
        this.activity = activity;
    }

    public static PDFView with(Activity activity) {
        return new PDFView(activity);
    }

    public PDFView setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public PDFView setSwipeOrientation(int swipeOrientation) {
        this.swipeOrientation = swipeOrientation;
        return this;
    }

    public void start() {
        activity.startActivity(new Intent(activity, PdfViewerActivity.class)
                .putExtra("path", filePath)
                .putExtra("swipeOrientation", swipeOrientation));
    }
}
