package mkcl.os.ema.clicker.ui.widgets;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A FAB that can be dragged within its parent. A touch that moves less than CLICK_DRAG_TOLERANCE
 * on both axes still counts as a click.
 */
public class MovableFloatingActionButton extends FloatingActionButton implements
        View.OnTouchListener {
    private float dX;
    private float dY;

    private float downRawX;
    private float downRawY;

    private final static float CLICK_DRAG_TOLERANCE = 10; // Movement below this is still treated as a tap, not a drag.


    public MovableFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public MovableFloatingActionButton(Context context){
        super(context);
        init();
    }

    private void init() {
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The layout params must be MarginLayoutParams or this cast throws. Their margins bound
        // the drag area.
        ViewGroup.MarginLayoutParams lParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Offset from the finger to the view origin, kept for the whole drag. A view at x
                // 100 touched at raw x 150 gives dX -50, so a move to raw x 300 puts the view at
                // 250.
                dX = view.getX() - downRawX;
                dY = view.getY() - downRawY;

                // Returning true on down is what makes the following move and up events arrive
                // here.
                return true; // Consumed
            }

            case MotionEvent.ACTION_MOVE: {

                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();

                View viewParent = (View) view.getParent();
                int parentWidth = viewParent.getWidth();
                int parentHeight = viewParent.getHeight();

                float newX = event.getRawX() + dX;
                newX = Math.max(lParams.leftMargin, newX); // Don't allow the FAB past the left hand side of the parent
                // min is applied after max, so if the parent is narrower than the view plus its
                // margins, the right bound wins.
                newX = Math.min(parentWidth - viewWidth - lParams.rightMargin, newX); // Don't allow the FAB past the right hand side of the parent

                float newY = event.getRawY() + dY;
                newY = Math.max(lParams.topMargin, newY); // Don't allow the FAB past the top of the parent
                newY = Math.min(parentHeight - viewHeight - lParams.bottomMargin, newY); // Don't allow the FAB past the bottom of the parent

                // A duration of 0 moves the view at once, with no visible animation.
                view.animate()
                        .x(newX)
                        .y(newY)
                        .setDuration(0)
                        .start();

                return true; // Consumed

            }
            case MotionEvent.ACTION_UP: {

                float upRawX = event.getRawX();
                float upRawY = event.getRawY();

                float upDX = upRawX - downRawX;
                float upDY = upRawY - downRawY;

                // Compared against the down point rather than the last move, so a drag that ends
                // near its start still counts as a click.
                if (Math.abs(upDX) < CLICK_DRAG_TOLERANCE && Math.abs(upDY) < CLICK_DRAG_TOLERANCE) { // A click
                    return performClick();
                } else { // A drag

                    return true; // Consumed
                }
            }

            // getAction is not masked, so secondary-pointer events also land here.
            default: {
                return super.onTouchEvent(event);
            }
        }
    }

}
