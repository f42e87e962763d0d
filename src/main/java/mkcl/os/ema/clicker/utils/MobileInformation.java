package mkcl.os.ema.clicker.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Device identity sent with every request.
 */
public class MobileInformation {

    /**
     * The device's ANDROID_ID stands in for the IMEI; "" when there is none.
     */
    public static String getImeiNo(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
