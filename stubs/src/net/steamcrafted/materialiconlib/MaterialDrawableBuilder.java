// Stand-in for materialiconlib's MaterialDrawableBuilder: build() gives a placeholder icon, the IconValue's short text label
// drawn in the colour asked for (default black, 24dp).
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public class MaterialDrawableBuilder {

    public enum IconValue {
        BOOK_OPEN("#"), CHEVRON_DOUBLE_LEFT("<<"), CHEVRON_DOUBLE_RIGHT(">>"), CHEVRON_DOWN("v"), CHEVRON_LEFT("<"),
        CHEVRON_RIGHT(">"), PAGE_FIRST("|<"), PAGE_LAST(">|"), PAUSE("||"), PLAY("\u25B6"), UNFOLD_LESS_VERTICAL("-"),
        UNFOLD_MORE_VERTICAL("+");

        final String label;

        IconValue(String label) { this.label = label; }
    }

    private final Context context;
    private IconValue icon = IconValue.BOOK_OPEN;
    private int color = Color.BLACK, sizeDp = 24;

    private MaterialDrawableBuilder(Context context) { this.context = context; }

    public static MaterialDrawableBuilder with(Context context) { return new MaterialDrawableBuilder(context); }

    public MaterialDrawableBuilder setIcon(IconValue icon) { this.icon = icon; return this; }
    public MaterialDrawableBuilder setColor(int color) { this.color = color; return this; }
    public MaterialDrawableBuilder setSizeDp(int sizeDp) { this.sizeDp = sizeDp; return this; }

    public Drawable build() {
        // A short text label stands in for the icon glyph that the real builder draws from its
        // bundled icon font.
        final String label = icon.label;
        ShapeDrawable drawable = new ShapeDrawable(new Shape() {
            @Override
            public void draw(Canvas canvas, Paint paint) {
                paint.setTextSize(getHeight() * 0.6f);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setFakeBoldText(true);
                canvas.drawText(label, getWidth() / 2, (getHeight() - paint.ascent() - paint.descent()) / 2, paint);
            }
        });
        int px = Math.round(sizeDp * context.getResources().getDisplayMetrics().density);
        drawable.getPaint().setColor(color);
        drawable.setIntrinsicWidth(px);
        drawable.setIntrinsicHeight(px);
        return drawable;
    }
}
