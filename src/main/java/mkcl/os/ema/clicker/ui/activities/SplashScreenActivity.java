/*
 * Launcher screen that shows nothing of its own. onCreate sets the locale from the saved language
 * index, starts TakeInputActivity, and finishes itself so that Back does not return here.
 * setLanguageSettings is public and static and can be called with any Activity.
 */
package mkcl.os.ema.clicker.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

import mkcl.os.ema.clicker.config.ProjectConstants;
import mkcl.os.ema.clicker.utils.ProjectSharedPreference;

/**
 * Launcher: applies the saved language and opens TakeInputActivity.
 */
public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is set before the next activity starts, so that activity's resources load in
        // the chosen language.
        setLanguageSettings(this);
        startActivity(new Intent(this, TakeInputActivity.class));
        finish();
    }

    /**
     * Applies the language saved under APP_LANGUAGE_SELECTED to the activity's and the
     * application's resources.
     */
    public static void setLanguageSettings(Activity activity) {
        // The stored value indexes APP_LANGUAGES and is 0 when nothing was saved; an index outside
        // the array throws ArrayIndexOutOfBoundsException.
        Locale locale = new Locale(ProjectConstants.APP_LANGUAGES[ProjectSharedPreference.getInstance(activity)
                .fetchIntegerPreference(ProjectConstants.APP_LANGUAGE_SELECTED, 0)]);
        Locale.setDefault(locale);
        // Both the activity's resources and the application's resources are updated, since each
        // holds its own Configuration.
        for (Resources res : new Resources[]{activity.getResources(), activity.getApplicationContext().getResources()}) {
            Configuration config = new Configuration(res.getConfiguration());
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }
}
