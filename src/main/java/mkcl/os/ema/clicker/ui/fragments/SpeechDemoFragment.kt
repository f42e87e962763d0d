/*
 * Drives a voice-answer screen: the start button runs recognition through SpeechUtils, whose
 * callbacks write recognized text into the answer field and switch between a waveform view and the
 * main layout. The wave width is measured once after the first layout and reused whenever the
 * waveform starts. Stop, clear and submit buttons act on the same field, and submit closes the
 * host activity only when text is present.
 */
package mkcl.os.ema.clicker.ui.fragments

import android.app.Activity
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout

import com.dnkilic.waveform.WaveView

import mkcl.os.ema.clicker.R
import mkcl.os.ema.clicker.ui.widgets.ISnackBar
import mkcl.os.ema.clicker.utils.SpeechUtils

class SpeechDemoFragment : Fragment() {

    private lateinit var rootView: View
    private lateinit var speechUtils: SpeechUtils
    /**
     * Stays 0 until the first global layout pass, so a waveform started before that gets a zero
     * width.
     */
    private var waveWidth: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_speech_demo, container, false)
        initViews()
        return rootView
    }

    private fun initViews() {

        speechUtils = SpeechUtils(context!!)
        val waveViewTreeObserver = rootView.findViewById<WaveView>(R.id.waveview).viewTreeObserver
        // Removing the listener inside its own callback makes the measurement run once, on the
        // first layout where the wave view has a real width.
        waveViewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view!!.findViewById<WaveView>(R.id.waveview).viewTreeObserver.removeOnGlobalLayoutListener(
                    this
                )
                waveWidth = view!!.findViewById<WaveView>(R.id.waveview).width
            }
        })
        rootView.findViewById<FloatingActionButton>(R.id.fabStartSpeechInput)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    startRecognizing()
                }
            })
        rootView.findViewById<FloatingActionButton>(R.id.fabStopTakeInput)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    speechUtils.stopRecognizing()
                    stopWaveSpeech()
                }
            })
        rootView.findViewById<ImageView>(R.id.ivClearAnswer)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    rootView.findViewById<EditText>(R.id.etVoiceAnswer)
                        .setText("")
                }
            })
        rootView.findViewById<Button>(R.id.btSubmitAnswer)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Any non-empty text passes, including whitespace only, since the check is on
                    // length rather than trimmed content.
                    if (rootView.findViewById<EditText>(R.id.etVoiceAnswer).text.toString().length > 0) {
                        (context!! as Activity).finish()
                    } else {
                        setError("Tell me something about yourself.")
                    }
                }
            })
    }

    private fun startRecognizing() {
        // Resets the button icon and layout first, so a restart while a waveform is showing begins
        // from the idle state.
        stopWaveSpeech()
        speechUtils.startRecognizing(object : SpeechUtils.Callback {
            override fun onReadyForSpeech() {
                // Passing an empty message shows nothing, because setError drops blank text.
                setError("")
                startWaveSpeech()
            }

            override fun onError(message: String) {
                setError(message)
                stopWaveSpeech()
            }

            override fun onResults(result: SpeechUtils.Result) {
                rootView.findViewById<EditText>(R.id.etVoiceAnswer)
                    .setText(result.text)
                stopWaveSpeech()
            }

            override fun onPartialResults(text: String) {
                rootView.findViewById<EditText>(R.id.etVoiceAnswer)
                    .setText(text)
                rootView.findViewById<WaveView>(R.id.waveview)
                    .speechStarted()
            }

            override fun onEndOfSpeech() {
            }
        })
    }

    private fun setError(message: String) {
        // Trimming drops every character up to the space code, so "" or "  \n" shows no toast
        // while " Mic busy " does.
        if (message.trim { it <= ' ' }.isNotEmpty()) {
            ISnackBar.toastError(message)
        }
    }

    private fun startWaveSpeech() {
        view!!.findViewById<FloatingActionButton>(R.id.fabStartSpeechInput).setImageDrawable(
            resources
                .getDrawable(R.drawable.ic_clear_black_48dp)
        )
        val mainLayout = rootView.findViewById<RelativeLayout>(R.id.rlMainSpeak)
        // Hidden rather than gone, so the main layout keeps its space while the waveform shows.
        mainLayout.visibility = View.INVISIBLE
        // Only widthPixels is filled, with the measured wave width; the other metric fields keep
        // their defaults.
        val metrics = DisplayMetrics()
        metrics.widthPixels = waveWidth
        view!!.findViewById<WaveView>(R.id.waveview)
            .initialize(metrics)
    }

    private fun stopWaveSpeech() {
        view!!.findViewById<FloatingActionButton>(R.id.fabStartSpeechInput).setImageDrawable(
            resources
                .getDrawable(R.drawable.ic_mic_black_24dp)
        )
        // speechEnded comes before stop each time the waveform is dismissed, whether by an error,
        // a final result or the stop button.
        view!!.findViewById<WaveView>(R.id.waveview).speechEnded()
        view!!.findViewById<WaveView>(R.id.waveview).stop()
        val mainLayout = rootView.findViewById<RelativeLayout>(R.id.rlMainSpeak)
        mainLayout.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        // Releases the recognizer helper before the framework tears down the fragment.
        speechUtils.destroy()
        super.onDestroy()
    }
}
