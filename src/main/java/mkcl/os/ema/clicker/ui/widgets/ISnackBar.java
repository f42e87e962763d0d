/*
 * Builds a centred Toast whose view is a custom layout holding the message on a coloured
 * background, and wraps it so callers create it with make and then call show. The mode is a hex
 * colour string; toastSuccess and toastError use the application context so they work without an
 * activity.
 */
package mkcl.os.ema.clicker.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import mkcl.os.ema.clicker.R;
import mkcl.os.ema.clicker.application.ProjectApplication;

public class ISnackBar {
    /**
     * Mode values are colour strings passed straight to Color.parseColor.
     */
    static final String MODE_SUCCESS = "#66A4F9";
    static final String MODE_DANGER = "#f44336";
    static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    static final int LENGTH_LONG = Toast.LENGTH_LONG;
    private Toast toast;

    public ISnackBar(Toast toast) {
        this.toast = toast;
    }

    void show() {
        toast.show();
    }

    public static ISnackBar make(Activity activity, String mode, String message, int length) {
        // The application context is used, so the toast does not hold on to the activity.
        return make(activity.getApplicationContext(), mode, message, length);
    }

    public static ISnackBar make(Context context, String mode, String message, int length) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With no parent, the layout root's own layout parameters are dropped.
        View layout = inflater.inflate(R.layout.layout_toaster, null);

        TextView tvToaster = layout.findViewById(R.id.tvToasterText);
        tvToaster.setText(message);

        layout.findViewById(R.id.tvToasterBackground).setBackgroundColor(Color.parseColor(mode));

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER,0, 0);
        toast.setDuration(length);
        toast.setView(layout);
        return new ISnackBar(toast);
    }

    public static void toastSuccess(String message) {
        ISnackBar.make(ProjectApplication.getInstance().getApplicationContext(), ISnackBar.MODE_SUCCESS, message, ISnackBar.LENGTH_LONG).show();
    }

    public static void toastError(String message) {
        ISnackBar.make(ProjectApplication.getInstance().getApplicationContext(), ISnackBar.MODE_DANGER, message, ISnackBar.LENGTH_LONG).show();
    }
}
