/*
 * Tests the simulator screen end to end against a local ClickerServer. Each test scans a question
 * QR code on TakeInputActivity to open QuestionSimulatorActivity. It then taps or types on the
 * controls laid over the step image. Finally it checks the dialogs, toasts and highlights, and the
 * evaluation JSON the server has collected. Step images and evaluation posts arrive
 * asynchronously, so the helpers keep idling the main looper through idleUntil until a condition
 * holds rather than reading state straight after a click.
 */
package mkcl.os.ema.clicker.simulator;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import clickerserver.ClickerServer;
import mkcl.os.ema.clicker.R;
import mkcl.os.ema.clicker.ui.activities.QuestionSimulatorActivity;
import mkcl.os.ema.clicker.ui.activities.TakeInputActivity;

import static android.os.Looper.getMainLooper;
import static mkcl.os.ema.clicker.TestSupport.HOST;
import static mkcl.os.ema.clicker.TestSupport.connectWifi;
import static mkcl.os.ema.clicker.TestSupport.answerQR;
import static mkcl.os.ema.clicker.TestSupport.questionQR;
import static mkcl.os.ema.clicker.TestSupport.idleUntil;
import static mkcl.os.ema.clicker.TestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The simulator questions Q4 (three steps, link controls) and Q8 (input boxes, labels, a link) opened from their QR codes. */
@RunWith(RobolectricTestRunner.class)
public class QuestionSimulatorTest {
    /**
     * Started fresh before each test and stopped after it, so evaluations() holds only the posts
     * made by the current test.
     */
    private ClickerServer server;

    @Before
    public void start() throws Exception {
        // The server is started before connectWifi and before any activity is built, so the scan
        // and the evaluation posts made later in the test reach it.
        server = startServer();
        connectWifi();
    }

    @After
    public void stop() {
        // JUnit runs @After even when the test fails, so a failed test still releases the server
        // before the next test's startServer.
        server.stop();
    }

    @Test
    public void correctTapsLeadThroughTheStepsToTheSuccessDialog() throws Exception {
        QuestionSimulatorActivity sim = scanSimulatorQR();
        // Each link() call waits until a Button is laid over the current image and returns the
        // last one in layout order; the two taps answer steps one and two.
        link(sim).performClick();
        link(sim).performClick();
        View progress = sim.findViewById(R.id.pBar);
        // One evaluation is posted per correct tap, so the count reaches 2. After the wait, two
        // more seconds of looper time run any delayed work before the latest dialog is read.
        idleUntil(() -> progress.getVisibility() == View.GONE && server.evaluations().size() == 2);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        assertEquals(sim.getString(R.string.submitted), ((TextView) done.findViewById(R.id.tvDialogMessage)).getText().toString());
        assertEquals(sim.getString(R.string.your_answer_submitted_successfully),
                ((TextView) done.findViewById(R.id.tvDialogSubText)).getText().toString());

        // The loop keeps overwriting last, so when several evaluations come from step S3 the last
        // one in the received list is checked.
        JsonObject last = null;
        for (JsonObject e : server.evaluations())
            if ("S3".equals(e.get("simulatorCurrentStepId").getAsString()))
                last = e;
        assertNotNull(last);
        // Step indexes 0 and 1 are the two steps tapped, and control() reads the first control of
        // each. Each must be attempted with zero wrong attempts.
        for (int step = 0; step < 2; step++) {
            JsonObject control = control(last, step);
            assertTrue(control.has("attemptedOn"));
            assertEquals(0, control.get("wrongAttemptCount").getAsInt());
        }
    }

    @Test
    public void wrongTapsGiveHintsThenHighlightTheControlWithItsSuggestion() throws Exception {
        QuestionSimulatorActivity sim = scanSimulatorQR();
        Button link = link(sim);
        View screen = sim.findViewById(R.id.stepImageView);
        // Taps on the image outside the control are wrong taps. The first two each show the hint
        // toast and post one evaluation, and waiting for the count 1, then 2, keeps the posts
        // matched to the taps.
        for (int tap = 1; tap <= 2; tap++) {
            ShadowToast.reset();
            screen.performClick();
            assertEquals("Look for the gear icon.", ShadowToast.getTextOfLatestToast());
            // tap changes on each pass, so the lambda needs this effectively final copy.
            int posted = tap;
            idleUntil(() -> server.evaluations().size() == posted);
        }
        // On the third wrong tap no toast appears. Instead the control's background becomes the
        // highlight drawable and a tooltip TextView is added to the layout.
        ShadowToast.reset();
        screen.performClick();
        assertNull(ShadowToast.getLatestToast());
        assertEquals(R.drawable.highlight, shadowOf(link.getBackground()).getCreatedFromResId());
        TextView tip = tooltip(sim.findViewById(R.id.activity_question_simulator));
        assertEquals("Tap Settings here.", tip.getText().toString());

        // Half a second of looper time later, the tooltip has been detached from the layout and
        // the control's background is a plain colour again.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(tip.getParent());
        assertTrue(link.getBackground() instanceof ColorDrawable);

        idleUntil(() -> server.evaluations().size() == 3);
        // The maximum wrongAttemptCount is taken over every evaluation because posts need not
        // arrive in tap order. The third wrong tap gives the largest value, 3.
        int most = 0;
        for (JsonObject e : server.evaluations())
            most = Math.max(most, control(e, 0).get("wrongAttemptCount").getAsInt());
        assertEquals(3, most);
    }

    @Test
    public void backFromTheLastStepCountsWrongTapsOnTheStepShownAgain() throws Exception {
        QuestionSimulatorActivity sim = scanSimulatorQR();
        link(sim).performClick();
        link(sim).performClick();
        idleUntil(() -> server.evaluations().size() == 2);
        // Two correct taps lead to the last step. Back shows step S2 again, and link(sim) waits
        // until its control is laid over before the wrong tap on the image.
        sim.onBackPressed();
        link(sim);
        sim.findViewById(R.id.stepImageView).performClick();

        idleUntil(() -> server.evaluations().size() == 3);
        // Index 2 is the third post, the one for the wrong tap. Index 1 of its stepwise details is
        // step S2, whose control now counts one wrong attempt.
        JsonObject wrong = server.evaluations().get(2);
        assertEquals("S2", wrong.get("simulatorCurrentStepId").getAsString());
        assertEquals(1, control(wrong, 1).get("wrongAttemptCount").getAsInt());
    }

    /** Q8 step T1: a title label, the name box and its label (no background colours), then Save. */
    @Test
    public void typedNameLabelAndSaveAreEachRecordedOnTheirOwnControl() throws Exception {
        QuestionSimulatorActivity sim = scanSimulatorQR("Q8");
        EditText name = textBox(sim);
        // Both texts are recorded in order, so the box's userInputValue is the JSON array of
        // successive values, ["As","Asha"].
        name.setText("As");
        name.setText("Asha");
        link(sim).performClick();

        // The evaluation reported from step T2 is taken, and its step 0 (T1) controls are read.
        // Index 1 is the name box, 2 its label and 3 the Save link.
        JsonArray controls = controls(received(e -> "T2".equals(e.get("simulatorCurrentStepId").getAsString())), 0);
        assertEquals("[\"As\",\"Asha\"]", controls.get(1).getAsJsonObject().get("userInputValue").toString());
        assertTrue(controls.get(2).getAsJsonObject().has("attemptedOn"));
        // Save takes no typed input, so its userInputValue array is empty even though it was
        // attempted.
        assertEquals(0, controls.get(3).getAsJsonObject().getAsJsonArray("userInputValue").size());
        assertTrue(controls.get(3).getAsJsonObject().has("attemptedOn"));
        // Step T2's image has come: a load still running at the end would leave Glide waiting on it in later tests.
        idleUntil(() -> sim.findViewById(R.id.pBar).getVisibility() == View.GONE);
    }

    /** Q8 step T2 ends with the city box; once it is filled every control is done: 100 percent, correct. */
    @Test
    public void cityInTheLastBoxOfItsStepCompletesTheQuestionAtFullMarks() throws Exception {
        QuestionSimulatorActivity sim = scanSimulatorQR("Q8");
        textBox(sim).setText("Asha");
        link(sim).performClick();
        textBox(sim).setText("Pune");
        sim.findViewById(R.id.stepImageView).performClick();

        // The wait targets the evaluation in which the second control of step index 1, the city
        // box, holds input, because earlier posts may still be arriving.
        JsonObject done = received(e -> controls(e, 1).get(1).getAsJsonObject().getAsJsonArray("userInputValue").size() > 0);
        assertEquals(100.0f, done.get("percentage").getAsFloat(), 0.0f);
        assertTrue(done.get("isCorrect").getAsBoolean());
    }

    /** An evaluation the server has received that fits (posts may arrive out of order). */
    private JsonObject received(Predicate<JsonObject> fits) throws InterruptedException {
        // A one-element array lets the lambda store a result. On each poll the last fitting
        // evaluation in the list wins, and it is returned once idleUntil sees one.
        JsonObject[] found = new JsonObject[1];
        idleUntil(() -> {
            for (JsonObject e : server.evaluations())
                if (fits.test(e))
                    found[0] = e;
            return found[0] != null;
        });
        return found[0];
    }

    private QuestionSimulatorActivity scanSimulatorQR() throws Exception {
        // Q4 is the default question for the tests that do not name one.
        return scanSimulatorQR("Q4");
    }

    /** Learner 1111 scans the QR code of a simulator question on the first screen (QR stand-in: the text is typed). */
    private QuestionSimulatorActivity scanSimulatorQR(String questionId) throws Exception {
        // The QR text is handed over with answerQR after the scan icon is tapped. The next
        // activity starts asynchronously, hence the wait before it is taken and built with that
        // intent.
        TakeInputActivity input = Robolectric.buildActivity(TakeInputActivity.class).setup().get();
        input.findViewById(R.id.ivScanQR).performClick();
        answerQR(input, questionQR(questionId));
        idleUntil(() -> shadowOf(input).peekNextStartedActivity() != null);
        Intent next = shadowOf(input).getNextStartedActivity();
        assertEquals(QuestionSimulatorActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(QuestionSimulatorActivity.class, next).setup().get();
    }

    /** The link control laid over the step image once the image has come from the server. */
    private static Button link(QuestionSimulatorActivity sim) throws InterruptedException {
        return laidOver(sim, Button.class);
    }

    /** The input box laid over the step image once the image has come from the server. */
    private static EditText textBox(QuestionSimulatorActivity sim) throws InterruptedException {
        return laidOver(sim, EditText.class);
    }

    /** The last control of the given kind laid over the step image, waiting until the image has come. */
    private static <T extends View> T laidOver(QuestionSimulatorActivity sim, Class<T> kind) throws InterruptedException {
        // found is filled again on each poll until a child of the wanted kind exists. The last
        // element added is the last matching child in layout order from the final poll.
        ViewGroup layout = sim.findViewById(R.id.activity_question_simulator);
        List<T> found = new ArrayList<>();
        idleUntil(() -> {
            for (int i = 0; i < layout.getChildCount(); i++)
                if (kind.isInstance(layout.getChildAt(i)))
                    found.add(kind.cast(layout.getChildAt(i)));
            return !found.isEmpty();
        });
        return found.get(found.size() - 1);
    }

    private static TextView tooltip(ViewGroup layout) {
        // The tooltip is expected as the layout's last child. The exact-class check rejects Button
        // and EditText, which are TextView subclasses.
        View last = layout.getChildAt(layout.getChildCount() - 1);
        assertTrue(last.getClass() == TextView.class);
        return (TextView) last;
    }

    private static JsonObject control(JsonObject evaluation, int step) {
        // Returns the first control of the given step.
        return controls(evaluation, step).get(0).getAsJsonObject();
    }

    private static JsonArray controls(JsonObject evaluation, int step) {
        // Reads the path simulatorStepwiseDetails[step].simulatorControlDetails. The step is an
        // index into the array, not a step id such as "S2".
        return evaluation.getAsJsonArray("simulatorStepwiseDetails").get(step).getAsJsonObject()
                .getAsJsonArray("simulatorControlDetails");
    }
}
