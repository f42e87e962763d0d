/*
 * Wraps Android's SpeechRecognizer, turning its listener events into a smaller Callback and a
 * Result. startRecognizing checks the busy flag and the microphone permission, then switches Wifi
 * off on older devices. It replaces any previous recognizer and starts listening in the chosen
 * language. The listener's error and result events clear isRecognizing, and these events, along
 * with end of speech, bring Wifi back. currentSSID is read once at construction and is the network
 * that enableWifi reconnects to.
 */
package mkcl.os.ema.clicker.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

import java.util.ArrayList

class SpeechUtils(private val context: Context) {

    private var speechRecognizer: SpeechRecognizer? = null
    private lateinit var recognizerIntent: Intent
    private var selectedLanguageIndex = 0
    private val REQUEST_RECORD_AUDIO = 1234
    /**
     * languages, languageNames and languageDisplayNames run in parallel, from index 0 for English
     * to 9 for Bengali; selectedLanguageIndex picks from languages.
     */
    private val languages = arrayOf("en-IN", "hi-IN", "mr-IN", "gu-IN", "kn-IN", "ml-IN", "ta-IN", "te-IN", "ur-IN", "bn-IN")
    private val languageNames = arrayOf("EN", "HI", "MR", "GU", "KN", "ML", "TA", "TE", "UR", "BN")
    val languageDisplayNames = arrayOf("English (EN)", "Hindi (HI)", "Marathi (MR)", "Gujarati (GU)",
            "Kannada (KN)", "Malayalam (ML)", "Tamil (TA)", "Telugu (TE)", "Urdu (UR)", "Bengali(BN)")
    var currentSSID: String = ""

    init {
        currentSSID = ""
        currentSSID = NetworkUtils.getCurrentSsid(context)
        println("CurrentSSID: $currentSSID")
    }

    /**
     * Only stores the index, which takes effect at the next startRecognizing; a value outside 0 to
     * 9 makes that call throw ArrayIndexOutOfBoundsException.
     */
    fun changeLanguage(selectedLanguageIndex: Int) {
        this.selectedLanguageIndex = selectedLanguageIndex
    }

    /**
     * True from onReadyForSpeech until onError or onResults; while it is true, startRecognizing
     * returns without doing anything.
     */
    private var isRecognizing: Boolean = false
    fun startRecognizing(callback: Callback) {
        if(isRecognizing)
            return
        // Without the permission this only asks the Activity to request it, with code 1234, and
        // returns, so the caller must start again once it is granted. context must then be an
        // Activity, or the cast throws.
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(context as Activity, arrayOf<String>(Manifest.permission.RECORD_AUDIO), REQUEST_RECORD_AUDIO);
            return
        }
        enableWifi(false)
        // Destroys the recognizer left by an earlier session before making a fresh one, so only
        // one recognizer exists at a time.
        speechRecognizer?.destroy()
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context)
        speechRecognizer!!.setRecognitionListener(object : RecognitionListener {
            override fun onReadyForSpeech(bundle: Bundle) {
                isRecognizing = true
                callback.onReadyForSpeech()
            }

            override fun onBeginningOfSpeech() {}
            override fun onRmsChanged(rmsdB: Float) {}

            override fun onBufferReceived(bytes: ByteArray) {}

            // Wifi comes back here, but isRecognizing stays true until results or an error arrive.
            override fun onEndOfSpeech() {
                enableWifi(true)
                callback.onEndOfSpeech()
            }

            override fun onError(error: Int) {
                isRecognizing = false
                enableWifi(true)
                callback.onError(getErrorText(error))
            }
            override fun onResults(bundle: Bundle) {
                val result = Result()
                val matches = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                val confidenceScores = bundle.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES)
                // With no matches, text stays empty and matches stays null. matches[0] is the top
                // hypothesis, and confidence stays -1 unless scores come back. E.g. matches
                // [hello, yellow] with scores [0.9, 0.4] give text hello and confidence 0.9.
                if (matches != null) {
                    result.matches = matches
                    result.text = matches[0]
                    if (confidenceScores != null && confidenceScores.isNotEmpty()) {
                        result.confidence = confidenceScores[0]
                    }
                }

                isRecognizing = false
                callback.onResults(result)
            }
            // Passes on only the current best partial hypothesis.
            override fun onPartialResults(partialResults: Bundle) {
                val matches = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                if (matches != null) {
                    callback.onPartialResults(matches[0])
                }
            }

            override fun onEvent(eventType: Int, params: Bundle) {

            }
        })
        recognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CONFIDENCE_SCORES, true);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // From API 23 the recognizer is asked to prefer offline recognition, which the
        // ERROR_SERVER message below refers to.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
        }
        // Caps the hypotheses in Result.matches at three.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languages[selectedLanguageIndex])
        speechRecognizer!!.startListening(recognizerIntent)
    }

    private fun enableWifi(enable: Boolean) {// On API 22 and below Wifi is switched off while recognizing and back on afterwards
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (enable) {
                NetworkUtils.enableWifi(context, currentSSID)
            } else {
                NetworkUtils.disableWifi(context)
            }
        }
    }

    /**
     * Needs an earlier startRecognizing, or the !! throws NullPointerException; stopListening ends
     * audio capture, and results still arrive through the listener.
     */
    fun stopRecognizing() {
        speechRecognizer!!.stopListening()

    }

    fun destroy() {
        // No end or error callback follows, so Wifi comes back on here while listening.
        if (isRecognizing) enableWifi(true)
        speechRecognizer?.destroy()
    }

    private fun getErrorText(errorCode: Int): String {

        val message: String
        when (errorCode) {
            SpeechRecognizer.ERROR_AUDIO -> message = "Audio recording error"
            SpeechRecognizer.ERROR_CLIENT -> message = "Client side error"
            SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> message = "Insufficient permissions"
            SpeechRecognizer.ERROR_NETWORK -> message = "Network error"
            SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> message = "Network timeout"
            // No match maps to an empty string, so onError receives an empty message in that case.
            SpeechRecognizer.ERROR_NO_MATCH -> message = ""
            SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> message = "RecognitionService busy"
            SpeechRecognizer.ERROR_SERVER -> message = "This language package is not available offline. Please download package by going to the settings or try with internet."
            SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> message = "No speech input"
            else -> message = "Didn't understand, please try again."
        }
        return message
    }

    interface Callback {
        fun onReadyForSpeech()
        fun onResults(result: Result)
        fun onPartialResults(result: String)
        fun onEndOfSpeech()
        fun onError(error: String)
    }

    class Result {
        var text = ""
        var matches: ArrayList<String>? = null
        var confidence: Float = -1.0f
        override fun toString(): String {
            // Yields JSON-shaped text with the confidence quoted, e.g. {"text" : "hi",
            // "confidence" : "0.8"}; an unset confidence prints -1.0.
            return "{\"text\" : \"$text\", \"confidence\" : \"$confidence\"}"
        }
    }
}
