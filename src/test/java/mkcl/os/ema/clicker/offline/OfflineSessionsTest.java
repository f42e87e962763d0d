/*
 * Tests the offline session screens against files in the app's files directory.
 * SessionListActivity is opened through TakeInputActivity's offline button and the PIN screen, and
 * sessions are folders sessions/<pin>/<id> that hold <id>_0.json. A scanned QR text is an
 * encrypted QRModel JSON; accepting it records a start of DownloadSessionService. The service
 * downloads into temp/ and unpacks into the session folder. Robolectric only records started
 * services, so startService builds and runs one from the recorded intent, and stop intents are
 * delivered by hand in the same way. Some tests put a raw ServerSocket on HOST port 4337 in place
 * of ClickerServer to send a body that is not a zip or a stalled body.
 */
package mkcl.os.ema.clicker.offline;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gnzlt.AndroidVisionQRReader.QRActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import clickerserver.ClickerServer;
import mkcl.os.ema.clicker.R;
import mkcl.os.ema.clicker.TestSupport;
import mkcl.os.ema.clicker.offline.models.CourseModel;
import mkcl.os.ema.clicker.rest.models.response.QRModel;
import mkcl.os.ema.clicker.rest.models.response.VisitedNode;
import mkcl.os.ema.clicker.services.DownloadSessionService;
import mkcl.os.ema.clicker.ui.activities.PinValidationActivity;
import mkcl.os.ema.clicker.ui.activities.SessionListActivity;
import mkcl.os.ema.clicker.ui.activities.TakeInputActivity;
import mkcl.os.ema.clicker.utils.ClickerDB;
import mkcl.os.ema.clicker.utils.EncryptionDecryption;

import static mkcl.os.ema.clicker.TestSupport.answerQR;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Offline sessions from TakeInputActivity's offline button: open, download by QR, cancel, delete. */
@RunWith(RobolectricTestRunner.class)
public class OfflineSessionsTest {
    /**
     * Learner PIN that every session written by writeSession belongs to.
     */
    private static final String PIN = "1111";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void openListsTheLearnersSessionsWithStartOrContinue() throws Exception {
        // s2 gets a visited node, and s1 does not; the rows then differ as Start and Continue.
        writeSession("s1", "Plants");
        writeSession("s2", "Animals");
        ClickerDB.getInstance(app).addOrUpdateVisitedNode(PIN, new VisitedNode("s2", "s2/content/a", 0));
        SessionListActivity list = openList(PIN);
        assertEquals(View.GONE, list.findViewById(R.id.tvNoSessionLabel).getVisibility());
        // Counts the attached row views, which here equals the two sessions written.
        assertEquals(2, rows(list).getChildCount());
        assertEquals(app.getString(R.string.start_session), text(row(list, "Plants"), R.id.tvSessionContinueLabel));
        assertEquals(app.getString(R.string.continue_session), text(row(list, "Animals"), R.id.tvSessionContinueLabel));
    }

    @Test
    public void anotherLearnerSeesNoSessionsAndAnEmptyPinCloses() throws Exception {
        writeSession("s1", "Plants");
        // The session is stored under 1111, so learner 2222 gets an empty list and the empty-list
        // label.
        SessionListActivity list = openList("2222");
        assertEquals(0, rows(list).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.tvNoSessionLabel).getVisibility());
        // openList presses back on the PIN screen for an empty PIN, and the list screen then
        // finishes.
        assertTrue(openList("").isFinishing());
    }

    @Test
    public void pinScreenAskedWithoutAPinReturnsTheTypedOne() {
        // With INTENT_IS_VALIDATOR false the screen returns the typed PIN in INTENT_PIN as its
        // result.
        Intent ask = new Intent(app, PinValidationActivity.class).putExtra(PinValidationActivity.INTENT_IS_VALIDATOR, false);
        PinValidationActivity pinScreen = Robolectric.buildActivity(PinValidationActivity.class, ask).setup().get();
        for (char digit : PIN.toCharArray())
            pinScreen.findViewById(app.getResources().getIdentifier("t9_key_" + digit, "id", app.getPackageName())).performClick();
        assertEquals(PIN, shadowOf(pinScreen).getResultIntent().getStringExtra(PinValidationActivity.INTENT_PIN));
    }

    @Test
    public void qrDownloadsAndUnzipsTheSessionWhichIsListedThenRefusedAgain() throws Exception {
        ClickerServer server = TestSupport.startServer();
        try {
            TestSupport.connectWifi();
            SessionListActivity list = openList(PIN);
            View screen = list.getWindow().getDecorView();
            // The QR carries the length of the archive file under stubs/server/files/eraimpfiles
            // as its file size.
            String qr = qrText(PIN, "OFF-101.zip", "OFF-101", new File("stubs/server/files/eraimpfiles/OFF-101.zip").length());
            scan(list, qr);
            // The card already reads Downloading at 0% right after the scan, before the recorded
            // service start has been run.
            assertEquals(app.getString(R.string.downloading), text(screen, R.id.tvDownloadingLabel));
            assertEquals("0%", text(screen, R.id.tvDownloadProgress));
            startService();
            TestSupport.idleUntil(() -> app.getString(R.string.done).equals(text(screen, R.id.tvDownloadingLabel)));
            assertEquals("100%", text(screen, R.id.tvDownloadProgress));
            // The archive unpacks to OFF-101_0.json next to a content folder, and the temporary
            // zip under temp/ is removed afterwards.
            File json = new File(app.getFilesDir(), "sessions/" + PIN + "/OFF-101/OFF-101_0.json");
            assertTrue(new File(json.getParentFile(), "content").isDirectory());
            assertFalse(new File(app.getFilesDir(), "temp/OFF-101.zip").exists());
            // Gives the list a moment on the looper to refresh before its rows are searched.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            // The row title is read from the unpacked JSON's first child, so the check does not
            // depend on knowing the archive contents.
            CourseModel course = new Gson().fromJson(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8), CourseModel.class);
            assertEquals(app.getString(R.string.start_session),
                    text(row(list, course.getChildrens().get(0).getAggregationName()), R.id.tvSessionContinueLabel));

            // Scanning the same QR again is refused with a toast, and no service start is
            // recorded.
            scan(list, qr);
            assertEquals(app.getString(R.string.session_already_exists_d), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app).getNextStartedService());
            // A path the server does not have ends the download with the failed label.
            scan(list, qrText(PIN, "missing.zip", "missing", 10));
            startService();
            TestSupport.idleUntil(() -> app.getString(R.string.download_failed_d).equals(text(screen, R.id.tvDownloadingLabel)));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aDamagedArchiveFailsAndKeepsTheLearnersOtherSessions() throws Exception {
        // An existing session of the same learner, used to show that a failed download leaves it
        // in place.
        File kept = writeSession("s1", "Plants");
        // A peer on the server's address answers the download with something that is no zip.
        try (ServerSocket peer = new ServerSocket(4337, 1, InetAddress.getByName(TestSupport.HOST))) {
            // Serves one connection: it reads the request with a single read of up to 4096 bytes,
            // then sends a 200 reply whose 9-byte body "not a zip" matches Content-Length.
            Thread answer = new Thread(() -> {
                try (Socket s = peer.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 9\r\n\r\nnot a zip".getBytes(StandardCharsets.US_ASCII));
                } catch (Exception ignored) {
                }
            });
            // As a daemon thread it cannot keep the JVM alive if no connection ever comes.
            answer.setDaemon(true);
            answer.start();
            TestSupport.connectWifi();
            SessionListActivity list = openList(PIN);
            View screen = list.getWindow().getDecorView();
            // The file size of 9 matches the body the peer sends.
            scan(list, qrText(PIN, "damaged.zip", "damaged", 9));
            startService();
            TestSupport.idleUntil(() -> app.getString(R.string.download_failed_d).equals(text(screen, R.id.tvDownloadingLabel)));
            assertTrue(new File(kept, "s1_0.json").exists());
        }
    }

    @Test
    public void qrOfAnotherLearnerOrABadPathIsRefused() throws Exception {
        TestSupport.connectWifi();
        SessionListActivity list = openList(PIN);
        // The QR names learner 2222 while the list belongs to 1111.
        scan(list, qrText("2222", "s9.zip", "s9", 10));
        assertEquals(app.getString(R.string.this_session_is_not_yours_d), ShadowToast.getTextOfLatestToast());
        // A download path that is not a .zip is refused.
        scan(list, qrText(PIN, "s9.txt", "s9", 10));
        assertEquals(app.getString(R.string.invalid_file_to_download), ShadowToast.getTextOfLatestToast());
        // The next refusal shows the same text as the one before, so the toast is reset to make
        // sure the assertion below sees a new toast.
        ShadowToast.reset();
        // A session id with ".." segments is refused with the same message.
        scan(list, qrText(PIN, "s9.zip", "../../s9", 10));
        assertEquals(app.getString(R.string.invalid_file_to_download), ShadowToast.getTextOfLatestToast());
        // None of the three refused scans recorded a service start.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void stopIconEndsTheRunningDownloadAndRemovesThePartialFile() throws Exception {
        // A slow peer on the server's address: it sends the headers and part of the body, then stalls.
        try (ServerSocket slow = new ServerSocket(4337, 1, InetAddress.getByName(TestSupport.HOST))) {
            // Promises 100000 bytes but sends 5000 zero bytes and then holds the connection for 10
            // seconds, so the download stays in progress.
            Thread peer = new Thread(() -> {
                try (Socket s = slow.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    OutputStream out = s.getOutputStream();
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.write(new byte[5000]);
                    out.flush();
                    Thread.sleep(10000);
                } catch (Exception ignored) {
                }
            });
            peer.setDaemon(true);
            peer.start();
            TestSupport.connectWifi();
            SessionListActivity list = openList(PIN);
            scan(list, qrText(PIN, "slow.zip", "slow", 100000));
            DownloadSessionService service = startService();
            File partial = new File(app.getFilesDir(), "temp/slow.zip");
            // Waits until the partial file under temp/ has received bytes, which shows the
            // download is running.
            TestSupport.idleUntil(() -> partial.length() > 0);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            list.findViewById(R.id.ivStopDownloading).performClick();
            // The stop icon only records a service intent carrying ACTION_STOP.
            Intent stop = shadowOf(app).getNextStartedService();
            assertEquals(DownloadSessionService.ACTION_STOP, stop.getStringExtra(DownloadSessionService.INTENT_ACTION));
            // The recorded stop is delivered by hand to the running service instance, with start
            // id 2 after the first command's 1.
            service.onStartCommand(stop, 0, 2);
            assertTrue(service.getDownloader().isCancelled());
            // Cancelling deletes the partial file.
            assertFalse(partial.exists());
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Once the looper has run, the download card is collapsed to height 0 and no session
            // folder was created.
            assertEquals(0, list.findViewById(R.id.cardDownload).getLayoutParams().height);
            assertFalse(new File(app.getFilesDir(), "sessions/" + PIN + "/slow").exists());
        }
    }

    @Test
    public void leftoverCancelReachingAFreshServiceStopsIt() {
        // The process was killed mid-download; the notification's Cancel starts a new service.
        Intent stop = new Intent(app, DownloadSessionService.class)
                .putExtra(DownloadSessionService.INTENT_ACTION, DownloadSessionService.ACTION_STOP)
                .putExtra(DownloadSessionService.INTENT_DATA, "{\"learnerPin\":\"1111\",\"aggregationId\":\"slow\"}");
        // A new service whose first command is a stop, with INTENT_DATA naming the learner and
        // session, stops itself.
        DownloadSessionService service = Robolectric.buildService(DownloadSessionService.class, stop).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void deleteIconAsksThenRemovesFolderRowAndVisitedNode() throws Exception {
        File folder = writeSession("s1", "Plants");
        SessionListActivity list = openList(PIN);
        // Shows that an entry for s1 exists before the delete, though the test never added one
        // itself.
        assertNotNull(ClickerDB.getInstance(app).getVisitedDetails(PIN, "s1"));
        row(list, "Plants").findViewById(R.id.ivSessionDeleteIcon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The removal is waited for until the adapter is empty, and then both the folder and the
        // visited node must be gone.
        TestSupport.idleUntil(() -> rows(list).getAdapter().getItemCount() == 0);
        assertFalse(folder.exists());
        assertNull(ClickerDB.getInstance(app).getVisitedDetails(PIN, "s1"));
    }

    /** Offline button, then the learner PIN typed on PinValidationActivity's keypad (empty: back). */
    private SessionListActivity openList(String pin) {
        // The permission is granted before the screens are built.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TakeInputActivity input = Robolectric.buildActivity(TakeInputActivity.class).setup().get();
        input.findViewById(R.id.ivOfflineSessions).performClick();
        // Built from the intent the offline button recorded.
        SessionListActivity list = Robolectric.buildActivity(SessionListActivity.class,
                shadowOf(input).getNextStartedActivity()).setup().get();
        // The list asks for the PIN with startActivityForResult, and that recorded request becomes
        // the intent of the PIN screen.
        ShadowActivity.IntentForResult ask = shadowOf(list).getNextStartedActivityForResult();
        PinValidationActivity pinScreen = Robolectric.buildActivity(PinValidationActivity.class, ask.intent).setup().get();
        for (char digit : pin.toCharArray())
            pinScreen.findViewById(app.getResources().getIdentifier("t9_key_" + digit, "id", app.getPackageName())).performClick();
        if (pin.isEmpty())
            pinScreen.onBackPressed();
        // The PIN screen's result code and intent are handed back to the list by hand.
        shadowOf(list).receiveResult(ask.intent, shadowOf(pinScreen).getResultCode(), shadowOf(pinScreen).getResultIntent());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    /** The menu's QR item, then the text typed on the QRActivity stand-in. */
    private void scan(SessionListActivity list, String qrText) {
        // The options menu is created on a MenuBuilder, and its QR item is selected directly.
        MenuBuilder menu = new MenuBuilder(list);
        list.onCreateOptionsMenu(menu);
        list.onOptionsItemSelected(menu.findItem(R.id.menu_session_qr));
        answerQR(list, qrText);
    }

    private DownloadSessionService startService() {
        // Consumes the next recorded service start, which must be ACTION_START, and runs it as
        // start id 1.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadSessionService.ACTION_START, start.getStringExtra(DownloadSessionService.INTENT_ACTION));
        return Robolectric.buildService(DownloadSessionService.class, start).create().startCommand(0, 1).get();
    }

    private static String qrText(String learnerPin, String downloadPath, String aggregationId, long fileSize) throws Exception {
        QRModel model = new QRModel();
        model.setLearnerPin(learnerPin);
        // Every QR built here names HOST as the address.
        model.setIpAddress(TestSupport.HOST);
        model.setDownloadPath(downloadPath);
        model.setAggregationId(aggregationId);
        model.setFileSize(fileSize);
        // The QR text is the encrypted Gson JSON of the model.
        return EncryptionDecryption.encrypt(new Gson().toJson(model));
    }

    private File writeSession(String id, String name) throws Exception {
        // For example, writeSession("s1", "Plants") writes sessions/1111/s1/s1_0.json with one
        // child named Plants and returns the s1 folder.
        File folder = new File(app.getFilesDir(), "sessions/" + PIN + "/" + id);
        folder.mkdirs();
        String json = "{\"courseName\":\"Science\",\"childrens\":[{\"aggregationId\":\"" + id + "\",\"aggregationName\":\"" + name + "\"}]}";
        Files.write(new File(folder, id + "_0.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        return folder;
    }

    private static RecyclerView rows(SessionListActivity list) {
        return list.findViewById(R.id.recyclerViewOfflineSessions);
    }

    private static View row(SessionListActivity list, String title) {
        RecyclerView rows = rows(list);
        // Only attached row views are searched; if no title matches, the helper throws an
        // AssertionError naming the title.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (title.equals(text(rows.getChildAt(i), R.id.tvSessionTitle)))
                return rows.getChildAt(i);
        throw new AssertionError("no row " + title);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
