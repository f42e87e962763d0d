// Stand-in for frescoimageviewer's ImageViewer: Builder.show() opens a full-screen Dialog with one ImageView that Glide loads
// the start image into; a tap or Back closes it and calls the OnDismissListener.
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageViewer {

    public interface OnDismissListener {
        void onDismiss();
    }

    public static class Builder<T> {
        private final Context context;
        private final T[] images;
        private int startPosition;
        private OnDismissListener onDismissListener;
        private boolean hideStatusBar = true;

        public Builder(Context context, T[] images) {
            this.context = context;
            this.images = images;
        }

        public Builder<T> setStartPosition(int position) { startPosition = position; return this; }
        public Builder<T> setOnDismissListener(OnDismissListener listener) { onDismissListener = listener; return this; }
        public Builder<T> hideStatusBar(boolean hide) { hideStatusBar = hide; return this; }

        public void show() {
            final Dialog dialog = new Dialog(context, hideStatusBar
                    ? android.R.style.Theme_Black_NoTitleBar_Fullscreen : android.R.style.Theme_Black_NoTitleBar);
            ImageView imageView = new ImageView(context);
            imageView.setBackgroundColor(Color.BLACK);
            imageView.setOnClickListener(v -> dialog.dismiss());
            dialog.setContentView(imageView);
            if (onDismissListener != null) dialog.setOnDismissListener(d -> onDismissListener.onDismiss());
            // Only images[startPosition] is shown, loaded by Glide from its string form; the real
            // viewer loads with Fresco and lets the user swipe through the whole array.
            Glide.with(context).load(String.valueOf(images[startPosition])).into(imageView);
            dialog.show();
        }
    }
}
