// Stand-in for ExoPlayer's SimpleExoPlayerView: a FrameLayout whose children (from the layout XML) are the controller; it
// shows no video. It keeps the player and the controller settings; with the controller off its children are hidden.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {
    private SimpleExoPlayer player;
    private boolean controllerAutoShow = true, controllerHideOnTouch = true;
    private int controllerShowTimeoutMs = 5000;

    public SimpleExoPlayerView(Context context, AttributeSet attrs) { super(context, attrs); }

    public SimpleExoPlayer getPlayer() { return player; }
    public void setPlayer(SimpleExoPlayer player) { this.player = player; }

    public boolean getControllerAutoShow() { return controllerAutoShow; }
    public void setControllerAutoShow(boolean autoShow) { controllerAutoShow = autoShow; }

    public boolean getControllerHideOnTouch() { return controllerHideOnTouch; }
    public void setControllerHideOnTouch(boolean hideOnTouch) { controllerHideOnTouch = hideOnTouch; }

    public int getControllerShowTimeoutMs() { return controllerShowTimeoutMs; }
    public void setControllerShowTimeoutMs(int timeoutMs) { controllerShowTimeoutMs = timeoutMs; }

    public void setUseController(boolean useController) {
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setVisibility(useController ? VISIBLE : GONE);
    }
}
