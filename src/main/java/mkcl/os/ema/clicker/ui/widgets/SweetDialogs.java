/*
 * Builds full-width, title-less custom dialogs, a yes/no confirm, an ok notice and an error
 * notice, from layouts that share message and subtext ids. Back presses and outside taps do not
 * close them, so a button closes each one, dismissing first and then reporting SWEET_YES, SWEET_NO
 * or SWEET_OK to an optional listener. sweetOk returns its dialog so a caller that hides the
 * button can close it.
 */
package mkcl.os.ema.clicker.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import mkcl.os.ema.clicker.R;

public class SweetDialogs {
    /**
     * Ids passed to SweetDialogListener telling which button closed the dialog.
     */
    public static final int SWEET_OK = 1;
    public static final int SWEET_YES = 2;
    public static final int SWEET_NO = 3;

    public interface SweetDialogListener {
        void onSweetDialogReturned(int id);
    }

    /***
     * this dialog would show a confirmation of Yes or No,
     * with the dialog message, subtext and two buttons Yes and No.
     */
    public static void sweetConfirm(Activity activity, String dialogMessage, String subText, String yes, String no, SweetDialogListener sweetDialogListener) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_confirm_dialog);

        // Must follow setContentView; the window is widened to the screen and takes the height of
        // its content.
        fitToScreenWidth(dialog);

        TextView tvMessage = dialog.findViewById(R.id.tvDialogMessage);
        tvMessage.setText(dialogMessage);

        TextView tvSubText = dialog.findViewById(R.id.tvDialogSubText);
        tvSubText.setText(subText);

        Button btYes = dialog.findViewById(R.id.btDialogYes);
        btYes.setText(yes);
        btYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback lets the listener open another dialog without
                // this one still showing.
                dialog.dismiss();
                if (sweetDialogListener != null)
                    sweetDialogListener.onSweetDialogReturned(SWEET_YES);
            }
        });

        Button btNo = dialog.findViewById(R.id.btDialogNo);
        btNo.setText(no);
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (sweetDialogListener != null)
                    sweetDialogListener.onSweetDialogReturned(SWEET_NO);
            }
        });

        // Back presses and outside taps are both blocked, so only the buttons close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /***
     * this dialog would show a confirmation of ok only,
     * with the dialog message, subtext and a single ok button
     */
    public static Dialog sweetOk(Activity activity, String title, String subText, String okButton, SweetDialogListener sweetDialogListener, boolean isButtonHidden) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_ok_dialog);

        fitToScreenWidth(dialog);

        TextView tvMessage = dialog.findViewById(R.id.tvDialogMessage);
        tvMessage.setText(title);

        TextView tvSubText = dialog.findViewById(R.id.tvDialogSubText);
        tvSubText.setText(subText);

        Button btOk = dialog.findViewById(R.id.btDialogOK);
        btOk.setText(okButton);

        // Callers that hide the button close the dialog themselves, on a timer.
        if(isButtonHidden)
            btOk.setVisibility(View.GONE);

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (sweetDialogListener != null)
                    sweetDialogListener.onSweetDialogReturned(SWEET_OK);
            }
        });

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    private static void fitToScreenWidth(Dialog dialog) {
        // Without a window the dialog keeps its default size.
        if (dialog.getWindow() == null)
            return;
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Same flow as sweetOk with the error layout and a visible button; it returns nothing, so the
     * button is the only way out.
     */
    public static void sweetError(Activity activity, String errorTitle, String errorMessage, String okButton, SweetDialogListener sweetDialogListener) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_error_dialog);
        fitToScreenWidth(dialog);
        TextView tvErrorTitle = dialog.findViewById(R.id.tvDialogMessage);
        tvErrorTitle.setText(errorTitle);
        TextView tvMessage = dialog.findViewById(R.id.tvDialogSubText);
        tvMessage.setText(errorMessage);

        Button btOk = dialog.findViewById(R.id.btDialogOK);
        btOk.setText(okButton);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (sweetDialogListener != null)
                    sweetDialogListener.onSweetDialogReturned(SWEET_OK);
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
