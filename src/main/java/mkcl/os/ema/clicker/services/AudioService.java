/*
 * Plays one audio stream from a URL in a started service that is driven entirely by intents.
 * Callers put an ACTION extra naming start, play, pause, seek or stop, and onStartCommand
 * dispatches on it. ACTION_START only sets the data source and begins async preparation, and the
 * static listener hears onAudioPrepared once the player is ready, so play must come after that.
 * While playing, a Handler runnable reports position and duration every second until pause,
 * completion, error or destroy removes it. The listener and currentPosition are static, so any UI
 * can register for or read them.
 */
package mkcl.os.ema.clicker.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {

    private static final String TAG = "AudioService";
    public static final String ACTION = "ACTION";

    public static final String ACTION_START = "ACTION_START";
    public static final String DATA_URL = "DATA_URL";

    public static final String ACTION_PLAY = "ACTION_PLAY";
    /**
     * POSITION is the same key string as DATA_URL, so play and seek intents carry their
     * millisecond position under that key and read it with getInt.
     */
    public static final String POSITION = DATA_URL;

    public static final String ACTION_SEEK_CHANGED = "ACTION_SEEK_CHANGED";

    public static final String ACTION_PAUSE = "ACTION_PAUSE";

    public static final String ACTION_STOP = "ACTION_STOP";

    /**
     * Created in onCreate and set to null by ACTION_STOP; the runnable and onDestroy check it for
     * null, but the switch branches use it directly.
     */
    MediaPlayer mediaPlayer;
    /**
     * Set by onError and never cleared, so it stops every later tick of the progress runnable for
     * the life of this service.
     */
    private boolean isErrorOccurred = false;
    /**
     * Static so an activity can register without binding; callbacks go to whichever listener was
     * assigned last.
     */
    public static OnAudioServiceListener onAudioServiceListener;

    /**
     * Tracks whether play was requested, not the player's own state; ACTION_SEEK_CHANGED uses it
     * to choose between resuming and only storing the position.
     */
    private boolean isPlaying = false;

    public AudioService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: ");
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Log.d(TAG, "onStartCommand: ");
            // An intent without extras carries no action, so nothing is dispatched.
            if (intent.getExtras() == null)
                return super.onStartCommand(intent, flags, startId);

            String action = intent.getExtras().getString(ACTION);
            Log.d(TAG, "onStartCommand: " + action);
            if (action != null)
                switch (action) {
                    case ACTION_PLAY:
                        isPlaying = true;
                        // getInt returns 0 when the extra is absent, so a play intent with no
                        // position starts from the beginning.
                        int playPosition = intent.getExtras().getInt(POSITION);
                        mediaPlayer.seekTo(playPosition);
                        mediaPlayer.start();
                        // The first periodic tick runs one second later, so the next line sends an
                        // immediate update and the UI does not wait for it.
                        handler.postDelayed(getCurrentDurationRunnable, 1000);
                        onAudioServiceListener.onDurationChanged(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration(), isPlaying);
                        break;
                    case ACTION_PAUSE:
                        isPlaying = false;
                        mediaPlayer.pause();
                        // Removing the callback ends the one-second loop, because each tick
                        // reposts itself.
                        handler.removeCallbacks(getCurrentDurationRunnable);
                        break;
                    case ACTION_START:
                        String dataUrl = intent.getExtras().getString(DATA_URL);
                        // MediaPlayer only accepts setDataSource in its idle state, so a second
                        // ACTION_START on the same player throws and lands in the catch below.
                        mediaPlayer.setDataSource(dataUrl);
                        mediaPlayer.setOnPreparedListener(AudioService.this);
                        mediaPlayer.setOnErrorListener(AudioService.this);
                        mediaPlayer.setOnCompletionListener(AudioService.this);
                        mediaPlayer.setOnBufferingUpdateListener(AudioService.this);
                        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                        // Preparation runs in the background; onPrepared or onError reports the
                        // outcome later.
                        mediaPlayer.prepareAsync();
                        break;
                    case ACTION_SEEK_CHANGED:
                        int seekPosition = intent.getExtras().getInt(POSITION);
                        if (isPlaying) {
                            mediaPlayer.seekTo(seekPosition);
                            mediaPlayer.start();
                            handler.postDelayed(getCurrentDurationRunnable, 1000);
                            onAudioServiceListener.onDurationChanged(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration(), isPlaying);
                        } else {
                            // While paused, the seek is only remembered in the static field; the
                            // player itself is moved by the next ACTION_PLAY, which reads its own
                            // position from that intent.
                            currentPosition = seekPosition;
                        }
                        break;
                    case ACTION_STOP:
                        // Releasing here leaves the service running, and onDestroy then skips its
                        // release because the field is null.
                        mediaPlayer.release();
                        mediaPlayer = null;
                        break;

                }
        } catch (Exception e) {
            e.printStackTrace();
            if (onAudioServiceListener != null)
                onAudioServiceListener.onAudioError();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        if (mediaPlayer != null)
            mediaPlayer.release();

        handler.removeCallbacks(getCurrentDurationRunnable);
        // Resets the shared position so that the next service instance starts from zero.
        currentPosition = 0;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "onPrepared: " + mp.getDuration());
        if (onAudioServiceListener != null)
            onAudioServiceListener.onAudioPrepared(mp.getDuration());
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d("onError", "onError: ");
        isErrorOccurred = true;
        if (onAudioServiceListener != null)
            onAudioServiceListener.onAudioError();

        handler.removeCallbacks(getCurrentDurationRunnable);

        stopSelf();
        // Returning false tells MediaPlayer the error was not handled, so it also calls
        // onCompletion; stopSelf then leads to onDestroy, which releases the player.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion: ");

        if (onAudioServiceListener != null) {
            // State is reset only when a listener is registered; with none, isPlaying and
            // currentPosition keep their old values.
            isPlaying = false;
            onAudioServiceListener.onAudioCompleted();
            // Reports the position as equal to the duration so that a progress bar ends full.
            onAudioServiceListener.onDurationChanged(mp.getDuration(), mp.getDuration(), isPlaying);
            currentPosition = 0;
        }

        handler.removeCallbacks(getCurrentDurationRunnable);
    }

    /**
     * Last known playback position in milliseconds; written by the runnable and by paused seeks,
     * and reset to 0 on completion and on destroy.
     */
    public static int currentPosition = 0;

    /**
     * Created without an explicit looper, so it uses the looper of the thread that constructs the
     * service, and ticks run on that thread.
     */
    private Handler handler = new Handler();
    private Runnable getCurrentDurationRunnable = new Runnable() {
        @Override
        public void run() {
            if (isErrorOccurred)
                return;

            if (mediaPlayer != null && mediaPlayer.isPlaying() && onAudioServiceListener != null) {
                currentPosition = mediaPlayer.getCurrentPosition();
                Log.d(TAG, "run: " + currentPosition);
                onAudioServiceListener.onDurationChanged(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration(), isPlaying);
                // Reposts only while the position is below the duration: at 59000 of 60000 ms it
                // schedules another tick, and at 60000 it stops; a paused player also ends the
                // loop through the check above.
                if (mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration())
                    handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.d(TAG, "onBufferingUpdate: " + percent);
        // percent is the buffered share of the stream, forwarded for a secondary progress display.
        if (onAudioServiceListener != null)
            onAudioServiceListener.onSecondaryProgressChanged(percent);
    }

    /**
     * Callbacks the service sends to its registered listener; positions and durations are in
     * milliseconds as MediaPlayer reports them.
     */
    public interface OnAudioServiceListener {
        void onAudioPrepared(int duration);

        void onAudioError();

        void onAudioCompleted();

        void onDurationChanged(int currentPosition, int duration, boolean isPlaying);

        void onSecondaryProgressChanged(int percent);
    }


}
