/*
 * Checks that launching the app goes from SplashScreenActivity straight to TakeInputActivity, that
 * the splash screen finishes, and that the first screen has its address box, Connect button and
 * language spinner.
 */
package mkcl.os.ema.clicker.ui;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mkcl.os.ema.clicker.R;
import mkcl.os.ema.clicker.ui.activities.SplashScreenActivity;
import mkcl.os.ema.clicker.ui.activities.TakeInputActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherOpensTakeInputWithItsViews() {
        // Setting up the splash screen is enough to start the next activity. No looper idling is
        // needed before the intent is read.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TakeInputActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        TakeInputActivity input = Robolectric.buildActivity(TakeInputActivity.class, next).setup().get();
        assertNotNull(input.findViewById(R.id.edt_url));
        assertTrue(input.findViewById(R.id.edt_url) instanceof EditText);
        assertNotNull(input.findViewById(R.id.btn_submit));
        assertNotNull(input.findViewById(R.id.spinnerLanguage));
    }
}
