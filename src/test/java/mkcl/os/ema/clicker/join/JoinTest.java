/*
 * Drives the join flow of the app under Robolectric against a ClickerServer: connecting by IP on
 * TakeInputActivity, the classroom PIN, the learner PIN, and then the landing page and its Start
 * button. Tests enter PINs by clicking the T9 keypad views through type(). They then wait on the
 * main looper with idleUntil, either for a started activity (started) or for a visible error text
 * (waitText). Robolectric only records the activities a screen starts, so each next screen is
 * built by hand from the recorded Intent. setUp points the static ProjectURLConfig fields at HOST,
 * and tearDown stops whatever server the test left in the field.
 */
package mkcl.os.ema.clicker.join;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import clickerserver.ClickerServer;
import mkcl.os.ema.clicker.R;
import mkcl.os.ema.clicker.config.ProjectURLConfig;
import mkcl.os.ema.clicker.ui.activities.ClassRoomPinActivity;
import mkcl.os.ema.clicker.ui.activities.LandingPageActivity;
import mkcl.os.ema.clicker.ui.activities.LearnerCodeActivity;
import mkcl.os.ema.clicker.ui.activities.QuestionActivity;
import mkcl.os.ema.clicker.ui.activities.TakeInputActivity;
import mkcl.os.ema.clicker.ui.widgets.KeyboardView;
import mkcl.os.ema.clicker.utils.ClickerDB;

import static mkcl.os.ema.clicker.TestSupport.HOST;
import static mkcl.os.ema.clicker.TestSupport.connectWifi;
import static mkcl.os.ema.clicker.TestSupport.idleUntil;
import static mkcl.os.ema.clicker.TestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Joining a class: connect by IP, classroom PIN, learner PIN, landing page and Start, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JoinTest {
    /**
     * Index n holds the view id of digit key n, which lets type() index the array directly with c
     * - '0'.
     */
    private static final int[] KEYS = {R.id.t9_key_0, R.id.t9_key_1, R.id.t9_key_2, R.id.t9_key_3, R.id.t9_key_4,
            R.id.t9_key_5, R.id.t9_key_6, R.id.t9_key_7, R.id.t9_key_8, R.id.t9_key_9};
    /**
     * JUnit makes a fresh instance for each test, so this stays null in tests that start no
     * server, such as connectErrors, and tearDown skips it.
     */
    private ClickerServer server;

    @Before
    public void setUp() {
        connectWifi();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // These statics are read by every screen; a test that wants to prove a screen writes
        // BASE_URL must clear it after this setup.
        ProjectURLConfig.BASE_IP = HOST;
        ProjectURLConfig.BASE_URL = "http://" + HOST + ":" + ClickerServer.PORT + "/o/";
    }

    @After
    public void tearDown() {
        // Only the latest server is held here; startRefusals stops the earlier ones itself.
        if (server != null)
            server.stop();
    }

    /**
     * Only the characters '0' to '9' are valid: "1234" clicks KEYS[1] to KEYS[4], while '#' gives
     * 35 - 48 = -13 and throws ArrayIndexOutOfBoundsException.
     */
    private static void type(Activity a, String pin) {
        for (char c : pin.toCharArray())
            a.findViewById(KEYS[c - '0']).performClick();
    }

    private static Intent started(Activity a) throws InterruptedException {
        // peek does not consume the recorded intent, so the wait leaves it in place for the get
        // call below, which consumes it; a second call therefore waits for a further start.
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitText(Activity a, int id, String expected) throws InterruptedException {
        // Both conditions must hold at once, so an error view that is still hidden, or that shows
        // an earlier message, keeps the wait going.
        idleUntil(() -> a.findViewById(id).getVisibility() == View.VISIBLE && expected.equals(text(a, id)));
    }

    private static TakeInputActivity connect(String ip) {
        // A new activity is built on each call, so an error text from an earlier attempt cannot
        // satisfy the next wait.
        TakeInputActivity a = Robolectric.buildActivity(TakeInputActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edt_url)).setText(ip);
        // Returns right after the click; callers wait for the outcome themselves.
        a.findViewById(R.id.btn_submit).performClick();
        return a;
    }

    /** A learner who joined the classroom with learner PIN 1111, on the landing page. */
    private LandingPageActivity landing(String classroomPin) throws Exception {
        // Stored in the field, so each call replaces the previous server; startRefusals stops each
        // one before calling again.
        server = startServer();
        Intent in = new Intent().putExtra("ClassRoomPin", classroomPin);
        LearnerCodeActivity learner = Robolectric.buildActivity(LearnerCodeActivity.class, in).setup().get();
        // 1111 is the learner PIN that learnerPinMovesOnOrShowsServerMessage shows being accepted.
        type(learner, "1111");
        // The intent the learner screen started carries the LearnerPin and ClassRoomPin extras
        // that the landing page reads.
        return Robolectric.buildActivity(LandingPageActivity.class, started(learner)).setup().get();
    }

    @Test
    public void connectByIpOpensClassroomPin() throws Exception {
        server = startServer();
        // Clearing the value set in setUp means the assertion below can pass only if the screen
        // built the URL from the typed IP.
        ProjectURLConfig.BASE_URL = null;
        TakeInputActivity a = connect(HOST);
        assertEquals(ClassRoomPinActivity.class.getName(), started(a).getComponent().getClassName());
        assertEquals("http://" + HOST + ":4337/o/", ProjectURLConfig.BASE_URL);
    }

    @Test
    public void connectErrors() throws Exception {
        // Three failures in a row: an empty field, the malformed address "300.1.2" (three parts,
        // with 300 out of range), and a well-formed HOST with no server started.
        TakeInputActivity a = connect("");
        waitText(a, R.id.txtErrorMessage, a.getString(R.string.enter_ip_address_of_classroom_era_server));
        a = connect("300.1.2");
        waitText(a, R.id.txtErrorMessage, a.getString(R.string.please_enter_appropriate_ip_address_of_classroom_era_server));
        a = connect(HOST);
        waitText(a, R.id.txtErrorMessage, a.getString(R.string.unable_to_connect_era_server));
        // Only the last screen is checked for a started activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void classroomPinMovesOnWithDeviceHeaders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The device id and the stored token are set before the screen is built, so its request
        // can carry them as headers.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        app.getSharedPreferences("ProjectPreference", Context.MODE_PRIVATE).edit().putString("Authorization", "token-7").commit();
        server = startServer();
        ClassRoomPinActivity a = Robolectric.buildActivity(ClassRoomPinActivity.class).setup().get();
        type(a, "1234");
        Intent next = started(a);
        assertEquals(LearnerCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1234", next.getStringExtra("ClassRoomPin"));
        // The keypad is cleared once the PIN has been accepted and the next screen started.
        assertEquals("", ((KeyboardView) a.findViewById(R.id.keyboardClassroomPin)).getCode());
        // Headers of the first device request the server received: imeiNo carries ANDROID_ID, and
        // Authorization carries "Bearer " plus the stored token.
        Map<String, String> headers = server.deviceHeaders().get(0);
        assertEquals("device-42", headers.get("imeiNo"));
        assertEquals("Bearer token-7", headers.get("Authorization"));
    }

    @Test
    public void classroomPinWrongOrShort() throws Exception {
        server = startServer();
        ClassRoomPinActivity a = Robolectric.buildActivity(ClassRoomPinActivity.class).setup().get();
        KeyboardView keyboard = a.findViewById(R.id.keyboardClassroomPin);
        type(a, "9999");
        waitText(a, R.id.keyboardError, a.getString(R.string.incorrect_classroom_pin_d_please_re_enter_d));
        // A rejected PIN also empties the keypad, so the next four digits start from nothing.
        assertEquals("", keyboard.getCode());
        // a digit taken back while the server checks the PIN leaves a short PIN
        type(a, "1234");
        a.findViewById(R.id.t9_key_backspace).performClick();
        waitText(a, R.id.keyboardError, a.getString(R.string.please_enter_4_digit_pin));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void keypadWithoutPasswordModeShowsTheDigits() {
        // The keypad is built directly with passwordMode set to false, with no activity around it.
        KeyboardView keyboard = new KeyboardView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.passwordMode, "false").build());
        keyboard.findViewById(R.id.t9_key_7).performClick();
        assertEquals(View.GONE, keyboard.findViewById(R.id.ivVisiblePin).getVisibility());
        // The first digit slot is the first child of the first child of layoutTextContainer; with
        // password mode off it shows the digit itself.
        View slot = ((ViewGroup) ((ViewGroup) keyboard.findViewById(R.id.layoutTextContainer)).getChildAt(0)).getChildAt(0);
        assertEquals("7", ((TextView) slot).getText().toString());
    }

    @Test
    public void learnerPinMovesOnOrShowsServerMessage() throws Exception {
        server = startServer();
        Intent in = new Intent().putExtra("ClassRoomPin", "1234");
        LearnerCodeActivity a = Robolectric.buildActivity(LearnerCodeActivity.class, in).setup().get();
        type(a, "9999");
        // Compared with a literal text rather than a string resource.
        waitText(a, R.id.keyboardError, "Incorrect learner PIN. Please re-enter.");
        assertEquals("", ((KeyboardView) a.findViewById(R.id.keyboardLearnerPin)).getCode());
        type(a, "1111");
        Intent next = started(a);
        assertEquals(LandingPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1111", next.getStringExtra("LearnerPin"));
        assertEquals("1234", next.getStringExtra("ClassRoomPin"));
        // A successful learner PIN registers the learner with the server under the classroom PIN.
        assertTrue(server.activeLearners("1234").contains("1111"));
    }

    @Test
    public void landingShowsLearnerAndStartOpensQuestion() throws Exception {
        LandingPageActivity a = landing("1234");
        ImageView photo = a.findViewById(R.id.ivLearnerProfile);
        // Both the name and the photo arrive asynchronously, so the wait lasts until the photo is
        // a BitmapDrawable as well.
        idleUntil(() -> "Asha Patil".equals(text(a, R.id.tvLearnerName)) && photo.getDrawable() instanceof BitmapDrawable);
        assertEquals("ID: L1001", text(a, R.id.tvLearnerId));
        a.findViewById(R.id.btStart).performClick();
        Intent next = started(a);
        assertEquals(QuestionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1111", next.getStringExtra("LearnerPin"));
        assertEquals("1234", next.getStringExtra("ClassRoomPin"));
        // The fetched question is kept in a static field on QuestionActivity.
        assertEquals("Q1", QuestionActivity.questionModel.getQuestionDetails().getQuestionId());
    }

    @Test
    public void startRefusals() throws Exception {
        // Three classroom PINs give three refusals: 4567 has no published question, 1234 meets an
        // answer already recorded locally, and 6789 has another learner chosen.
        LandingPageActivity a = landing("4567");
        a.findViewById(R.id.btStart).performClick();
        waitText(a, R.id.tvErrorText, a.getString(R.string.question_not_yet_published));
        // landing() starts a new server, so the current one is stopped first; tearDown stops the
        // last one.
        server.stop();

        LandingPageActivity b = landing("1234");
        // The local record for classroom 1234, learner 1111 and question Q1 is written before
        // Start is clicked, so the check finds it.
        ClickerDB.getInstance(b).addRecord("1234", "1111", "Q1");
        b.findViewById(R.id.btStart).performClick();
        waitText(b, R.id.tvErrorText, b.getString(R.string.this_learner_has_already_submitted_answer_d));
        server.stop();

        LandingPageActivity c = landing("6789");
        c.findViewById(R.id.btStart).performClick();
        waitText(c, R.id.tvErrorText, c.getString(R.string.john_is_selected_for_giving_answer, "Ravi Kumar"));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(shadowOf(b).getNextStartedActivity());
        assertNull(shadowOf(c).getNextStartedActivity());
    }
}
