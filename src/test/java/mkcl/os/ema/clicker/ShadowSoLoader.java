package mkcl.os.ema.clicker;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host set-up: the JVM has no native library folder, so Fresco's SoLoader loads nothing under Robolectric. */
@Implements(className = "com.facebook.soloader.SoLoader")
public class ShadowSoLoader {
    @Implementation
    public static void init(Context context, int flags) {
    }
}
