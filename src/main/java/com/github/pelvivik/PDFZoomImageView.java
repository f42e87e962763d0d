/*
 * An ImageView that adds only the two-argument constructor, so it can be inflated from layout XML.
 */
package com.github.pelvivik;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The page image of each_page.
 */
public class PDFZoomImageView extends ImageView {

    public PDFZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
