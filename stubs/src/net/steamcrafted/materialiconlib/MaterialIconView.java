// Stand-in for materialiconlib's MaterialIconView: an ImageView showing MaterialDrawableBuilder's placeholder for the icon set
// from code; icon attributes in XML are not read (android:src works as for any ImageView).
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaterialIconView extends ImageView {

    public MaterialIconView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setIcon(MaterialDrawableBuilder.IconValue icon) {
        setImageDrawable(MaterialDrawableBuilder.with(getContext()).setIcon(icon).build());
    }
}
