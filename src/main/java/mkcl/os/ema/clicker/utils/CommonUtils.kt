/*
 * Adapts a single completion callback to Android's four-method Animator.AnimatorListener, so
 * callers react only to an animation's end.
 */
package mkcl.os.ema.clicker.utils

import android.animation.Animator

class CommonUtils {
    companion object {
        fun getAnimatorListener(onAnimCompleteListener: OnAnimCompleteListener): Animator.AnimatorListener {
            return object : Animator.AnimatorListener {
                /**
                 * Runs both for a finished and for a cancelled animation, since Android calls
                 * onAnimationEnd after onAnimationCancel.
                 */
                override fun onAnimationEnd(animation: Animator?) {
                    onAnimCompleteListener.onAnimCompleted()
                }

                override fun onAnimationCancel(animation: Animator?) {}
                override fun onAnimationRepeat(animation: Animator?) {}
                override fun onAnimationStart(animation: Animator?) {}
            }
        }
    }


    interface OnAnimCompleteListener {
        fun onAnimCompleted()
    }
}
