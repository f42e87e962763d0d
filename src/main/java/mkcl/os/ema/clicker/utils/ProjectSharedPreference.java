/*
 * Thin wrapper over the private "ProjectPreference" SharedPreferences file. getInstance builds a
 * new wrapper on each call, and every wrapper reads the same file. saveIntegerPreference writes
 * with apply, so reads see the value at once while the disk write happens in the background.
 */
package mkcl.os.ema.clicker.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings.
 */
public class ProjectSharedPreference {

    private final SharedPreferences preferences;

    private ProjectSharedPreference(Context context) {
        preferences = context.getSharedPreferences("ProjectPreference", Context.MODE_PRIVATE);
    }

    public static ProjectSharedPreference getInstance(Context context) {
        return new ProjectSharedPreference(context);
    }

    public String fetchStringPreference(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public int fetchIntegerPreference(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void saveIntegerPreference(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
