/*
 * Both touch entry points return false while scrollDisabled is set, so the pager neither
 * intercepts touches from its children nor handles drags. disableScroll can switch this at any
 * time, and because the flag starts false, swiping is on by default.
 */
package mkcl.os.ema.clicker.ui.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off; pages then change only through setCurrentItem.
 */
public class CustomViewPager extends ViewPager {

    private boolean scrollDisabled;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void disableScroll(boolean disable) {
        scrollDisabled = disable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !scrollDisabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !scrollDisabled && super.onTouchEvent(ev);
    }
}
