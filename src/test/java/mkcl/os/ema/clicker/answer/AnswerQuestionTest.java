/*
 * Robolectric tests that drive the learner's answer flow end to end against ClickerServer on
 * loopback. setUp starts the server and reports a connected Wi-Fi. start opens LandingPageActivity
 * and follows Start into QuestionActivity. Helper methods tap options, confirm, speak or scan a QR
 * code, and the tests then check the dialogs shown and the answers the server recorded. Server
 * replies arrive from other threads, so each step waits in idleUntil, which runs the main looper
 * until the expected view or activity appears.
 */
package mkcl.os.ema.clicker.answer;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gnzlt.AndroidVisionQRReader.QRActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import clickerserver.ClickerServer;
import mkcl.os.ema.clicker.R;
import mkcl.os.ema.clicker.TestSupport;
import mkcl.os.ema.clicker.config.ProjectURLConfig;
import mkcl.os.ema.clicker.services.AudioService;
import mkcl.os.ema.clicker.ui.activities.LandingPageActivity;
import mkcl.os.ema.clicker.ui.activities.QuestionActivity;
import mkcl.os.ema.clicker.ui.activities.TakeInputActivity;
import mkcl.os.ema.clicker.utils.ClickerDB;
import mkcl.os.ema.clicker.utils.EncryptionDecryption;
import tcking.github.com.giraffeplayer2.VideoView;

import static android.os.Looper.getMainLooper;
import static mkcl.os.ema.clicker.TestSupport.HOST;
import static mkcl.os.ema.clicker.TestSupport.answerQR;
import static mkcl.os.ema.clicker.TestSupport.questionQR;
import static mkcl.os.ema.clicker.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnswerQuestionTest {
    /**
     * A new instance comes from startServer before each test and is stopped in tearDown.
     */
    private ClickerServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.connectWifi();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The learner's landing page in the classroom; Start opens the published question. */
    private QuestionActivity start(String classroomPin, String learnerPin) throws Exception {
        // The app builds its request URLs from these static fields, so they are pointed at the
        // test server before the landing page makes any request.
        ProjectURLConfig.BASE_IP = HOST;
        ProjectURLConfig.BASE_URL = "http://" + HOST + ":4337/o/";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LandingPageActivity.class)
                .putExtra("LearnerPin", learnerPin).putExtra("ClassRoomPin", classroomPin);
        LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class, intent).setup().get();
        landing.findViewById(R.id.btStart).performClick();
        // Start sends a server request, and the next activity is started only once the reply has
        // been handled on the main looper.
        idleUntil(() -> shadowOf(landing).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent that peekNextStartedActivity only looked at,
        // and that intent becomes QuestionActivity's intent.
        return Robolectric.buildActivity(QuestionActivity.class, shadowOf(landing).getNextStartedActivity()).setup().get();
    }

    private static View option(QuestionActivity question, int position) {
        RecyclerView list = question.findViewById(R.id.recyclerQuestionOptions);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // position must be one of the rows shown.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the option, confirms, and waits for the server's reply dialog. */
    private static Dialog choose(QuestionActivity question, int position) throws Exception {
        option(question, position).findViewById(R.id.llOptionLayout).performClick();
        return confirm();
    }

    private static Dialog confirm() throws Exception {
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btDialogYes).performClick();
        // Waits until a dialog newer than the confirmation is showing and contains
        // tvDialogSubText, which marks the server reply dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogSubText) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Closes the submitted dialog after its two seconds. */
    private static void afterSubmitted(Activity question, String classroomPin, String questionId) {
        // Advancing the looper by two seconds runs the delayed close of the submitted dialog.
        // After that the activity is finishing and the answer is stored locally for learner 1111.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(question.isFinishing());
        assertTrue(ClickerDB.getInstance(question).isExist(classroomPin, "1111", questionId));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void optionQuestionShowsMediaAndSubmitsTheChosenOption() throws Exception {
        QuestionActivity question = start("1234", "1111");
        ImageView image = question.findViewById(R.id.ivQuestion);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The question image loads asynchronously, so the test waits for a drawable before tapping
        // it, and the tap opens a dialog.
        idleUntil(() -> image.getDrawable() != null);
        image.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        assertEquals("A square", ((TextView) option(question, 0).findViewById(R.id.tvOptionText)).getText().toString());
        // Option 2 carries an image, shown in webViewImage, and tapping it opens a dialog.
        View optionImage = option(question, 2).findViewById(R.id.webViewImage);
        assertEquals(View.VISIBLE, optionImage.getVisibility());
        optionImage.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Position 1 is the option the server records as Q1-B, and the first recorded answer must
        // carry that id together with the learner pin.
        Dialog done = choose(question, 1);
        assertEquals(question.getString(R.string.answer_submitted_d), text(done, R.id.tvDialogSubText));
        JsonObject answer = server.answers().get(0);
        assertEquals("Q1-B", answer.get("optionId").getAsString());
        assertEquals("1111", answer.get("learnerpin").getAsString());
        afterSubmitted(question, "1234", "Q1");
    }

    @Test
    public void aRowThatShowedTheImageOptionShowsNoImageForATextOption() throws Exception {
        QuestionActivity question = start("1234", "1111");
        RecyclerView list = question.findViewById(R.id.recyclerQuestionOptions);
        // Swapping options 0 and 2 in the shared static model and redrawing puts the image option
        // first. The loop then checks that only row 0 shows webViewImage, so a recycled row has to
        // hide it for text options.
        Collections.swap(QuestionActivity.questionModel.getQuestionDetails().getOptionsList(), 0, 2);
        list.getAdapter().notifyDataSetChanged();
        shadowOf(getMainLooper()).idle();
        for (int position = 0; position < 3; position++) {
            assertEquals(position == 0 ? View.VISIBLE : View.GONE, option(question, position).findViewById(R.id.webViewImage).getVisibility());
        }
    }

    @Test
    public void audioAndVideoQuestionsPlayTheirMedia() throws Exception {
        // publish makes Q6, an audio question, the current question of classroom 1234 before the
        // landing page asks for it.
        server.publish("1234", "Q6");
        QuestionActivity audio = start("1234", "1111");
        View player = audio.findViewById(R.id.rlAudioPlayer);
        assertEquals(View.VISIBLE, player.getVisibility());
        // The activity starts AudioService with a URL built from CDN_URL. The test runs that
        // service itself and registers a 500 ms media length so that preparation succeeds.
        Intent prepare = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        String url = ProjectURLConfig.CDN_URL + "question.wav";
        assertEquals(url, prepare.getStringExtra(AudioService.DATA_URL));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(500, 0));
        ServiceController<AudioService> service = Robolectric.buildService(AudioService.class, prepare).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
        View play = player.findViewById(R.id.btPlayAudio);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        // The play tap starts the service again, and delivering that intent with start id 2 begins
        // playback.
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second is longer than the 500 ms length, so playback has ended and the seek bar
        // reads 100.
        assertEquals(100, ((SeekBar) player.findViewById(R.id.seekBarAudio)).getProgress());

        // Q7 is a video question, and its VideoView gets the CDN URL of question.mp4.
        server.publish("1234", "Q7");
        VideoView video = start("1234", "1111").findViewById(R.id.videoView);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(ProjectURLConfig.CDN_URL + "question.mp4", video.getVideoInfo().getUri().toString());
    }

    @Test
    public void anAudioThatCannotBeLoadedShowsItsError() throws Exception {
        server.publish("1234", "Q6");
        View player = start("1234", "1111").findViewById(R.id.rlAudioPlayer);
        Intent prepare = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Registering an IOException for the requested URL makes the shadow MediaPlayer fail to
        // load, and the activity shows that failure in tvAudioError.
        ShadowMediaPlayer.addException(DataSource.toDataSource(prepare.getStringExtra(AudioService.DATA_URL)), new IOException("not found"));
        Robolectric.buildService(AudioService.class, prepare).create().startCommand(0, 1);
        assertEquals(View.VISIBLE, player.findViewById(R.id.tvAudioError).getVisibility());
    }

    @Test
    public void serverRefusalsShowInTheErrorDialog() throws Exception {
        // Two screens for the same learner load the question before either one answers, so the
        // second submission reaches the server and is refused with ALREADY_ANSWERED.
        QuestionActivity first = start("1234", "1111"), second = start("1234", "1111");
        choose(first, 0);
        assertEquals(ClickerServer.ALREADY_ANSWERED, text(choose(second, 0), R.id.tvDialogSubText));

        QuestionActivity late = start("1234", "2222");
        // Closing the classroom after late has loaded the question makes its submission come back
        // with the closed-classroom message.
        server.setClassroomOpen("1234", false);
        assertEquals(late.getString(R.string.the_classroom_is_closed_d), text(choose(late, 0), R.id.tvDialogSubText));
    }

    /** Taps the microphone; Robolectric's recognizer returns the words. */
    private static void say(QuestionActivity question, String words) {
        // RECORD_AUDIO is granted first so that the microphone tap starts the recognizer instead
        // of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        question.findViewById(R.id.fabListenAnswer).performClick();
        ShadowSpeechRecognizer recognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnReadyForSpeech(new Bundle());
        Bundle results = new Bundle();
        // The recognizer result is delivered as a one-item list that holds the whole phrase.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        recognizer.triggerOnResults(results);
        question.findViewById(R.id.btSubmitAnswer).performClick();
    }

    @Test
    public void speechQuestionScoresTheSpokenAnswerAndSubmitsIt() throws Exception {
        QuestionActivity question = start("3456", "1111");
        assertEquals(View.VISIBLE, question.findViewById(R.id.viewSpeechToText).getVisibility());
        // Submitting before anything is recorded shows a toast instead of the confirmation dialog.
        question.findViewById(R.id.btSubmitAnswer).performClick();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tvToasterText);
        assertEquals(question.getString(R.string.please_record_the_answer_d), toast.getText().toString());

        say(question, "good morning");
        assertEquals("good morning", ((TextView) question.findViewById(R.id.tvSpeakAnswerText)).getText().toString());
        assertEquals(question.getString(R.string.answer_submitted_d), text(confirm(), R.id.tvDialogSubText));
        JsonObject answer = server.answers().get(0);
        // The submitted optionId follows the spoken text: "good morning" is sent with Q3-RIGHT,
        // while "hello" below is sent with Q3-WRONG.
        assertEquals("Q3-RIGHT", answer.get("optionId").getAsString());
        assertEquals("good morning", answer.get("submittedAnswerText").getAsString());
        afterSubmitted(question, "3456", "Q3");

        QuestionActivity other = start("3456", "2222");
        say(other, "hello");
        confirm();
        assertEquals("Q3-WRONG", server.answers().get(1).get("optionId").getAsString());
        // fabSpeakAnswer reads the recorded answer aloud through TextToSpeech.
        other.findViewById(R.id.fabSpeakAnswer).performClick();
        ShadowTextToSpeech tts = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("hello", tts.getLastSpokenText());
    }

    @Test
    public void microphoneAsksAgainAfterADenialAndAnAnswerWithoutExpectedAnswersIsTaken() throws Exception {
        QuestionActivity question = start("3456", "1111");
        // With the rationale flag set, the microphone tap must still request RECORD_AUDIO again.
        shadowOf(question.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        question.findViewById(R.id.fabListenAnswer).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(question).getLastRequestedPermission().requestedPermissions[0]);

        // Emptying the expected answers in the shared model leaves nothing to match against, yet
        // the spoken answer is still taken and the confirmation dialog appears.
        QuestionActivity.questionModel.getQuestionDetails().getEvaluationMatchText().setCorrectAnswer(new ArrayList<>());
        say(question, "good morning");
        assertEquals(question.getString(R.string.are_you_sure_q), text(ShadowDialog.getLatestDialog(), R.id.tvDialogMessage));
    }

    /** The first screen's QR button, with the text typed into the QRActivity stand-in. */
    private static TakeInputActivity scan(String text) {
        TakeInputActivity input = Robolectric.buildActivity(TakeInputActivity.class).setup().get();
        input.findViewById(R.id.ivScanQR).performClick();
        // answerQR types the text into QRActivity and returns that activity's result to
        // TakeInputActivity.
        answerQR(input, text);
        return input;
    }

    @Test
    public void scannedQuestionOpensAndItsAnswerIsSubmitted() throws Exception {
        // questionQR encrypts a JSON payload for learner 1111 that points at the test server, and
        // the scan opens QuestionActivity for Q1 directly.
        TakeInputActivity input = scan(questionQR("Q1"));
        idleUntil(() -> shadowOf(input).peekNextStartedActivity() != null);
        Intent next = shadowOf(input).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), next.getComponent().getClassName());
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class, next).setup().get();
        assertEquals(question.getString(R.string.answer_submitted_d), text(choose(question, 1), R.id.tvDialogSubText));
        JsonObject answer = server.answers().get(0);
        assertEquals("1111", answer.get("learnerId").getAsString());
        JsonObject details = answer.getAsJsonObject("answerDetails");
        assertEquals("Q1-B", details.get("optionId").getAsString());
        assertEquals("QrMcSingle", details.get("questionType").getAsString());
        // A scanned question's answer is stored locally under classroom pin 0000, and the request
        // nests it under answerDetails.
        afterSubmitted(question, "0000", "Q1");

        // Text that is not a question QR ends in the invalid_qr toast.
        scan("not a question QR");
        assertEquals(question.getString(R.string.invalid_qr), ShadowToast.getTextOfLatestToast());
    }
}
