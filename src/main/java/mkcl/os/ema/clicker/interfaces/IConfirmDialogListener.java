package mkcl.os.ema.clicker.interfaces;

/**
 * <p>
 * Callback method after clicking a button of Confirmation Dialog
 * </p>
 */
public interface IConfirmDialogListener {
    void onClicked(boolean isOk);
}
