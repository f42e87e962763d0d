// Stand-in for waveform's WaveView: between initialize() and stop() it draws a plain sine polyline, taller while speech is
// heard (speechStarted .. speechEnded), and redraws every frame to move it.
package com.dnkilic.waveform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class WaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean running, speaking;
    private int waveWidth;
    private float phase;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF3F51B5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public void initialize(DisplayMetrics metrics) {
        waveWidth = metrics.widthPixels;
        running = true;
        invalidate();
    }

    public void speechStarted() { speaking = true; }

    public void speechEnded() { speaking = false; }

    public void stop() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running) return;
        int width = waveWidth > 0 ? waveWidth : getWidth();
        float mid = getHeight() / 2f, amplitude = mid * (speaking ? 0.8f : 0.15f);
        path.reset();
        path.moveTo(0, mid + amplitude * (float) Math.sin(phase));
        for (int x = 8; x <= width; x += 8) path.lineTo(x, mid + amplitude * (float) Math.sin(x / 40f + phase));
        canvas.drawPath(path, paint);
        phase += 0.3f;
        postInvalidateOnAnimation();
    }
}
