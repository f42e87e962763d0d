package mkcl.os.ema.clicker;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.gnzlt.AndroidVisionQRReader.QRActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.function.BooleanSupplier;

import clickerserver.ClickerServer;
import mkcl.os.ema.clicker.utils.EncryptionDecryption;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared test set-up: the clicker server stand-in on loopback, a connected Wi-Fi, waiting for replies. */
public final class TestSupport {
    /** The loopback address the server listens on and the learner types in (-Dclicker.host to change it). */
    public static final String HOST = System.getProperty("clicker.host", "127.0.0.1");

    private TestSupport() {
    }

    public static ClickerServer startServer() throws Exception {
        return ClickerServer.start(HOST, ClickerServer.PORT, new File("stubs/server"));
    }

    public static void connectWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper until the condition holds (replies arrive from other threads). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** Answers the QR stand-in that the caller has just started: the text is typed and returned to the caller. */
    public static void answerQR(Activity caller, String text) {
        ShadowActivity.IntentForResult ask = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).getNextStartedActivity(); // the same start, so that the next one read is the caller's reply
        QRActivity qr = Robolectric.buildActivity(QRActivity.class, ask.intent).setup().get();
        ((EditText) qr.findViewById(android.R.id.edit)).setText(text);
        qr.findViewById(android.R.id.button1).performClick();
        shadowOf(caller).receiveResult(ask.intent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
    }

    /** The QR text of a question for learner 1111 on the server stand-in. */
    public static String questionQR(String questionId) throws Exception {
        return EncryptionDecryption.encrypt("{\"learnerId\":\"1111\",\"serverURL\":\"http://" + HOST
                + ":4337/o/exam/getcurrentquestionforqrcode\",\"ipAddress\":\"" + HOST + "\",\"questionId\":\"" + questionId + "\"}");
    }
}
