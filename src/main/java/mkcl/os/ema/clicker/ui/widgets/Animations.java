/*
 * Wraps an Activity to set the animations of its next transition. The enter method uses
 * slide_in_right with slide_out_left, and the exit method uses the reverse pair. Call either one
 * right after startActivity or finish.
 */
package mkcl.os.ema.clicker.ui.widgets;

import android.app.Activity;

import mkcl.os.ema.clicker.R;

/**
 * Slide transitions between screens.
 */
public class Animations {

    private final Activity activity;

    private Animations(Activity activity) {
        this.activity = activity;
    }

    public static Animations getInstance(Activity activity) {
        return new Animations(activity);
    }

    public void overridePendingTransitionEnter() {
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void overridePendingTransitionExit() {
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
