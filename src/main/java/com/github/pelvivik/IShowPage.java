package com.github.pelvivik;

import android.graphics.Bitmap;

/**
 * Draws one page of the document for PDFAdapter.
 */
public interface IShowPage {
    Bitmap showPage(int index);
}
