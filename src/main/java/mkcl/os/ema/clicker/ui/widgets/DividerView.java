/*
 * Draws a single dashed line through the middle of the view, across it or down it, with the dash
 * length, gap, thickness, colour and orientation read from XML attributes once in the constructor.
 * onDraw only places the line using the current size.
 */
package mkcl.os.ema.clicker.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import mkcl.os.ema.clicker.R;

public class DividerView extends View {

    public static int ORIENTATION_HORIZONTAL = 0;
    public static int ORIENTATION_VERTICAL = 1;

    private Paint mPaint;
    private int orientation;

    public DividerView(Context context) {
        this(context, null);
    }

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // When attrs is null, as from the one-argument constructor, every read below falls back to
        // its default.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.DividerView,
                0, 0);

        int gap;
        int len;
        int thickness;
        int color;
        try {
            // The defaults are raw pixels.
            gap = typedArray.getDimensionPixelSize(R.styleable.DividerView_dashGap, 5);
            len = typedArray.getDimensionPixelSize(R.styleable.DividerView_dashLength, 5);
            thickness = typedArray.getDimensionPixelSize(R.styleable.DividerView_dashThickness, 3);
            color = typedArray.getColor(R.styleable.DividerView_dashColor, Color.BLACK);
            // Any value other than 0 draws a vertical line.
            orientation = typedArray.getInt(R.styleable.DividerView_orientation, ORIENTATION_HORIZONTAL);
        } finally {
            // Recycling in finally returns the array even if a read throws; no reads may follow
            // it.
            typedArray.recycle();
        }

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(thickness);

        // The pattern alternates on and off lengths, so the defaults give 5 pixels of dash, then 5
        // of gap.
        mPaint.setPathEffect(new DashPathEffect(new float[]{len, gap}, 0));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (orientation == ORIENTATION_HORIZONTAL) {
            // The stroke is centred on the line, so with height 10 and thickness 3 it covers y 3.5
            // to 6.5.
            float y = getHeight() * 0.5f;
            canvas.drawLine(0, y, getWidth(), y, mPaint);
        } else {
            float x = getWidth() * 0.5f;
            canvas.drawLine(x, 0, x, getHeight(), mPaint);
        }
    }
}
