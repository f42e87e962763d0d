// Stand-in for tooltips' ToolTip: the message, its anchor view, the root ViewGroup it is shown in and the side of the anchor.
// Tips are always centred on the anchor and drawn without an arrow.
package com.tomergoldst.tooltips;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ToolTip {
    public static final int POSITION_ABOVE = 0, POSITION_BELOW = 1, POSITION_LEFT_TO = 3, POSITION_RIGHT_TO = 4;
    public static final int ALIGN_CENTER = 0;

    View anchorView;
    ViewGroup rootView;
    String message;
    int position;

    public static class Builder {
        private final ToolTip tip = new ToolTip();

        public Builder(Context context, View anchorView, ViewGroup rootView, String message, int position) {
            tip.anchorView = anchorView;
            tip.rootView = rootView;
            tip.message = message;
            tip.position = position;
        }

        public Builder setPosition(int position) { tip.position = position; return this; }
        public Builder setAlign(int align) { return this; }
        public Builder withArrow(boolean withArrow) { return this; }
        public ToolTip build() { return tip; }
    }
}
