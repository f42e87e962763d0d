// Stand-in for tooltips' ToolTipsManager: show() adds the message as a TextView beside its anchor inside the tip's root
// ViewGroup (one tip per anchor); findAndDismiss() removes the anchor's tip again.
package com.tomergoldst.tooltips;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class ToolTipsManager {
    private final Map<View, TextView> tips = new HashMap<>();

    public View show(ToolTip tip) {
        findAndDismiss(tip.anchorView);
        ViewGroup root = tip.rootView;
        TextView view = new TextView(root.getContext());
        view.setText(tip.message);
        view.setTextColor(0xFFFFFFFF);
        view.setBackgroundColor(0xE0303F9F);
        view.setPadding(16, 8, 16, 8);
        int rootWidth = root.getWidth();
        view.measure(rootWidth > 0 ? View.MeasureSpec.makeMeasureSpec(rootWidth, View.MeasureSpec.AT_MOST) : 0, 0);
        int w = view.getMeasuredWidth(), h = view.getMeasuredHeight();
        Rect r = new Rect(0, 0, tip.anchorView.getWidth(), tip.anchorView.getHeight());
        root.offsetDescendantRectToMyCoords(tip.anchorView, r);
        float x = r.centerX() - w / 2f, y = r.top - h;
        if (tip.position == ToolTip.POSITION_BELOW) y = r.bottom;
        if (tip.position == ToolTip.POSITION_LEFT_TO || tip.position == ToolTip.POSITION_RIGHT_TO) {
            x = tip.position == ToolTip.POSITION_LEFT_TO ? r.left - w : r.right;
            y = r.centerY() - h / 2f;
        }
        root.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        view.setX(Math.max(0, x));
        view.setY(Math.max(0, y));
        tips.put(tip.anchorView, view);
        return view;
    }

    public boolean findAndDismiss(View anchorView) {
        TextView view = tips.remove(anchorView);
        if (view == null) return false;
        // The tip is removed at once, with no animation, whereas the real library animates tips as
        // it shows and dismisses them.
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        return true;
    }
}
