/*
 * Tests two tools on the first screen, reached the way the app starts: through
 * SplashScreenActivity into TakeInputActivity. One test covers the language spinner, whose choice
 * is stored in ProjectSharedPreference and applied again on the next launch. The other covers the
 * network scan, which lists server addresses on the wifi subnet and fills the address box when a
 * row is tapped.
 */
package mkcl.os.ema.clicker.tools;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;

import clickerserver.ClickerServer;
import mkcl.os.ema.clicker.R;
import mkcl.os.ema.clicker.TestSupport;
import mkcl.os.ema.clicker.adapters.IPAddressAdapter;
import mkcl.os.ema.clicker.config.ProjectConstants;
import mkcl.os.ema.clicker.ui.activities.SplashScreenActivity;
import mkcl.os.ema.clicker.ui.activities.TakeInputActivity;
import mkcl.os.ema.clicker.utils.ProjectSharedPreference;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstScreenToolsTest {

    private static ActivityController<TakeInputActivity> launch() {
        // Setting up the splash screen starts TakeInputActivity. Its intent is used to build the
        // next activity, and idling the main looper runs any work posted during start-up.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ActivityController<TakeInputActivity> input = Robolectric.buildActivity(TakeInputActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        shadowOf(getMainLooper()).idle();
        return input;
    }

    private static String connectLabel(ActivityController<TakeInputActivity> input) {
        // The Connect button's text follows the applied locale, so it shows which language is in
        // force.
        return ((Button) input.get().findViewById(R.id.btn_submit)).getText().toString();
    }

    @Test
    public void chosenLanguageIsSavedAppliedAndKeptOnNextStart() {
        ActivityController<TakeInputActivity> input = launch();
        assertEquals("Connect", connectLabel(input));
        Spinner spinner = input.get().findViewById(R.id.spinnerLanguage);
        assertEquals("English", spinner.getAdapter().getItem(0));
        assertEquals("हिंदी", spinner.getAdapter().getItem(1));
        assertEquals("मराठी", spinner.getAdapter().getItem(2));

        // Index 1 is the Hindi entry. Idling runs the spinner's selection handling, which stores 1
        // under APP_LANGUAGE_SELECTED and relabels the button.
        spinner.setSelection(1);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ProjectSharedPreference.getInstance(input.get())
                .fetchIntegerPreference(ProjectConstants.APP_LANGUAGE_SELECTED, 0));
        assertEquals("कनेक्ट करें", connectLabel(input));
        assertEquals(1, ((Spinner) input.get().findViewById(R.id.spinnerLanguage)).getSelectedItemPosition());

        // next start: the device is back in English, the launcher applies the saved Hindi again
        RuntimeEnvironment.setQualifiers("en");
        // The application string is English again here, so the Hindi label in the new launch can
        // only come from the saved preference.
        assertEquals("Connect", RuntimeEnvironment.getApplication().getString(R.string.online_connect));
        ActivityController<TakeInputActivity> again = launch();
        assertEquals("कनेक्ट करें", connectLabel(again));
        assertEquals(1, ((Spinner) again.get().findViewById(R.id.spinnerLanguage)).getSelectedItemPosition());
    }

    @Test
    public void scanFindsTheServerOnTheWifiSubnetAndATapFillsTheAddress() throws Exception {
        // The server is stopped in the finally block, so a failing assertion does not leave it
        // running.
        ClickerServer server = TestSupport.startServer();
        try {
            TestSupport.connectWifi();
            // The wifi connection info is set to the HOST address, so the scan walks that
            // address's subnet.
            WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setInetAddress(InetAddress.getByName(TestSupport.HOST));
            shadowOf(wm).setConnectionInfo(info);
            // the scan walks the /24 of this address: it must stay on loopback
            assertTrue(Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress()).startsWith("127.0.0."));

            TakeInputActivity input = launch().get();
            input.findViewById(R.id.btnScan).performClick();
            // The scan button becoming visible again marks the end of the scan, which runs
            // asynchronously.
            TestSupport.idleUntil(() -> input.findViewById(R.id.btnScan).getVisibility() == View.VISIBLE);

            RecyclerView list = input.findViewById(R.id.serverIPRecyclerView);
            ArrayList<String> found = new ArrayList<>();
            ((IPAddressAdapter) list.getAdapter()).ipAddresses.forEach(m -> found.add(m.getIPAddress()));
            // indexOf gives -1 when the address was not listed, and the assertion message then
            // shows everything that was found.
            int row = found.indexOf(TestSupport.HOST);
            assertTrue("stand-in listed in " + found, row >= 0);
            // Scrolling and idling make the RecyclerView bind that row, so
            // findViewHolderForAdapterPosition returns a holder for it.
            list.scrollToPosition(row);
            shadowOf(getMainLooper()).idle();
            View item = list.findViewHolderForAdapterPosition(row).itemView;
            assertEquals(TestSupport.HOST, ((TextView) item.findViewById(R.id.txtIPAdresses)).getText().toString());
            EditText ip = input.findViewById(R.id.edt_url);
            // The box is emptied first, so the final assertion proves the tap on the row wrote the
            // address.
            ip.setText("");
            item.performClick();
            assertEquals(TestSupport.HOST, ip.getText().toString());
        } finally {
            server.stop();
        }
    }
}
