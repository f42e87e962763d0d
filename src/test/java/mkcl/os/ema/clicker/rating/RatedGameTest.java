/*
 * Plays the rated game for classroom 2345 against ClickerServer through the polling screens
 * WaitingActivity, SubmitRatingActivity, QuestionActivity, SubmittedActivity and MyRatingActivity.
 * The other learners' actions are posted to the server directly as JSON through post(). Before
 * each test, the system's activity client controller is swapped for a proxy that records
 * navigateUpTo intents into upIntents and passes every other call on; stop restores it. polled
 * advances the main looper a second at a time until a screen starts the next one. keepPolling
 * shows that nothing starts while the server is unchanged, and polls/queued count the screens'
 * pending poll runnables in the looper queue.
 */
package mkcl.os.ema.clicker.rating;

import android.app.Activity;
import android.app.ActivityClient;
import android.app.ActivityTaskManager;
import android.app.IActivityClientController;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import clickerserver.ClickerServer;
import mkcl.os.ema.clicker.R;
import mkcl.os.ema.clicker.config.ProjectURLConfig;
import mkcl.os.ema.clicker.ui.activities.LandingPageActivity;
import mkcl.os.ema.clicker.ui.activities.MyRatingActivity;
import mkcl.os.ema.clicker.ui.activities.QuestionActivity;
import mkcl.os.ema.clicker.ui.activities.SubmitRatingActivity;
import mkcl.os.ema.clicker.ui.activities.SubmittedActivity;
import mkcl.os.ema.clicker.ui.activities.WaitingActivity;

import static android.os.Looper.getMainLooper;
import static mkcl.os.ema.clicker.TestSupport.HOST;
import static mkcl.os.ema.clicker.TestSupport.connectWifi;
import static mkcl.os.ema.clicker.TestSupport.idleUntil;
import static mkcl.os.ema.clicker.TestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The rated one-at-a-time game of classroom 2345, where Asha (1111) answers and the others rate her. */
@RunWith(RobolectricTestRunner.class)
public class RatedGameTest {
    private ClickerServer server;
    /** Up navigations the screens asked the system for (Robolectric keeps no task to go up in). */
    private final List<Intent> upIntents = new ArrayList<>();
    /**
     * The real controller, kept so that the proxy can forward calls to it and stop can put it
     * back.
     */
    private IActivityClientController system;

    @Before
    public void start() throws Exception {
        system = ActivityTaskManager.getService().getActivityClientController();
        ActivityClient.setActivityClientController((IActivityClientController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IActivityClientController.class}, (proxy, method, args) -> {
                    // Every call except navigateUpTo goes to the saved controller unchanged.
                    if (!method.getName().equals("navigateUpTo"))
                        return method.invoke(system, args);
                    // The up Intent is navigateUpTo's second argument; the call reports success
                    // without navigating.
                    upIntents.add((Intent) args[1]);
                    return true;
                }));
        server = startServer();
        connectWifi();
        ProjectURLConfig.BASE_IP = HOST;
        ProjectURLConfig.BASE_URL = "http://" + HOST + ":4337/o/";
        // Both learners 1111 and 2222 join classroom 2345 through the server's PIN check, with
        // validateAndAddToMap set.
        for (String pin : new String[]{"1111", "2222"})
            post("clickerexam/learnerpinvalidation", "{\"learnerpin\":\"" + pin + "\",\"classroompin\":\"2345\",\"validateAndAddToMap\":\"true\"}");
    }

    @After
    public void stop() {
        ActivityClient.setActivityClientController(system);
        server.stop();
    }

    @Test
    public void waitingLearnerRatesTheChosenLearnerOnceSheHasAnswered() throws Exception {
        LandingPageActivity landing = landing(new Intent(RuntimeEnvironment.getApplication(), LandingPageActivity.class)
                .putExtra("ClassRoomPin", "2345").putExtra("LearnerPin", "2222"));
        landing.findViewById(R.id.btStart).performClick();
        // A waiting learner's Start leads to WaitingActivity, which names Asha as the chosen
        // learner.
        WaitingActivity waiting = Robolectric.buildActivity(WaitingActivity.class, polled(landing, WaitingActivity.class)).setup().get();
        assertEquals(waiting.getString(R.string.john_is_selected_for_giving_answer, "Asha Patil"), text(waiting, R.id.tvWaitingStatusText));
        // Three rounds of polling while Asha has not yet answered must start nothing.
        keepPolling();
        assertNull(shadowOf(waiting).peekNextStartedActivity());

        // Asha's answer, posted as her app would post it, moves the waiting screen on to rating.
        post("clickerexam/submitnativeclickeranswer", "{\"learnerpin\":\"1111\",\"classroompin\":\"2345\",\"questionId\":\"Q2\",\"optionId\":\"Q2-B\"}");
        SubmitRatingActivity rating = Robolectric.buildActivity(SubmitRatingActivity.class, polled(waiting, SubmitRatingActivity.class)).setup().get();
        assertEquals(rating.getString(R.string.submit_your_rating_for_john, "Asha Patil"), text(rating, R.id.tvPageTitle));
        ((RatingBar) rating.findViewById(R.id.ratingForLearner)).setRating(4);
        // Submitting the rating of 4 navigates up to the landing page, and the server holds one
        // rating from 2222.
        rating.findViewById(R.id.btSubmit).performClick();
        idleUntil(() -> !upIntents.isEmpty());
        Intent back = upIntents.get(0);
        assertEquals(LandingPageActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, server.ratings().size());
        assertEquals("2222", server.ratings().get(0).get("learnerpin").getAsString());
        assertEquals(4, server.ratings().get(0).get("rating").getAsInt());

        // The landing page is rebuilt from the recorded up intent, and a second Start is refused
        // because the rating was already given.
        LandingPageActivity again = landing(back);
        again.findViewById(R.id.btStart).performClick();
        String rated = again.getString(R.string.you_have_already_submitted_the_rating_d);
        idleUntil(() -> rated.equals(text(again, R.id.tvErrorText)));
        assertNull(shadowOf(again).peekNextStartedActivity());
    }

    @Test
    public void chosenLearnerAnswersAndSeesHerRating() throws Exception {
        LandingPageActivity landing = landing(new Intent(RuntimeEnvironment.getApplication(), LandingPageActivity.class)
                .putExtra("ClassRoomPin", "2345").putExtra("LearnerPin", "1111"));
        landing.findViewById(R.id.btStart).performClick();
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class, polled(landing, QuestionActivity.class)).setup().get();
        RecyclerView options = question.findViewById(R.id.recyclerQuestionOptions);
        // Picks the option at adapter position 1, then confirms in the dialog; the server must
        // then hold one answer.
        options.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llOptionLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btDialogYes).performClick();
        idleUntil(() -> server.answers().size() == 1);
        SubmittedActivity submitted = Robolectric.buildActivity(SubmittedActivity.class, polled(question, SubmittedActivity.class)).setup().get();
        // Without any ratings, the submitted screen keeps polling and starts nothing.
        keepPolling();
        assertNull(shadowOf(submitted).peekNextStartedActivity());

        // Two ratings, 4 from 2222 and 3 from 3333, average (4 + 3) / 2 = 3.5, which appears both
        // as text and on the RatingBar.
        post("clickerexam/submitPeerRating", "{\"learnerpin\":\"2222\",\"classroompin\":\"2345\",\"questionId\":\"Q2\",\"rating\":4}");
        post("clickerexam/submitPeerRating", "{\"learnerpin\":\"3333\",\"classroompin\":\"2345\",\"questionId\":\"Q2\",\"rating\":3}");
        MyRatingActivity mine = Robolectric.buildActivity(MyRatingActivity.class, polled(submitted, MyRatingActivity.class)).setup().get();
        assertEquals(mine.getString(R.string.john_you_received_rating_from_your_friends, "Asha Patil"), text(mine, R.id.tvLearnerStatusName));
        idleUntil(() -> "3.5".equals(text(mine, R.id.tvRating)));
        assertEquals(3.5f, ((RatingBar) mine.findViewById(R.id.ratingForLearner)).getRating(), 0f);

        // Done navigates up to the landing page, as recorded by the proxy.
        mine.findViewById(R.id.btDoneExit).performClick();
        assertEquals(LandingPageActivity.class.getName(), upIntents.get(0).getComponent().getClassName());
    }

    @Test
    public void ratingCheckTheServerRefusesShowsAnError() throws Exception {
        LandingPageActivity landing = landing(new Intent(RuntimeEnvironment.getApplication(), LandingPageActivity.class)
                .putExtra("ClassRoomPin", "2345").putExtra("LearnerPin", "2222"));
        landing.findViewById(R.id.btStart).performClick();
        // The question is fetched as before; the rating check that follows goes to a path the server refuses (404).
        ProjectURLConfig.BASE_URL = "http://" + HOST + ":4337/o/none/";
        String error = landing.getString(R.string.something_went_wrong);
        idleUntil(() -> error.equals(text(landing, R.id.tvErrorText)));
        // The latest dialog is no longer showing once the error text is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void screensPausedAndResumedWhileAskingKeepOnePoll() throws Exception {
        LandingPageActivity landing = landing(new Intent(RuntimeEnvironment.getApplication(), LandingPageActivity.class)
                .putExtra("ClassRoomPin", "2345").putExtra("LearnerPin", "2222"));
        landing.findViewById(R.id.btStart).performClick();
        // All three screens below are built from this one intent.
        Intent game = polled(landing, WaitingActivity.class);
        WaitingActivity waiting;
        SubmittedActivity submitted;
        MyRatingActivity mine;
        // The server answers nothing until each screen has been paused and resumed with its first request out.
        synchronized (server) {
            waiting = Robolectric.buildActivity(WaitingActivity.class, game).setup().pause().resume().get();
            submitted = Robolectric.buildActivity(SubmittedActivity.class, game).setup().pause().resume().get();
            mine = Robolectric.buildActivity(MyRatingActivity.class, game).setup().pause().resume().get();
        }
        // Exactly one queued poll per screen shows that pausing and resuming did not start a
        // second polling loop.
        assertEquals(1, polls(waiting.getRunnableCheckAnswerIsSubmitted()));
        assertEquals(1, polls(submitted.getRunnableCheckAllRatingSubmitted()));
        assertEquals(1, polls(mine.getRunnableCheckAllRatingSubmitted()));
    }

    /** Opens the landing page and waits for the learner's details. */
    private static LandingPageActivity landing(Intent intent) throws InterruptedException {
        LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class, intent).setup().get();
        // The learner's name fills in asynchronously, so an empty name means the details have not
        // arrived yet.
        idleUntil(() -> !text(landing, R.id.tvLearnerName).isEmpty());
        return landing;
    }

    /** Lets the screen's replies and polling run (a second at a time) until it starts the next screen. */
    private static Intent polled(Activity activity, Class<? extends Activity> next) throws InterruptedException {
        idleUntil(() -> {
            // Each check advances the looper's clock by one second, so timed polls fire while the
            // wait repeats.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The started screen must be of the expected class; the intent is consumed and returned
        // for building it.
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Lets the replies arrive, then counts the screen's queued polls: one for each polling loop. */
    private static int polls(Runnable poll) throws InterruptedException {
        // Waits for the first queued poll, gives in-flight replies 300 ms of real time, and runs
        // the looper so they are handled before the final count.
        idleUntil(() -> queued(poll) > 0);
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        return queued(poll);
    }

    private static int queued(Runnable poll) {
        int count = 0;
        // Walks the queue's private message list through next and counts messages whose callback
        // is this exact runnable; polls that have already run are not counted.
        for (Message m = ReflectionHelpers.getField(getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
            if (m.getCallback() == poll)
                count++;
        return count;
    }

    /** Three polling rounds while nothing has changed on the server. */
    private static void keepPolling() throws InterruptedException {
        // Each round sleeps 100 ms of real time for replies, then advances the looper one second.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What another learner's app sends: a plain JSON post to the server. */
    private static void post(String path, String json) throws IOException {
        // The URL is HOST port 4337 with /o/ and the path, for example
        // clickerexam/submitPeerRating.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + HOST + ":4337/o/" + path).openConnection();
        // setDoOutput turns the request into a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Any reply other than 200 fails the test before the connection is closed.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
