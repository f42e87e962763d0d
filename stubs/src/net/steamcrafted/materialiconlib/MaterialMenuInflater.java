// Stand-in for materialiconlib's MaterialMenuInflater: inflates the menu with the activity's (support) MenuInflater; items
// show their plain titles, with no material icons, so the default colour is not used.
package net.steamcrafted.materialiconlib;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;

public class MaterialMenuInflater {
    private final Context context;

    private MaterialMenuInflater(Context context) { this.context = context; }

    public static MaterialMenuInflater with(Context context) { return new MaterialMenuInflater(context); }

    public MaterialMenuInflater setDefaultColor(int color) { return this; }

    public void inflate(int menuRes, Menu menu) {
        MenuInflater inflater = context instanceof Activity ? ((Activity) context).getMenuInflater() : new MenuInflater(context);
        inflater.inflate(menuRes, menu);
    }
}
