/*
 * Static helpers that build AlertDialogs: a non-cancelable confirm dialog reporting the choice to
 * a listener, a loading dialog the caller shows, and IProgressDialog, which holds one loading
 * dialog plus its text view so the message can change while it is on screen.
 */
package mkcl.os.ema.clicker.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import mkcl.os.ema.clicker.R;
import mkcl.os.ema.clicker.interfaces.IConfirmDialogListener;

/**
 * Helpers for creating dialogs in a uniform way.
 */
public class ProjectDialog {

    /***
     * Shows a non-cancelable dialog with the message, a title only if it is non null,
     * a positive button (defaulting to the "ok" string) and a negative button only if its text is non null.
     */
    public static void showDialogWithNoTitle(Activity activity, String title, String message, String positiveText,
                                             String negativeText, final IConfirmDialogListener onClickListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setCancelable(false);
        if (title != null)
            builder.setTitle(title);

        if (positiveText == null) positiveText = activity.getString(R.string.ok);
        builder.setPositiveButton(positiveText,
                (dialog, id) -> {
                    // The listener gets true for the positive button and false for the negative
                    // one, before the dialog closes.
                    if (onClickListener != null)
                        onClickListener.onClicked(true);
                    dialog.cancel();
                });

        if (negativeText != null)
            builder.setNegativeButton(negativeText,
                    (dialog, id) -> {
                        if (onClickListener != null)
                            onClickListener.onClicked(false);
                        dialog.cancel();
                    });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Creates a non-cancelable loading dialog showing the given message.
     */
    public static Dialog getProgressDialog(Activity activity, String message) {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_loading, null);
        TextView textView = view.findViewById(R.id.tvProgressDialogText);
        textView.setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        builder.setCancelable(false);
        // The dialog is returned unshown; the caller shows and dismisses it.
        return builder.create();
    }

    /**
     * One dialog is built in the constructor and reused, so show and dismiss may alternate on the
     * same instance.
     */
    public static class IProgressDialog {
        private Dialog dialog;
        private View progressView;
        private TextView tvProgressDialogText;
        private Activity activity;

        public IProgressDialog(Activity activity) {
            this.activity = activity;
            createNewDialog();
        }

        /**
         * Field initializers run before the constructor body, so this default is set by the time
         * createNewDialog reads it.
         */
        private String message = "Please wait...";

        private void createNewDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(getNewView());
            builder.setCancelable(false);
            dialog = builder.create();
        }

        private View getNewView() {
            progressView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_loading, null);
            tvProgressDialogText = progressView.findViewById(R.id.tvProgressDialogText);
            tvProgressDialogText.setText(message);
            return progressView;
        }

        public void show() {
            dialog.show();
        }

        public void dismiss() {
            dialog.dismiss();
        }

        public void setMessage(String message) {
            this.message = message;
            // The live text view is updated too, so the change shows even on a dialog already
            // open.
            tvProgressDialogText.setText(message);
        }
    }
}
