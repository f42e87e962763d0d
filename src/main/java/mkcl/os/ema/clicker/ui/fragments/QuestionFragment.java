/*
 * Shows one question passed in as JSON, renders its text and any image, audio or video, and
 * collects an answer either by tapping an option or by speaking. A spoken answer fills an edit box
 * through the platform speech recognizer. That transcript is fuzzy-scored against every expected
 * answer, and the best score, checked against the question's threshold, picks the first or second
 * option. That option then takes the same confirm-and-submit path as a tapped one, which ends by
 * asking the host activity for the next question two seconds after a "submitted" dialog. The
 * recognizer callbacks keep the isRecognizing flag and the waveform in step, and text-to-speech
 * reads the transcript back; onStop and onDestroy release these engines and any pending delayed
 * step.
 */
package mkcl.os.ema.clicker.ui.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dnkilic.waveform.WaveView;
import com.google.gson.Gson;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import mkcl.os.ema.clicker.R;
import mkcl.os.ema.clicker.adapters.OptionAdapter;
import mkcl.os.ema.clicker.config.ProjectURLConfig;
import mkcl.os.ema.clicker.rest.models.response.OptionModel;
import mkcl.os.ema.clicker.rest.models.response.QuestionModel;
import mkcl.os.ema.clicker.ui.activities.QuestionProcessorActivity;
import mkcl.os.ema.clicker.ui.widgets.AudioManager;
import mkcl.os.ema.clicker.ui.widgets.ISnackBar;
import mkcl.os.ema.clicker.ui.widgets.ProjectDialog;
import mkcl.os.ema.clicker.ui.widgets.SweetDialogs;
import org.apache.commons.text.similarity.FuzzyScore;

import tcking.github.com.giraffeplayer2.VideoView;

public class QuestionFragment extends Fragment implements TextToSpeech.OnInitListener {
    private TextToSpeech tts;
    private View parentView;
    private ProjectDialog.IProgressDialog progressDialog;
    private RecyclerView recyclerQuestionOptions;
    private ArrayList<OptionModel> options;
    private Button btSubmitAnswer;
    private ImageView ivClearAnswer;
    private EditText etVoiceAnswer;
    private FloatingActionButton fabListenAnswer;
    ImageView fabSpeakAnswer;
    private ImageView ivQuestion;
    private SpeechRecognizer speechRecognizer;
    private Intent recognizerIntent;
    public QuestionModel questionModel;
    private TextView tvQuestionText, tvQuestionTimer;
    /**
     * Position of this question in the host activity's sequence, read from the "index" argument,
     * default 0; it decides whether the bottom label says "next question" or "end test".
     */
    private int currentIndex;
    /**
     * Runs the delayed move to the next question after submission; onDestroy clears every callback
     * queued here.
     */
    Handler timerHandler = new Handler();
    private WaveView waveview;
    /**
     * Width of the waveform view in pixels, captured once at its first layout; it stays 0 until
     * that layout has happened.
     */
    private int waveWidth = 0;
    private RelativeLayout rlAudioPlayer;
    private AudioManager audioManager;
    private VideoView videoView;
    /**
     * Request code sent with the microphone permission request and matched again in
     * onRequestPermissionsResult.
     */
    private int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 1234;
    /**
     * True from onReadyForSpeech until end of speech, an error or a result arrives; the listen
     * button uses it to toggle between starting and stopping.
     */
    private boolean isRecognizing = false;
    /**
     * Recognizer locale tags, kept in index order with the two name arrays below; callRecord
     * always passes index 0.
     */
    private String[] languages = {"en-IN", "hi-IN", "mr-IN"};
    private String[] languageNames = {"EN", "HI", "MR"};
    private String[] languageDisplayNames = {"English (EN)", "Hindi (HI)", "Marathi (MR)"};

    /**
     * Submission of a confirmed answer goes ahead only while this is true; initData sets it to
     * true before anything can be submitted.
     */
    private boolean isInOfflineMode = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The "data" argument must hold QuestionModel JSON, because every later step reads
        // questionModel's details. The views are bound before initData and initListener run, since
        // both use the view fields.
        parentView = inflater.inflate(R.layout.activity_question, container, false);
        String questionJson = getArguments().getString("data", null);
        currentIndex = getArguments().getInt("index", 0);
        Gson gson = new Gson();
        questionModel = gson.fromJson(questionJson, QuestionModel.class);
        // The engine starts asynchronously and reports back through onInit on this fragment.
        tts = new TextToSpeech(getContext(), this);
        initView();
        initData();
        initListener();
        return parentView;
    }

    @Override
    public void onInit(int status) {
        // The speak-back button is enabled only when the engine started and accepts the device's
        // default locale; in every other case only a log line and a toast result.
        if (status == TextToSpeech.SUCCESS) {
            //Setting speech Language
            int result = tts.setLanguage(Locale.getDefault());
            //If your device doesn't support language you set above
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", getString(R.string.this_language_is_not_supported));
                Toast.makeText(getContext(), getString(R.string.this_language_is_not_supported), Toast.LENGTH_SHORT).show();
            }

            //No errors found
            else {
                //Allow activation of text-to-speech button

                fabSpeakAnswer.setEnabled(true);
                // QUEUE_FLUSH with empty text drops anything already queued, so the engine is left
                // idle.
                speakOut("");
            }
        }
        //if Initialization Failed
        else {
            Log.e("TTS", "Initialization Failed!");
            Toast.makeText(getContext(), getString(R.string.text_to_speech_not_support_in_your_device_d), Toast.LENGTH_SHORT).show();
        }

    }

    private void speakOut(String text) {
        // QUEUE_FLUSH cuts off any earlier read-back, so repeated taps restart speech instead of
        // queueing it.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    private void initView() {
        progressDialog = new ProjectDialog.IProgressDialog(getActivity());
        recyclerQuestionOptions = parentView.findViewById(R.id.recyclerQuestionOptions);
        recyclerQuestionOptions.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerQuestionOptions.setItemAnimator(new DefaultItemAnimator());
        // Nested scrolling is turned off so the list scrolls together with the enclosing
        // NestedScrollView rather than on its own.
        recyclerQuestionOptions.setNestedScrollingEnabled(false);
        ivQuestion = parentView.findViewById(R.id.ivQuestion);
        tvQuestionText = parentView.findViewById(R.id.tvQuestionText);
        tvQuestionTimer = parentView.findViewById(R.id.tvQuestionTimer);
        fabListenAnswer = parentView.findViewById(R.id.fabListenAnswer);
        fabSpeakAnswer = parentView.findViewById(R.id.fabSpeakAnswer);
        etVoiceAnswer = parentView.findViewById(R.id.etVoiceAnswer);
        ivClearAnswer = parentView.findViewById(R.id.ivClearAnswer);
        btSubmitAnswer = parentView.findViewById(R.id.btSubmitAnswer);
        waveview = parentView.findViewById(R.id.waveview);
        videoView = parentView.findViewById(R.id.videoView);
        rlAudioPlayer = parentView.findViewById(R.id.rlAudioPlayer);
    }

    private void initData() {
        isInOfflineMode = true;
        // The options list is hidden first. For the "TextToSpeech" question type only the
        // voice-answer panel is shown; any other type shows the tappable options built from the
        // question's option list.
        setQuestion();
        recyclerQuestionOptions.setVisibility(View.GONE);
        if (questionModel.getQuestionDetails().getQuestionType().equals("TextToSpeech")) {
            recyclerQuestionOptions.setVisibility(View.GONE);
            parentView.findViewById(R.id.viewSpeechToText).setVisibility(View.VISIBLE);
        } else {
            recyclerQuestionOptions.setVisibility(View.VISIBLE);
            parentView.findViewById(R.id.viewSpeechToText).setVisibility(View.GONE);
            options = questionModel.getQuestionDetails().getOptionsList();
            setOptions();
        }
        // Asks the activity's shared instance whether a question follows currentIndex, and labels
        // the bottom text accordingly; tapping that text advances without submitting an answer.
        if (QuestionProcessorActivity.Companion.getInstance().hasNextQuestion(currentIndex)) {
            tvQuestionTimer.setText(getString(R.string.next_question));
        } else {
            tvQuestionTimer.setText(getString(R.string.end_test));
        }
        tvQuestionTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionProcessorActivity.Companion.getInstance().nextQuestion();
            }
        });

        ViewTreeObserver vto = waveview.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The listener removes itself, so the width is read only once, after the first
                // real layout, when getWidth no longer returns 0.
                waveview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                waveWidth = waveview.getWidth();

            }
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void setQuestion() {
        // The media type is upper-cased before comparing, so "image" and "IMAGE" both match. A
        // type that is neither TEXT nor one of the three cases leaves only the text view hidden.
        if (questionModel.getQuestionDetails().getQuestionMediaType().toUpperCase().equals("TEXT")) {
            tvQuestionText.setVisibility(View.VISIBLE);
            tvQuestionText.setText(questionModel.getQuestionDetails().getQuestionText());
        } else {
            tvQuestionText.setVisibility(View.GONE);
            // display the content accordingly
            switch (questionModel.getQuestionDetails().getQuestionMediaType().toUpperCase()) {
                case "IMAGE":
                    ivQuestion.setVisibility(View.VISIBLE);
                    // Every media URL is built as CDN_URL followed by the question's media path.
                    Log.d(getClass().getSimpleName(), "CDN Path: " + ProjectURLConfig.CDN_URL + "," + ProjectURLConfig.CDN_URL + questionModel.getQuestionDetails().getQuestionMediaPath());
                    // A half-size thumbnail loads first. Tapping the image opens the same URL in
                    // the full-screen viewer.
                    Glide.with(this).load(ProjectURLConfig.CDN_URL + questionModel.getQuestionDetails().getQuestionMediaPath()).thumbnail(0.5f).into(ivQuestion);
                    ivQuestion.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showImageViewer(ProjectURLConfig.CDN_URL + questionModel.getQuestionDetails().getQuestionMediaPath());
                        }
                    });
                    break;
                case "AUDIO":
                    rlAudioPlayer.setVisibility(View.VISIBLE);
                    // The AudioManager widget builds its player inside rlAudioPlayer; the field is
                    // kept so onDestroy can release it.
                    audioManager = new AudioManager(getContext(), rlAudioPlayer, ProjectURLConfig.CDN_URL + questionModel.getQuestionDetails().getQuestionMediaPath());
                    break;
                case "VIDEO":
                    videoView.setVisibility(View.VISIBLE);
                    videoView.getVideoInfo().setBgColor(Color.GRAY).setAspectRatio(3).setPortraitWhenFullScreen(true);
                    String videoPath = ProjectURLConfig.CDN_URL + questionModel.getQuestionDetails().getQuestionMediaPath();
                    Log.d("setQuestion", "setQuestion: videoPath:" + videoPath);
                    videoView.setVideoPath(videoPath).setFingerprint(0x7a);
                    break;
            }
        }

        // Runs after the media switch, so non-empty question text is shown again even for media
        // questions. For example, text "Name this<br/>city" with display text "Hint" shows three
        // lines: "Name this", "city", "Hint".
        if (!questionModel.getQuestionDetails().getQuestionText().isEmpty()) {
            tvQuestionText.setVisibility(View.VISIBLE);
            tvQuestionText.setText(questionModel.getQuestionDetails().getQuestionText().replace("<br/>", "\n"));
            if (!questionModel.getQuestionDetails().getQuestionDisplayText().isEmpty())
                tvQuestionText.setText(String.format("%s\n%s", tvQuestionText.getText(), questionModel.getQuestionDetails().getQuestionDisplayText()));
        }
    }

    private void setOptions() {
        OptionAdapter optionAdapter = new OptionAdapter(options);
        // Tapping an option goes straight to the confirmation dialog, and tapping an option's
        // image opens the full-screen viewer.
        optionAdapter.setOnOptionSelectedListener(new OptionAdapter.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(OptionModel option) {
                submitOption(option);
            }

            @Override
            public void onShowImage(String imagePath) {
                showImageViewer(imagePath);
            }
        });
        recyclerQuestionOptions.setAdapter(optionAdapter);
    }

    private void submitOption(final OptionModel option) {
        SweetDialogs.sweetConfirm(getActivity(),
                getString(R.string.are_you_sure_q),
                getString(R.string.please_confirm_before_you_submit_d_you_can_submit_the_answer_only_once_d),
                getString(R.string.submit),
                getString(R.string.go_back),
                new SweetDialogs.SweetDialogListener() {
                    @Override
                    public void onSweetDialogReturned(int buttonNumber) {
                        // Only the "submit" button while isInOfflineMode holds leads on; "go back"
                        // closes the dialog and leaves the answer open to change.
                        if (buttonNumber == SweetDialogs.SWEET_YES && isInOfflineMode) {
                            // Show the submitted dialog, then go to the next question
                            afterAnswerSubmitted(getString(R.string.answer_submitted_d));
                        }
                    }
                }
        );
    }

    private void afterAnswerSubmitted(String message) {
        Dialog dialog = SweetDialogs.sweetOk(getActivity(), getString(R.string.submitted), message, getString(R.string.ok), new SweetDialogs.SweetDialogListener() {
            @Override
            public void onSweetDialogReturned(int value) {

            }
        }, true);
        // After 2000 ms the "submitted" dialog closes and the activity moves to the next question.
        // The delay runs whether or not the user taps OK, because the dialog listener is empty.
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                QuestionProcessorActivity.Companion.getInstance().nextQuestion();
            }
        }, 2000);
    }

    private void initListener() {
        btSubmitAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only transcript is rejected with a toast before any
                // scoring.
                if (!etVoiceAnswer.getText().toString().trim().isEmpty()) {
                    // calculate all possibilities and get the correct one
                    if (questionModel.getQuestionDetails().getEvaluationMatchText().getCorrectAnswer() != null) {
                        // The raw fuzzy score, not a normalised percentage, is compared with the
                        // question's matching percentage. With a best score of 16 and a threshold
                        // of 10, option 0 is chosen; with 8, option 1 is chosen. The option list
                        // therefore needs at least two entries for this path.
                        int maxScore = getBestMatchScore();
                        float questionScore = questionModel.getQuestionDetails().getEvaluationMatchText().getMatchingPercentage();
                        OptionModel option;
                        if (maxScore >= questionScore) {
                            option = questionModel.getQuestionDetails().getOptionsList().get(0);
                        } else {
                            option = questionModel.getQuestionDetails().getOptionsList().get(1);
                        }
                        // The chosen option carries the typed or recognised transcript and its
                        // score as confidence into the same submit path a tapped option uses.
                        option.setTransscript(etVoiceAnswer.getText().toString());
                        option.setConfidence(maxScore);
                        submitOption(option);
                    } else {
                        setError(getString(R.string.this_is_invalid_question_d));
                    }
                } else {
                    setError(getString(R.string.please_record_the_answer_d));
                }
            }
        });

        fabListenAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleVoice();
                // The scroll is posted so it runs after the current layout pass, bringing the
                // answer box and the stop button into view.
                final NestedScrollView scrollView = parentView.findViewById(R.id.nestedScrollView);
                scrollView.post(new Runnable() {
                    public void run() {
                        scrollView.scrollTo(0, scrollView.getBottom());
                    }
                });
            }
        });

        ivClearAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the edit box; any recognizer session keeps running and its next
                // result will refill the box.
                etVoiceAnswer.setText("");
            }
        });
        fabSpeakAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!etVoiceAnswer.getText().toString().trim().isEmpty()) {
                    speakOut(etVoiceAnswer.getText().toString());
                }
            }
        });
        // Hides the waveform and stop button at once and stops listening only when a session is
        // active; the recognizer then delivers its final result or error through the listener.
        parentView.findViewById(R.id.fabStopSpeechInput).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopWaveSpeech();
                if (isRecognizing)
                    speechRecognizer.stopListening();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Don't forget to shutdown tts!
        if (tts != null) {
            // stop() silences any speech in progress, and shutdown() releases the engine, which
            // this fragment never reuses.
            tts.stop();
            tts.shutdown();
        }
        if (audioManager != null) audioManager.destroy();
        // Drops the pending next-question step so it cannot dismiss a dialog or advance after this
        // fragment is gone.
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Scores the transcript against every expected answer and returns the highest, e.g. scores 3,
     * 7 and 5 sort to 7, 5, 3 and 7 is returned. An empty expected-answer list scores 0.
     */
    private int getBestMatchScore() {
        ArrayList<String> correctAnswers = questionModel.getQuestionDetails().getEvaluationMatchText().getCorrectAnswer();
        if (correctAnswers.isEmpty()) return 0;
        List<Integer> scores = new ArrayList<>();
        for (String correctAnswer : correctAnswers) {
            scores.add(getFinalScore(etVoiceAnswer.getText().toString(), correctAnswer));
        }
        Collections.sort(scores, Collections.reverseOrder());
        return scores.get(0);
    }

    private void handleVoice() {
        // Without microphone permission the request goes out and recording resumes from
        // onRequestPermissionsResult; with it, recording starts or stops straight away.
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                    MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
        } else {
            callRecord();
        }
    }

    private void callRecord() {
        // A tap while a session is active only stops listening. The flag is cleared later by the
        // end-of-speech, error or result callback, not here.
        if (!isRecognizing) {
            // A fresh recognizer is built on every start, and the previous one is destroyed.
            setupRecognizer();
            // The language extra is added after setupRecognizer builds a new intent, so it is
            // never lost when the intent is replaced.
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languages[0]);
            speechRecognizer.startListening(recognizerIntent);
        } else {
            speechRecognizer.stopListening();
        }
    }

    private void setupRecognizer() {
        // Any earlier recognizer, including one onStop already destroyed, is destroyed again
        // before the new one replaces it.
        if (speechRecognizer != null)
            speechRecognizer.destroy();
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
        RecognitionListener recognitionListener = new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
                // An empty message clears nothing visible, because setError shows only non-blank
                // text. The button switches to a clear icon and the waveform starts here.
                setError("");
                isRecognizing = true;
                fabListenAnswer.setImageDrawable(getResources().getDrawable(R.drawable.ic_clear_black_48dp));
                startWaveSpeech();
            }

            @Override
            public void onBeginningOfSpeech() {

            }

            @Override
            public void onRmsChanged(float rmsdB) {

            }

            @Override
            public void onBufferReceived(byte[] buffer) {

            }

            @Override
            public void onEndOfSpeech() {
                // The end of speech resets the button and waveform, but the transcript only
                // arrives later in onResults.
                isRecognizing = false;
                fabListenAnswer.setImageDrawable(getResources().getDrawable(R.drawable.ic_mic_black_24dp));
                stopWaveSpeech();
            }

            @Override
            public void onError(int error) {
                // Any recognizer error ends the session. ERROR_NO_MATCH maps to an empty string,
                // so no toast appears for it.
                setError(getErrorText(error));
                isRecognizing = false;
                fabListenAnswer.setImageDrawable(getResources().getDrawable(R.drawable.ic_mic_black_24dp));
                stopWaveSpeech();
            }

            @Override
            public void onResults(Bundle results) {
                ArrayList<String> matches = results
                        .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // Up to three hypotheses are requested. All of them are logged, but only the
                // first, the recognizer's top choice, becomes the answer text.
                if (matches != null) {
                    StringBuilder sb = new StringBuilder();
                    for (String s : matches) {
                        sb.append(s).append("\n");
                    }
                    Log.d("onResults", "onResults: " + sb.toString());
                    etVoiceAnswer.setText(matches.get(0));
                    isRecognizing = false;
                }
                // The waveform is stopped even when the results bundle holds no match list.
                stopWaveSpeech();
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
                ArrayList<String> partialMatches = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (partialMatches != null) {
                    Log.d("onPartialResults", "onPartialResults: " + partialMatches.get(0));
                    // Partial results are turned on in the intent, so the edit box shows the live
                    // hypothesis while the user is still speaking.
                    etVoiceAnswer.setText(partialMatches.get(0));
                }
                waveview.speechStarted();
            }

            @Override
            public void onEvent(int eventType, Bundle params) {

            }
        };
        speechRecognizer.setRecognitionListener(recognitionListener);
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        // Web-search language model, partial results on, at most three hypotheses. The
        // EXTRA_LANGUAGE extra is added separately in callRecord.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
    }

    private String getErrorText(int error) {
        String errorString;
        switch (error) {
            // Audio and client errors share one "record again" message, and any code not listed
            // falls to the generic "didn't understand" text.
            case SpeechRecognizer.ERROR_AUDIO:
            case SpeechRecognizer.ERROR_CLIENT:
                errorString = getString(R.string.error_in_audio_recording_d_please_wait_and_record_d);
                break;
            case SpeechRecognizer.ERROR_SERVER:
                errorString = getString(R.string.please_download_the_voice_package_d);
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                errorString = getString(R.string.network_error);
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                errorString = getString(R.string.network_timeout);
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                errorString = "";
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                errorString = getString(R.string.insufficient_permissions);
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                errorString = getString(R.string.speech_recognition_ongoing_d_please_wait_and_try_again_d);
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                errorString = getString(R.string.no_speech_input);
                break;
            default:
                errorString = getString(R.string.didn_sqt_understand_c_please_try_again_d);
                break;
        }
        return errorString;
    }

    private int getFinalScore(String answer, String expectedAnswer) {
        // Commas are stripped only from the expected answer, so "Pune, India" is matched as "Pune
        // India".
        expectedAnswer = expectedAnswer.replace(",", "");
        FuzzyScore fuzzyScore = new FuzzyScore(Locale.getDefault());
        // Apache Commons Text FuzzyScore walks the transcript through the expected answer,
        // ignoring case for the locale. Each matched character scores 1, plus 2 when it directly
        // follows the previous match. A transcript "mumbai" against "mumbai" scores 1 + 5 × 3 =
        // 16, so longer matching transcripts score higher.
        int score = fuzzyScore.fuzzyScore(expectedAnswer, answer);
        Log.d("FuzzyScore", "getFinalScore: " + score);
        return score;
    }

    private void setError(String message) {
        // Blank messages are ignored, which lets callers pass "" to mean that nothing should be
        // shown.
        if (!message.trim().isEmpty())
            ISnackBar.toastError(message);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_RECORD_AUDIO) {
            // An empty result array, as when the request is cancelled, counts as a denial and
            // opens this app's system settings page, where the microphone can be allowed by hand.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) { // permission granted
                callRecord();
            }
        }
    }

    @Override
    public void onStop() {
        // Leaving the screen destroys the recognizer and resets the flag, so the next tap on the
        // listen button builds a new session instead of trying to stop one.
        if (speechRecognizer != null)
            speechRecognizer.destroy();
        isRecognizing = false;
        super.onStop();
    }

    private void startWaveSpeech() {
        parentView.findViewById(R.id.fabStopSpeechInput).setVisibility(View.VISIBLE);
        // Only widthPixels is filled in, from the width captured at layout; before that layout the
        // waveform is initialised with width 0.
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.widthPixels = this.waveWidth;
        waveview.initialize(metrics);
    }

    private void stopWaveSpeech() {
        waveview.speechEnded();
        waveview.stop();
        // INVISIBLE, not GONE, keeps the stop button's space in the layout, so the layout does not
        // jump each time it appears.
        parentView.findViewById(R.id.fabStopSpeechInput).setVisibility(View.INVISIBLE);
    }

    private void showImageViewer(String... imagePath) {
        // The viewer opens at the first of the given paths; callers here always pass a single URL.
        ImageViewer.Builder builder = new ImageViewer.Builder(getContext(), imagePath)
                .setStartPosition(0)
                .setOnDismissListener(new ImageViewer.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // on closed
                    }
                });
        builder.hideStatusBar(true);
        builder.show();
    }
}
