package mkcl.os.ema.clicker.rating;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host set-up: Robolectric keeps no task for Activity.navigateUpTo. As on a device, the activity finishes and the parent
 * screen comes back with the up intent, which is recorded here as the next started activity.
 */
@Implements(Activity.class)
public class ShadowUpNavigation extends ShadowActivity {
    @Implementation
    protected boolean navigateUpTo(Intent upIntent) {
        realActivity.startActivity(upIntent);
        realActivity.finish();
        return true;
    }
}
