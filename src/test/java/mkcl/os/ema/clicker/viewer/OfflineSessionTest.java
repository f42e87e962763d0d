/*
 * Tests the offline viewer on the sample session OFF-101, unpacked before each test into the app's
 * files directory under the learner's PIN. The session is normally opened from
 * SessionListActivity, and its nodes then form a tree of TreeNode objects holding SessionModel
 * values. The tests move through them with the tree, the previous and next buttons and the player
 * controls. The currently playing node is kept statically by TreeItemHolder, and the last visited
 * path is stored in ClickerDB. That lets a second opening resume where the first left off. The
 * viewer field always points to the most recent OfflineSessionActivity.
 */
package mkcl.os.ema.clicker.viewer;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.pelvivik.PDFAdapter;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.unnamed.b.atv.model.TreeNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mkcl.os.ema.clicker.R;
import mkcl.os.ema.clicker.adapters.TreeItemHolder;
import mkcl.os.ema.clicker.offline.models.SessionModel;
import mkcl.os.ema.clicker.ui.activities.OfflineSessionActivity;
import mkcl.os.ema.clicker.ui.activities.PdfViewerActivity;
import mkcl.os.ema.clicker.ui.activities.QuestionProcessorActivity;
import mkcl.os.ema.clicker.ui.activities.SessionListActivity;
import mkcl.os.ema.clicker.ui.activities.WebViewActivity;
import mkcl.os.ema.clicker.ui.fragments.QuestionFragment;
import mkcl.os.ema.clicker.utils.ClickerDB;
import mkcl.os.ema.clicker.utils.Decompress;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sample session OFF-101 (stubs/server/session-src) downloaded for learner 1111, opened from the list. */
@RunWith(RobolectricTestRunner.class)
public class OfflineSessionTest {
    private static final String PIN = "1111", SESSION = "OFF-101";
    /**
     * The unpacked session's content folder, used to build the file paths the viewer is expected
     * to open.
     */
    private File content;
    /**
     * Set by openFromList or built directly, and read by click and shownDrawable.
     */
    private OfflineSessionActivity viewer;

    @Before
    public void downloadSession() throws Exception {
        // Storage and microphone permissions are granted up front, so neither the viewer nor the
        // exam stops to ask. The microphone test later revokes the grant itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        File pinDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sessions/" + PIN);
        // The session zip is unpacked into sessions/1111, and the progress callback is ignored.
        // The session's content folder sits at sessions/1111/OFF-101/content.
        new Decompress("stubs/server/files/eraimpfiles/" + SESSION + ".zip", pinDir.getPath(), (max, done) -> { }).start();
        content = new File(pinDir, SESSION + "/content");
    }

    /** Opens the learner's session list and taps the session's row, checking its Start / Continue label. */
    private void openFromList(int label) {
        SessionListActivity list = Robolectric.buildActivity(SessionListActivity.class).setup().get();
        // SessionListActivity starts another activity during setup. Answering it with RESULT_OK
        // and the PIN extras makes the list show that learner's sessions.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("INTETN_IS_VALIDATOR", false).putExtra("INTETN_PIN", PIN));
        RecyclerView rows = list.findViewById(R.id.recyclerViewOfflineSessions);
        // The list is measured and laid out by hand so the RecyclerView creates its row views.
        // Without this, getChildAt(0) would have no row to return.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        View row = rows.getChildAt(0);
        assertEquals(list.getString(label), text(row, R.id.tvSessionContinueLabel));
        row.findViewById(R.id.rlSessionItem).performClick();
        // Tapping the row starts OfflineSessionActivity, which is built from that intent. Idling
        // then runs the loading work it posts.
        viewer = Robolectric.buildActivity(OfflineSessionActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static TreeNode playingNode() {
        // The playing node is held statically, so it reflects whichever viewer opened or moved
        // last.
        return TreeItemHolder.Companion.getCurrentPlayingNode();
    }

    private static String playing() {
        return ((SessionModel) playingNode().getValue()).getAggregationName();
    }

    private static List<String> titles(TreeNode node) {
        List<String> titles = new ArrayList<>();
        // Titles are read from each child's rendered view, so the children must already have view
        // holders.
        for (TreeNode child : node.getChildren()) titles.add(text(child.getViewHolder().getView(), R.id.tvTreeNodeTitle));
        return titles;
    }

    /** Taps the node with this title in the tree. */
    private static void tap(TreeNode node, String title) {
        // Searches depth first, checking each child's name before descending into it. A click is
        // followed by idling so the viewer finishes switching nodes.
        for (TreeNode child : node.getChildren()) {
            if (((SessionModel) child.getValue()).getAggregationName().equals(title)) {
                child.getViewHolder().getView().performClick();
                shadowOf(getMainLooper()).idle();
                return;
            }
            tap(child, title);
        }
    }

    private void click(int id) {
        viewer.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private int shownDrawable() {
        // Gives the drawable resource shown in the content image, so placeholder images such as
        // unsupported or missing content can be recognized.
        return shadowOf(((ImageView) viewer.findViewById(R.id.ivMediaImageContent)).getDrawable()).getCreatedFromResId();
    }

    private static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        // Positions are fractions of the view's size. Eleven events go out 20 ms apart: a DOWN,
        // nine MOVEs and an UP. For example, from x 0.9 to 0.1 on a 1000-pixel width, event 5 is
        // at (0.9 - 0.8 * 5 / 10) * 1000 = 500.
        int w = view.getWidth(), h = view.getHeight();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = (fromX + (toX - fromX) * i / 10) * w, y = (fromY + (toY - fromY) * i / 10) * h;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, y, 0));
        }
    }

    @Test
    public void treeOpensFirstLeafMovesAlongAndResumes() {
        // A fresh session opens on its first leaf, "Notes", with the previous button hidden.
        openFromList(R.string.start_session);
        TreeNode root = playingNode().getRoot();
        assertEquals(Arrays.asList("Pictures", "Documents", "Listen: a tone", "Video lesson", "Quiz"), titles(root));
        // Children in ordinality order, in the tree and in previous / next alike.
        assertEquals(Arrays.asList("Notes", "A red square"), titles(root.getChildren().get(0)));
        assertEquals("Notes", playing());
        assertEquals(View.GONE, viewer.findViewById(R.id.btNoMediaContentPrevious).getVisibility());
        // Two nexts go from "Notes" to "A red square", then across into the next branch to "Shapes
        // booklet".
        click(R.id.btNoMediaContentNext);
        click(R.id.btNoMediaContentNext);
        assertEquals("Shapes booklet", playing());
        assertEquals(Arrays.asList("Shapes booklet", "Shapes web page"), titles(root.getChildren().get(1)));
        click(R.id.btNoMediaContentPrevious);
        assertEquals("A red square", playing());
        // Moving back is recorded in ClickerDB as the visited path for this PIN and session.
        assertEquals("2:1", ClickerDB.getInstance(viewer).getVisitedDetails(PIN, SESSION).getLastVisitedPath());
        // The player's previous button leads from the audio back into the other branch.
        tap(root, "Listen: a tone");
        // The player's previous control on the audio node goes to the last leaf of the branch
        // before it.
        click(R.id.exo_custom_prev);
        assertEquals("Shapes web page", playing());
        click(R.id.btNoMediaContentNext);
        // The web page's next leads to the audio node, and the player's next control then moves on
        // to "Video lesson".
        click(R.id.exo_custom_next);
        assertEquals("Video lesson", playing());
        viewer.finish();

        // Reopening shows the Continue label and resumes on the node last reached, marked as
        // playing.
        openFromList(R.string.continue_session);
        assertEquals("Video lesson", playing());
        assertTrue(((SessionModel) playingNode().getValue()).getPlaying());
    }

    @Test
    public void sessionWithNothingToShowOpensWithItsTitle() {
        // The session JSON has an id and a name but nothing to show. The viewer still opens and
        // takes its title from aggregationName.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OfflineSessionActivity.class).putExtra("learnerPin", PIN)
                .putExtra("parent", content.getParent()).putExtra("session", "{\"aggregationId\":\"empty\",\"aggregationName\":\"Empty\"}");
        viewer = Robolectric.buildActivity(OfflineSessionActivity.class, open).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals("Empty", viewer.getTitle().toString());
    }

    @Test
    @Config(shadows = ShadowPdfProcessor.class)
    public void showsEachContentType() throws Exception {
        openFromList(R.string.start_session);
        TreeNode root = playingNode().getRoot();
        // A text file is no type the viewer knows.
        assertEquals(R.drawable.unsupported_content, shownDrawable());

        // The node after the text file is an image. Tapping it opens a dialog holding a single
        // ImageView.
        click(R.id.btNoMediaContentNext);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.ivMediaImageContent).getVisibility());
        click(R.id.ivMediaImageContent);
        Dialog imageViewer = ShadowDialog.getLatestDialog();
        assertTrue(imageViewer.isShowing());
        assertTrue(((ViewGroup) imageViewer.findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);

        click(R.id.btNoMediaContentNext);
        assertEquals(viewer.getString(R.string.pdf_document), text(viewer.getWindow().getDecorView(), R.id.tvNoMediaContentLabel));
        // The PDF node's Open button starts PdfViewerActivity with the file's full path in the
        // "path" extra.
        click(R.id.btNoMediaContentOpen);
        Intent pdf = shadowOf(viewer).getNextStartedActivity();
        assertEquals(new File(content, "pdf/shapes.pdf").getPath(), pdf.getStringExtra("path"));
        PdfViewerActivity pages = Robolectric.buildActivity(PdfViewerActivity.class, pdf).setup().get();
        shadowOf(getMainLooper()).idle();
        // The pager is read as the first child of the pdfPages container.
        ViewPager pager = (ViewPager) ((ViewGroup) pages.findViewById(R.id.pdfPages)).getChildAt(0);
        assertTrue(pager.getAdapter() instanceof PDFAdapter);
        assertEquals(1, pager.getAdapter().getCount());
        ImageView page = pager.getChildAt(0).findViewById(R.id.image);
        assertEquals(1224, page.getDrawable().getIntrinsicWidth());
        // Two pages (a page list only the host's PdfRenderer set-up reads): an upward swipe turns the page, a sideways one not.
        File twoPages = new File(content, "pdf/two.pdf");
        Files.write(twoPages.toPath(), "1 0 obj << /Type /Page /MediaBox [0 0 612 792] >> 2 0 obj << /Type /Page /MediaBox [0 0 612 792] >>".getBytes());
        pages = Robolectric.buildActivity(PdfViewerActivity.class, new Intent(pdf).putExtra("path", twoPages.getPath())).setup().get();
        shadowOf(getMainLooper()).idle();
        pager = (ViewPager) ((ViewGroup) pages.findViewById(R.id.pdfPages)).getChildAt(0);
        // A sideways swipe leaves the pager on page 0, and an upward swipe moves it to page 1, so
        // pages turn vertically.
        swipe(pager, 0.9f, 0.5f, 0.1f, 0.5f);
        assertEquals(0, pager.getCurrentItem());
        swipe(pager, 0.5f, 0.9f, 0.5f, 0.1f);
        assertEquals(1, pager.getCurrentItem());

        click(R.id.btNoMediaContentNext);
        click(R.id.btNoMediaContentOpen);
        Intent web = shadowOf(viewer).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        WebViewActivity webView = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals("file://" + new File(content, "html/shapes.html").getPath(),
                shadowOf((WebView) webView.findViewById(R.id.webViewContent)).getLastLoadedUrl());

        // Once the PDF is deleted, returning to its node shows the missing content image and hides
        // Open.
        assertTrue(new File(content, "pdf/shapes.pdf").delete());
        click(R.id.btNoMediaContentPrevious);
        assertEquals(R.drawable.missing_content, shownDrawable());
        assertEquals(View.GONE, viewer.findViewById(R.id.btNoMediaContentOpen).getVisibility());

        tap(root, "Listen: a tone");
        // The audio node shows the ExoPlayer view, ready and playing, and the viewer reports media
        // playing.
        SimpleExoPlayerView playerView = viewer.findViewById(R.id.videoPlayer);
        SimpleExoPlayer player = playerView.getPlayer();
        assertEquals(View.VISIBLE, playerView.getVisibility());
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        assertTrue(player.getPlayWhenReady() && viewer.isMediaPlaying());
        // The tone ends: the player tells its listeners, auto-play counts down and moves on to the YouTube node.
        for (Player.EventListener l : new ArrayList<Player.EventListener>(ReflectionHelpers.getField(player, "listeners")))
            l.onPlayerStateChanged(true, Player.STATE_ENDED);
        // When the player ends, the auto-play view appears. Six seconds of looper time let its
        // countdown run out and move to the next node.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.exoAutoPlayView).getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("Video lesson", playing());
        // The YouTube service can't be reached here: no stream comes, so no new player starts.
        assertSame(player, playerView.getPlayer());
    }

    @Test
    public void solvesTheExam() {
        openFromList(R.string.start_session);
        tap(playingNode().getRoot(), "Quiz");
        // On the quiz node, the Open button reads solve_test and starts QuestionProcessorActivity.
        assertEquals(viewer.getString(R.string.solve_test), text(viewer.getWindow().getDecorView(), R.id.btNoMediaContentOpen));
        click(R.id.btNoMediaContentOpen);
        QuestionProcessorActivity exam = Robolectric.buildActivity(QuestionProcessorActivity.class,
                shadowOf(viewer).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
        ViewPager pages = exam.findViewById(R.id.viewPagerQuestions);
        List<Fragment> questions = exam.getSupportFragmentManager().getFragments();
        // The quiz has two question fragments.
        assertEquals(2, questions.size());
        // A horizontal swipe does not change the question; the pager moves only after an answer is
        // submitted.
        swipe(pages, 0.9f, 0.5f, 0.1f, 0.5f);
        assertEquals(0, pages.getCurrentItem());

        View option = questions.get(0).getView();
        assertEquals("How many sides does a square have?", text(option, R.id.tvQuestionText));
        RecyclerView options = option.findViewById(R.id.recyclerQuestionOptions);
        // The options list is laid out by hand so its rows exist. The second option is tapped and
        // the confirmation is answered Yes.
        options.measure(0, 0);
        options.layout(0, 0, 1000, 1000);
        options.getChildAt(1).findViewById(R.id.llOptionLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btDialogYes).performClick();
        Dialog submitted = ShadowDialog.getLatestDialog();
        assertEquals(exam.getString(R.string.submitted), text(submitted.getWindow().getDecorView(), R.id.tvDialogMessage));
        // After the submitted dialog, two seconds of looper time move the pager to the second
        // question.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, pages.getCurrentItem());

        QuestionFragment speech = (QuestionFragment) questions.get(1);
        // On the speech question the mic creates a recognizer, and its first result fills the
        // answer box before submitting.
        speech.getView().findViewById(R.id.fabListenAnswer).performClick();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("triangle")));
        shadowOf(recognizer).triggerOnResults(results);
        assertEquals("triangle", ((EditText) speech.getView().findViewById(R.id.etVoiceAnswer)).getText().toString());
        speech.getView().findViewById(R.id.btSubmitAnswer).performClick();
        // FuzzyScore of "triangle" against the expected "triangle" is 22, above 10: the matched option.
        assertEquals(22f, speech.questionModel.getQuestionDetails().getOptionsList().get(0).getConfidence(), 0f);
        ShadowDialog.getLatestDialog().findViewById(R.id.btDialogYes).performClick();
        // The exam is not finishing straight after the last confirmation. It finishes only after
        // two more seconds of looper time.
        assertFalse(exam.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(exam.isFinishing());
    }

    @Test
    public void examMicrophoneStartsAfterTheGrantAndAfterReturning() {
        openFromList(R.string.start_session);
        tap(playingNode().getRoot(), "Quiz");
        click(R.id.btNoMediaContentOpen);
        ActivityController<QuestionProcessorActivity> controller = Robolectric.buildActivity(QuestionProcessorActivity.class,
                shadowOf(viewer).getNextStartedActivity()).setup();
        QuestionProcessorActivity exam = controller.get();
        shadowOf(getMainLooper()).idle();
        List<Fragment> questions = exam.getSupportFragmentManager().getFragments();
        View mic = questions.get(1).getView().findViewById(R.id.fabListenAnswer);

        // asked for the microphone on the first tap, the fragment starts recording on the grant
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // With RECORD_AUDIO denied, tapping the mic requests the permission instead of recording.
        mic.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(exam).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Once the permission result is delivered as granted, the fragment creates a recognizer
        // without a second tap.
        exam.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        SpeechRecognizer first = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertNotNull(first);

        // the app goes to the background while listening; back again, the microphone starts a new recording
        shadowOf(first).triggerOnReadyForSpeech(new Bundle());
        // The activity goes through pause, stop, start and resume while listening. After that,
        // tapping the mic must create a recognizer different from the first.
        controller.pause().stop().start().resume();
        mic.performClick();
        assertNotSame(first, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }
}
