/*
 * Drives one audio player widget through AudioService: the constructor finds the views, registers
 * a callback object on the service's static listener slot and sends ACTION_START with the path.
 * Service callbacks then reveal the controls, move the seek bar and flip the play/pause icon,
 * while taps and seek-bar releases go back to the service as startService intents. The seek bar
 * works in percent, so duration must arrive through onAudioPrepared before progress and seeks mean
 * anything. destroy stops the service and drops the listener.
 */
package mkcl.os.ema.clicker.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import mkcl.os.ema.clicker.R;
import mkcl.os.ema.clicker.services.AudioService;

public class AudioManager {

    private FloatingActionButton btPlayAudio;
    private SeekBar seekBarAudio;
    private TextView tvAudioError;
    private ProgressBar progressAudio;
    private Context context;
    private View audioView;
    private String path;
    /**
     * 0 shows the play icon and makes a tap send ACTION_PLAY; 1 shows pause and makes a tap send
     * ACTION_PAUSE.
     */
    private int musicState = 0;
    /**
     * Stays 0 until onAudioPrepared reports the length; setProgress divides by it and seeks scale
     * by it.
     */
    private int audioDuration = 0;
    /**
     * Kept so destroy can tell whether the service's static slot still holds this instance's
     * callbacks.
     */
    private AudioService.OnAudioServiceListener listener;

    public AudioManager(Context context, View audioView, String path) {
        this.context = context;
        this.audioView = audioView;
        this.path = path;
        // Views must be found before the listeners touch them, and the listener is registered
        // before prepare so the prepared callback reaches this instance.
        initViews();
        initListener();
        prepare();
    }

    private void initViews() {
        btPlayAudio = audioView.findViewById(R.id.btPlayAudio);
        seekBarAudio = audioView.findViewById(R.id.seekBarAudio);
        tvAudioError = audioView.findViewById(R.id.tvAudioError);
        progressAudio = audioView.findViewById(R.id.progressAudio);
        // The controls stay hidden or disabled until the service reports the audio as prepared.
        tvAudioError.setVisibility(View.GONE);
        seekBarAudio.setEnabled(false);
        btPlayAudio.setVisibility(View.GONE);
    }

    private void initListener() {
        // The slot holds one listener, so a newer AudioManager replaces this one's callbacks.
        AudioService.onAudioServiceListener = listener = new AudioService.OnAudioServiceListener() {
            @Override
            public void onAudioPrepared(int duration) {
                audioDuration = duration;
                // A 0–100 scale matches the percent that setProgress writes and
                // onStopTrackingTouch reads back.
                seekBarAudio.setMax(100);
                seekBarAudio.setEnabled(true);
                btPlayAudio.setVisibility(View.VISIBLE);
                progressAudio.setVisibility(View.GONE);
            }

            @Override
            public void onSecondaryProgressChanged(int percent) {
                seekBarAudio.setSecondaryProgress(percent);
            }

            @Override
            public void onAudioCompleted() {
                // Playback ended, so the next tap starts playing again.
                musicState = 0;
                btPlayAudio.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_play_arrow_black_24dp));
            }

            @Override
            public void onAudioError() {
                tvAudioError.setVisibility(View.VISIBLE);
                btPlayAudio.setVisibility(View.GONE);
                seekBarAudio.setVisibility(View.GONE);
                progressAudio.setVisibility(View.GONE);
            }

            @Override
            public void onDurationChanged(int progress, int total, boolean isPlaying) {
                Log.d("AudioService", "onDurationChanged: " + seekBarAudio.getMax() + "," + seekBarAudio.getProgress() + "," + progress + "," + total);
                setProgress(progress);
                // Only the playing case changes state; a paused update moves the bar but leaves
                // the icon.
                if (isPlaying) {
                    musicState = 1;
                    btPlayAudio.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pause_black_24dp));
                }
            }
        };

        btPlayAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG", "onClick: ");
                Intent serviceIntent = new Intent(context, AudioService.class);
                Bundle bundle = new Bundle();
                // The service is given its own currentPosition, so playback resumes where it
                // stopped.
                if (musicState == 0) {
                    bundle.putString(AudioService.ACTION, AudioService.ACTION_PLAY);
                    bundle.putInt(AudioService.POSITION, AudioService.currentPosition);
                    serviceIntent.putExtras(bundle);
                    context.startService(serviceIntent);
                    musicState = 1;
                    btPlayAudio.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pause_black_24dp));
                } else {
                    bundle.putString(AudioService.ACTION, AudioService.ACTION_PAUSE);
                    bundle.putString(AudioService.DATA_URL, path);
                    serviceIntent.putExtras(bundle);
                    context.startService(serviceIntent);
                    musicState = 0;
                    btPlayAudio.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_play_arrow_black_24dp));
                }
            }
        });

        seekBarAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks are sent only when the finger lifts, so dragging sends one request rather
                // than one per step.
                Intent serviceIntent = new Intent(context, AudioService.class);
                Bundle bundle = new Bundle();
                bundle.putString(AudioService.ACTION, AudioService.ACTION_SEEK_CHANGED);
                // Turns the percent back into a position: progress 50 with audioDuration 200000
                // sends 100000.
                bundle.putInt(AudioService.POSITION, (int) ((seekBarAudio.getProgress() * 1.0 / 100) * audioDuration));
                serviceIntent.putExtras(bundle);
                context.startService(serviceIntent);
            }
        });
    }

    private void setProgress(int value) {
        // Percent of the duration, e.g. 30000 of 120000 gives 25. While audioDuration is still 0
        // the division is infinite or NaN, and the cast yields Integer.MAX_VALUE or 0.
        seekBarAudio.setProgress((int) (value * 1.0 / audioDuration * 100));
    }

    private void prepare() {
        Intent serviceIntent = new Intent(context, AudioService.class);
        Bundle bundle = new Bundle();
        bundle.putString(AudioService.ACTION, AudioService.ACTION_START);
        bundle.putString(AudioService.DATA_URL, path);
        serviceIntent.putExtras(bundle);
        context.startService(serviceIntent);
    }

    /**
     * Stops the service and clears the static listener if it is still this instance's.
     */
    public void destroy() {
        Context context = this.context;
        context.stopService(new Intent(context, AudioService.class));
        if (AudioService.onAudioServiceListener == listener) AudioService.onAudioServiceListener = null;
    }
}
