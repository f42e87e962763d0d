/*
 * Shows one clicker question taken from the static questionModel, either as tappable options or as
 * a spoken-answer task, and submits one answer. onCreate calls initView, initData and initListener
 * in that order, so views exist before the question type picks a layout, starts the timer and
 * loads text or media. Recognized speech lands in the answer TextView, is scored with FuzzyScore
 * against the accepted answers and mapped to the first or second option. Each submission passes a
 * confirmation dialog, then goes straight to the success dialog offline or through Retrofit
 * online, and ends by recording the question in ClickerDB.
 */
package mkcl.os.ema.clicker.ui.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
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
import mkcl.os.ema.clicker.application.ProjectApplication;
import mkcl.os.ema.clicker.config.ProjectConstants;
import mkcl.os.ema.clicker.config.ProjectURLConfig;
import mkcl.os.ema.clicker.rest.IProjectRetrofitAPI;
import mkcl.os.ema.clicker.rest.models.request.AnswerDetails;
import mkcl.os.ema.clicker.rest.models.request.SubmitAnswerInputModel;
import mkcl.os.ema.clicker.rest.models.request.SubmitQRAnswerModel;
import mkcl.os.ema.clicker.rest.models.request.SubmitQROptionModel;
import mkcl.os.ema.clicker.rest.models.response.NormalResponse;
import mkcl.os.ema.clicker.rest.models.response.OptionModel;
import mkcl.os.ema.clicker.rest.models.response.QuestionModel;
import mkcl.os.ema.clicker.ui.widgets.Animations;
import mkcl.os.ema.clicker.ui.widgets.AudioManager;
import mkcl.os.ema.clicker.ui.widgets.ISnackBar;
import mkcl.os.ema.clicker.ui.widgets.ProjectDialog;
import mkcl.os.ema.clicker.ui.widgets.SweetDialogs;
import mkcl.os.ema.clicker.utils.ClickerDB;
import mkcl.os.ema.clicker.utils.Network;
import mkcl.os.ema.clicker.utils.NetworkUtils;
import org.apache.commons.text.similarity.FuzzyScore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tcking.github.com.giraffeplayer2.PlayerManager;
import tcking.github.com.giraffeplayer2.VideoView;

/**
 * Acts as its own TextToSpeech.OnInitListener, so onInit runs once the engine created in onCreate
 * is ready; read-back is enabled only from that callback.
 */
public class QuestionActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {

    private RecyclerView recyclerQuestionOptions;
    private TextView tvQuestionText,tvQuestionTimer;
    private ImageView ivQuestion;
    private FloatingActionButton  fabListenAnswer;
    ImageView fabSpeakAnswer;
    private ProjectDialog.IProgressDialog progressDialog;
    /**
     * Static, so the caller must assign it before starting the activity; initData and setQuestion
     * dereference it at once, and every QuestionActivity instance reads the same object.
     */
    public static QuestionModel questionModel;
    private Button btSubmitAnswer;

    /**
     * Main-thread Handler used both by the ticking timer and by the delayed step after a
     * successful submission; onDestroy removes only timerRunnable from it.
     */
    Handler timerHandler = new Handler();
    private AudioManager audioManager;
    private VideoView videoView;
    private RelativeLayout rlAudioPlayer;
    /**
     * Options bound to the list; assigned in initData only when the question is not of the spoken
     * type.
     */
    private ArrayList<OptionModel> options;
    private TextToSpeech tts;
    private WaveView waveview;
    /**
     * Width of the wave view in pixels, read once after the first layout pass; it stays 0 until
     * then, and startWaveSpeech hands it to the wave view as the display width.
     */
    private int waveWidth = 0;
    private ImageView ivClearAnswer;
    /**
     * Read from the QR_QUESTION extra in initData; when true, submitOption swaps the normal
     * request for the one built by getQRResponseCall.
     */
    private boolean isQRQuestion = false;
    /**
     * Seconds shown by the timer; each tick displays the current value and then increments it, so
     * the first frame reads 00 : 00 : 00.
     */
    private int elapsedSeconds =0 ;
    /**
     * Reposts itself every 1000 ms on timerHandler at the end of each run, so it keeps ticking
     * until onDestroy removes it; posting it a second time would make it advance twice per second.
     */
    Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            // Splits the counter into fields: 3725 seconds gives sec 3725 % 60 = 5, min 62 % 60 =
            // 2, hour 1, shown as 01 : 02 : 05. Hours wrap at 24, so 90000 seconds (25 hours)
            // shows 01 : 00 : 00.
            int sec = elapsedSeconds % 60;
            int min = (elapsedSeconds / 60) % 60;
            int hour = (elapsedSeconds / (60 * 60)) % 24;

            String strSec = "" + sec;
            String strMin = "" + min;
            String strHour = "" + hour;
            // Left-pads single digits with a zero so each field stays two characters wide; values
            // of 10 or more are left as they are.
            if (sec <= 9) {
                strSec = "0" + strSec;
            }
            if (min <= 9) {
                strMin = "0" + strMin;
            }
            if (hour <= 9) {
                strHour = "0" + strHour;
            }
            tvQuestionTimer.setText(String.format(Locale.getDefault(),"%s : %s : %s",strHour,strMin,strSec));
            ++elapsedSeconds;
            timerHandler.postDelayed(this, 1000);
        }
    };
    /**
     * Recreated together with recognizerIntent by setupRecognizer each time listening starts; the
     * previous instance is destroyed there and in onStop.
     */
    private SpeechRecognizer speechRecognizer;
    private Intent recognizerIntent;
    private static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 1234;
    /**
     * True from onReadyForSpeech (through startWaveSpeech) until stopWaveSpeech; callRecord uses
     * it to decide whether the mic button starts or stops recognition, and onStop uses it to
     * restore Wi-Fi.
     */
    private boolean isRecognizing = false;
    /**
     * Recognition locales; callRecord passes the entry at index 0 as EXTRA_LANGUAGE.
     */
    private String[] languages = {"en-IN","hi-IN","mr-IN"};
    private String[] languageNames = {"EN","HI","MR"};
    private String[] languageDisplayNames = {"English (EN)","Hindi (HI)","Marathi (MR)"};
    private boolean isInOfflineMode = false;
    private boolean isTextToSpeech = false;
    /**
     * Static flag, so applying the language settings and recreating in onCreate happens only for
     * the first QuestionActivity created in the process; later instances go straight to normal
     * setup.
     */
    private static boolean configSet = false;
    /**
     * Network name saved in onCreate so enableWifi(true) can hand it back to NetworkUtils after
     * recognition on older devices.
     */
    private String currentSSID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        // The engine initializes asynchronously and reports through onInit; a rate of 0.6 slows
        // read-back below the normal rate of 1.0.
        tts = new TextToSpeech(this, this);
        tts.setSpeechRate(0.6f);
        currentSSID = NetworkUtils.getCurrentSsid(QuestionActivity.this);
        // Order matters: initData reads views found in initView, and initListener attaches
        // handlers to those same views.
        initView();
        initData();
        initListener();
        // On the first creation in the process this applies the language settings and calls
        // recreate, which tears down this instance, including the views and timer just set up, and
        // builds a new one; that second onCreate sees configSet true and skips this block.
        if(!configSet){
            configSet = true;
            SplashScreenActivity.setLanguageSettings(this);
            recreate();
        }
    }

    /**
     * Sets English as the engine language. Missing or unsupported language data shows a toast and
     * leaves the read-back button as it was; otherwise the button is enabled and an empty string
     * is spoken, which through QUEUE_FLUSH clears anything queued. A failed engine start only
     * shows a toast.
     */
    @Override
    public void onInit(int status) {

        if (status == TextToSpeech.SUCCESS) {

            int result = tts.setLanguage(new Locale("en"));

            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
                Toast.makeText(this,getString(R.string.this_language_is_not_supported),Toast.LENGTH_SHORT).show();
            } else {
                fabSpeakAnswer.setEnabled(true);
                speakOut("");
            }

        } else {
            Log.e("TTS", "Initialization Failed!");
            Toast.makeText(this,getString(R.string.text_to_speech_not_support_in_your_device_d),Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Uses QUEUE_FLUSH, so any speech in progress is dropped; callers pass an empty string to
     * silence playback, for example before recording or after clearing the answer.
     */
    private void speakOut(String text) {
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * Looks up views in the normal layout; for spoken questions setQuestion later points
     * ivQuestion, videoView and rlAudioPlayer at their TTS-layout counterparts, so these three
     * fields depend on the question type once initData has run.
     */
    private void initView() {

        progressDialog = new ProjectDialog.IProgressDialog(this);
        recyclerQuestionOptions = findViewById(R.id.recyclerQuestionOptions);
        recyclerQuestionOptions.setLayoutManager(new LinearLayoutManager(this));
        recyclerQuestionOptions.setItemAnimator(new DefaultItemAnimator());
        recyclerQuestionOptions.setNestedScrollingEnabled(false);
        ivQuestion = findViewById(R.id.ivQuestion);
        tvQuestionText = findViewById(R.id.tvQuestionText);
        tvQuestionTimer = findViewById(R.id.tvQuestionTimer);
         fabListenAnswer = findViewById(R.id.fabListenAnswer);
        fabSpeakAnswer = findViewById(R.id.fabSpeakAnswer);
        ivClearAnswer = findViewById(R.id.ivClearAnswer);
        btSubmitAnswer = findViewById(R.id.btSubmitAnswer);
        waveview = findViewById(R.id.waveview);
        videoView = findViewById(R.id.videoView);
        rlAudioPlayer = findViewById(R.id.rlAudioPlayer);
        ImageView ivSpeechTextGIF = findViewById(R.id.ivSpeechAnim);
        // Plays the microphone GIF in ivSpeechAnim; Glide.with(this) ties the load to this
        // activity's lifecycle.
        Glide.with(this).asGif().load(R.drawable.gif_mic).into(ivSpeechTextGIF);
    }

    /**
     * Chooses the layout from the question type: only the exact, case-sensitive string
     * TextToSpeech shows the spoken-answer panel, and any other type shows the option list bound
     * to the model's options. Both intent flags default to false when the extras are absent.
     */
    private void initData(){

        isTextToSpeech = questionModel.getQuestionDetails().getQuestionType().equals("TextToSpeech");
        isInOfflineMode = getIntent().getBooleanExtra(ProjectConstants.IS_OFFLINE_MODE,false);
        isQRQuestion = getIntent().getBooleanExtra(ProjectConstants.QR_QUESTION,false);
        recyclerQuestionOptions.setVisibility(View.GONE);
        if(isTextToSpeech){
            recyclerQuestionOptions.setVisibility(View.GONE);
            findViewById(R.id.viewSpeechToText).setVisibility(View.VISIBLE);
        }else{
            recyclerQuestionOptions.setVisibility(View.VISIBLE);
            findViewById(R.id.viewSpeechToText).setVisibility(View.GONE);
            options = questionModel.getQuestionDetails().getOptionsList();
            setOptions();
        }
        // A zero delay runs the first tick on the next main-loop pass, so the timer reads 00 : 00
        // : 00 as soon as the screen appears.
        timerHandler.postDelayed(timerRunnable, 0);

        // The wave view has no width until it is laid out, so the width is read in the first
        // global-layout callback; the listener removes itself so later layouts do not overwrite
        // waveWidth.
        waveview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Ensure you call it only once :
                waveview.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Here you can get the size :)
                waveWidth = waveview.getWidth();
            }
        });
        // Runs last because it reads isTextToSpeech, which is set at the top of this method.
        setQuestion();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Fills the question area in one of two layouts. Spoken questions use the TTS views, a
     * collapsible instruction panel and asterisk-separated question text; other questions show
     * text, image, video or audio in the normal views and join text, instruction and display text
     * into one TextView. Media type is compared upper-cased, so image and IMAGE both match, and an
     * unknown type shows no media.
     */
    private void setQuestion()
    {

        if(isTextToSpeech){
            findViewById(R.id.rlQuestionNormal).setVisibility(View.GONE);
            findViewById(R.id.rlQuestionTTS).setVisibility(View.VISIBLE);
            findViewById(R.id.llMainBackground).setBackgroundColor(Color.parseColor("#FFFFFF"));

            final View instructionView = findViewById(R.id.llExpandInstruction);
            final ImageView ivExpandInstruction = findViewById(R.id.ivExpandInstructions);
            TextView tvExpandTitle = findViewById(R.id.tvExpandTitle);

            // One listener shared by the arrow and the title, so tapping either toggles the
            // instruction panel and flips the arrow between down when hidden and up when shown.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(instructionView.getVisibility() == View.VISIBLE){
                        instructionView.setVisibility(View.GONE);
                        ivExpandInstruction.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
                    }else{
                        instructionView.setVisibility(View.VISIBLE);
                        ivExpandInstruction.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp));
                    }
                }
            };
            ivExpandInstruction.setOnClickListener(onClickListener);
            tvExpandTitle.setOnClickListener(onClickListener);



            // tvQuestionText here is the normal-layout view, hidden for any non-text media; text
            // for spoken questions goes to the TTS views further down.
            if(!questionModel.getQuestionDetails().getQuestionMediaType().toUpperCase().equals("TEXT"))
            {
                tvQuestionText.setVisibility(View.GONE);

                switch (questionModel.getQuestionDetails().getQuestionMediaType().toUpperCase())
                {
                    // Reassigns ivQuestion to the TTS-layout image so both the Glide load and the
                    // click listener target that view; the URL is CDN_URL followed by the media
                    // path, and a half-size thumbnail is shown while the full image loads.
                    case "IMAGE":
                        ivQuestion = findViewById(R.id.ivQuestionTTS);
                        ivQuestion.setVisibility(View.VISIBLE);
                        Log.d(getClass().getSimpleName(),"CDN Path: " + ProjectURLConfig.CDN_URL + "," + ProjectURLConfig.CDN_URL+questionModel.getQuestionDetails().getQuestionMediaPath());;
                                Glide.with(this).
                                load(ProjectURLConfig.CDN_URL+questionModel.getQuestionDetails().getQuestionMediaPath()).
                                        thumbnail(0.5f).
                                into(ivQuestion);
                        ivQuestion.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showImageViewer(ProjectURLConfig.CDN_URL+questionModel.getQuestionDetails().getQuestionMediaPath());
                            }
                        });
                        break;
                    // Reassigns videoView to the TTS-layout player and points it at the CDN path,
                    // with the same player settings as the normal-layout case.
                    case "VIDEO":
                        videoView = findViewById(R.id.videoViewTTS);
                        videoView.setVisibility(View.VISIBLE);
                        videoView.getVideoInfo().setBgColor(Color.GRAY);
                        videoView.getVideoInfo().setAspectRatio(3);
                        videoView.getVideoInfo().setPortraitWhenFullScreen(true);
                        String videoPath = ProjectURLConfig.CDN_URL + questionModel.getQuestionDetails().getQuestionMediaPath();
                        Log.d("setQuestion", "setQuestion: videoPath:" + videoPath);
                        videoView.setVideoPath(videoPath).setFingerprint(122);
                        break;
                    // AudioManager is the project's widget class, not the Android system service;
                    // it is given the TTS container and the CDN path, and onDestroy releases it.
                    case "AUDIO":
                        rlAudioPlayer = findViewById(R.id.rlAudioPlayerTTS);
                        rlAudioPlayer.setVisibility(View.VISIBLE);
                        audioManager = new AudioManager(this,rlAudioPlayer,ProjectURLConfig.CDN_URL+questionModel.getQuestionDetails().getQuestionMediaPath());
                        break;
                }
            }
            // Asterisks in instruction and display text become line breaks, so a*b shows a and b
            // on two lines; empty strings leave the TTS views untouched.
            if(!questionModel.getQuestionDetails().getQuestionInstruction().isEmpty()){
                TextView tvQuestionInstruction = findViewById(R.id.tvQuestionTTSTitle);
                tvQuestionInstruction.setText(questionModel.getQuestionDetails().getQuestionInstruction().replace("*", "\n"));
            }
            if(!questionModel.getQuestionDetails().getQuestionDisplayText().isEmpty()){
                TextView tvQuestionText = findViewById(R.id.tvQuestionTTSText);
                tvQuestionText.setText(questionModel.getQuestionDetails().getQuestionDisplayText().replace("*", "\n"));
            }



            // The question text holds up to three asterisk-separated parts: index 1 fills the
            // pronunciation line and index 2 the meaning line. word*wurd*a term shows both;
            // word**a term hides pronunciation but shows meaning; word alone hides the whole
            // instruction view. split drops trailing empty parts, so word*wurd* yields two parts
            // and hides the meaning lines.
            if(!questionModel.getQuestionDetails().getQuestionText().isEmpty()){

                String strArray[] = questionModel.getQuestionDetails().getQuestionText().split("\\*");
                if(strArray.length > 1)
                {
                    findViewById(R.id.rlInstructionView).setVisibility(View.VISIBLE);
                    TextView tvQuestionTTSPronunciationCaption = findViewById(R.id.tvQuestionTTSPronunciationCaption);
                    TextView tvQuestionTTSPronunciation = findViewById(R.id.tvQuestionTTSPronunciation);
                    if(!strArray[1].isEmpty()) {
                        tvQuestionTTSPronunciationCaption.setVisibility(View.VISIBLE);
                        tvQuestionTTSPronunciation.setVisibility(View.VISIBLE);
                        tvQuestionTTSPronunciation.setText(strArray[1]);
                    }
                    else
                    {
                        tvQuestionTTSPronunciationCaption.setVisibility(View.GONE);
                        tvQuestionTTSPronunciation.setVisibility(View.GONE);
                    }

                    TextView tvQuestionTTSMeaningCaption = findViewById(R.id.tvQuestionTTSMeaningCaption);
                    TextView tvQuestionTTSMeaning = findViewById(R.id.tvQuestionTTSMeaning);
                    // The length check guards the read at index 2 when only two parts exist.
                    if(strArray.length > 2 && !strArray[2].isEmpty()) {
                        tvQuestionTTSMeaningCaption.setVisibility(View.VISIBLE);
                        tvQuestionTTSMeaning.setVisibility(View.VISIBLE);
                        tvQuestionTTSMeaning.setText(strArray[2]);
                    }
                    else
                    {
                        tvQuestionTTSMeaningCaption.setVisibility(View.GONE);
                        tvQuestionTTSMeaning.setVisibility(View.GONE);
                    }
                }else{
                    findViewById(R.id.rlInstructionView).setVisibility(View.GONE);
                }
            }

        }
        else{
            findViewById(R.id.rlQuestionNormal).setVisibility(View.VISIBLE);
            findViewById(R.id.rlQuestionTTS).setVisibility(View.GONE);
            findViewById(R.id.llMainBackground).setBackgroundColor(Color.parseColor("#EEEEEE"));

            // Plain text questions show the raw question text here; the block below overwrites it
            // with the asterisk-to-newline version whenever the text is non-empty.
            if(questionModel.getQuestionDetails().getQuestionMediaType().toUpperCase().equals("TEXT"))
            {
                tvQuestionText.setVisibility(View.VISIBLE);
                tvQuestionText.setText(questionModel.getQuestionDetails().getQuestionText());
            }
            else
            {
                tvQuestionText.setVisibility(View.GONE);

                switch (questionModel.getQuestionDetails().getQuestionMediaType().toUpperCase())
                {
                    case "IMAGE":
                        ivQuestion.setVisibility(View.VISIBLE);
                        Log.d(getClass().getSimpleName(),"CDN Path: " + ProjectURLConfig.CDN_URL + "," + ProjectURLConfig.CDN_URL+questionModel.getQuestionDetails().getQuestionMediaPath());;
                        Glide.with(this).
                                load(ProjectURLConfig.CDN_URL+questionModel.getQuestionDetails().getQuestionMediaPath()).
                                thumbnail(0.5f).
                                into(ivQuestion);
                        ivQuestion.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showImageViewer(ProjectURLConfig.CDN_URL + questionModel.getQuestionDetails().getQuestionMediaPath());
                            }
                        });
                        break;
                    case "VIDEO":
                        videoView.setVisibility(View.VISIBLE);
                        videoView.getVideoInfo().setBgColor(Color.GRAY);
                        videoView.getVideoInfo().setAspectRatio(3);
                        videoView.getVideoInfo().setPortraitWhenFullScreen(true);
                        String videoPath = ProjectURLConfig.CDN_URL+questionModel.getQuestionDetails().getQuestionMediaPath();
                        Log.d("setQuestion", "setQuestion: videoPath:" + videoPath);
                        videoView.setVideoPath(videoPath).setFingerprint(122);
                        break;
                    case "AUDIO":
                        rlAudioPlayer.setVisibility(View.VISIBLE);
                        audioManager = new AudioManager(this,rlAudioPlayer,ProjectURLConfig.CDN_URL+questionModel.getQuestionDetails().getQuestionMediaPath());
                        break;
                }
            }
            // Builds one block: question text, then instruction, then display text, each on a new
            // line with asterisks turned into breaks. Text Q*1, instruction Read and display X
            // give the lines Q, 1, Read, X. This also runs for media questions, so non-empty text
            // reappears under the media after being hidden above.
            if(!questionModel.getQuestionDetails().getQuestionText().isEmpty()){
                tvQuestionText.setVisibility(View.VISIBLE);
                tvQuestionText.setText(questionModel.getQuestionDetails().getQuestionText().replace("*", "\n"));
                if(!questionModel.getQuestionDetails().getQuestionInstruction().isEmpty()){
                    tvQuestionText.setText(String.format("%s\n%s", tvQuestionText.getText(), questionModel.getQuestionDetails().getQuestionInstruction().replace("*", "\n")));
                }
                if(!questionModel.getQuestionDetails().getQuestionDisplayText().isEmpty()){
                    tvQuestionText.setText(String.format("%s\n%s", tvQuestionText.getText(), questionModel.getQuestionDetails().getQuestionDisplayText().replace("*", "\n")));
                }
            }

        }
    }

    /**
     * A tapped option goes to submitOption for confirmation, and an option's image opens in the
     * full-screen viewer.
     */
    private void setOptions()
    {
        OptionAdapter optionAdapter = new OptionAdapter(options);
        optionAdapter.setOnOptionSelectedListener(new OptionAdapter.OnOptionSelectedListener() {

            @Override
            public void onOptionSelected(OptionModel optionModel) {
                submitOption(optionModel);
            }

            @Override
            public void onShowImage(String imagePath) {
                showImageViewer(imagePath);
            }
        });
        recyclerQuestionOptions.setAdapter(optionAdapter);
    }

    /**
     * Sends an answer only after the user confirms. Offline mode skips the network and shows the
     * success dialog; online mode sends the request only when Network.checkNetworkConnection
     * returns true, and does nothing further otherwise. Used both by option taps and by the
     * spoken-answer Submit button.
     */
    private void submitOption(final OptionModel optionModel) {

        SweetDialogs.sweetConfirm(this, getString(R.string.are_you_sure_q), getString(R.string.please_confirm_before_you_submit_d_you_can_submit_the_answer_only_once_d), getString(R.string.submit), getString(R.string.go_back), new SweetDialogs.SweetDialogListener() {
            @Override
            public void onSweetDialogReturned(int which) {
                if(which == SweetDialogs.SWEET_YES){

                    if(isInOfflineMode){
                        afterAnswerSubmitted(getString(R.string.answer_submitted_d));
                    }else{
                        try{
                            if (Network.checkNetworkConnection(QuestionActivity.this)) {

                                IProjectRetrofitAPI retrofitApi = ProjectApplication.getRetrofitClient().getInterfaceObj();
                                // Builds the normal answer body from the learner and classroom
                                // PINs carried in the intent, the chosen option, the question and
                                // aggregation ids, the question type and whatever text the
                                // spoken-answer view currently holds.
                                Call<NormalResponse> call = retrofitApi.submitNativeClickerAnswer(
                                        new SubmitAnswerInputModel(
                                                getIntent().getStringExtra(ProjectConstants.LEARNER_PIN),
                                                optionModel.getOptionId(),
                                                getIntent().getStringExtra(ProjectConstants.CLASSROOM_PIN),
                                                questionModel.getQuestionDetails().getQuestionId(),
                                                questionModel.getAggregationId(),
                                                questionModel.getSessionAggregationId(),
                                                questionModel.getQuestionDetails().getQuestionType(),
                                                getSpeechText()
                                        )
                                );

                                // For QR questions the call is replaced before it is enqueued, so
                                // only the QR request is sent.
                                if(isQRQuestion){

                                    call = getQRResponseCall(retrofitApi,optionModel);

                                }

                                // Retrofit delivers these callbacks on the main thread, so they
                                // can show dialogs and dismiss the progress dialog directly.
                                call.enqueue(new Callback<NormalResponse>() {
                                    @Override
                                    public void onResponse(Call<NormalResponse> call, Response<NormalResponse> response) {

                                        try {

                                            // isSuccessful covers every 2xx code, so the extra
                                            // check sends 2xx codes other than 200 to the generic
                                            // error. A body whose isSuccess is false shows the
                                            // server's error text; a missing body, or a failure
                                            // reading the error body, throws and is reported as a
                                            // generic error by the catch below.
                                            if (response.isSuccessful()) {

                                                if (response.code() == 200) {

                                                    if (response.body().isSuccess()) {

                                                        afterAnswerSubmitted(getString(R.string.answer_submitted_d));

                                                    } else {

                                                        showError(response.body().getError());
                                                    }


                                                } else {

                                                    showError(getString(R.string.something_went_wrong));
                                                }

                                            } else {

                                                showError(response.errorBody().string());

                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            showError(getString(R.string.something_went_wrong));
                                        }

                                        // Dismissed after every response path, including caught
                                        // exceptions; onFailure dismisses it separately.
                                        progressDialog.dismiss();
                                    }

                                    @Override
                                    public void onFailure(Call<NormalResponse> call, Throwable t) {
                                        progressDialog.dismiss();
                                        showError(getString(R.string.unable_to_connect_server));

                                    }
                                });

                                // Shown only after enqueueing; whichever callback arrives
                                // dismisses it.
                                progressDialog.setMessage(getString(R.string.submitting_answer_ddd));
                                progressDialog.show();
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                            progressDialog.dismiss();
                            showError(getString(R.string.something_went_wrong));
                        }

                    }
                }

            }
        });
    }

    /**
     * Shows a success dialog and leaves the screen one of two ways: tapping OK, or a delayed step
     * that runs 2000 ms later if OK was not tapped first.
     */
    private void afterAnswerSubmitted(String message) {

        final Dialog dialogSweet = SweetDialogs.sweetOk(this, getString(R.string.submitted), message, getString(R.string.ok), new SweetDialogs.SweetDialogListener() {
            @Override
            public void onSweetDialogReturned(int which) {

                // Tapping OK records the question against the classroom and learner PINs in
                // ClickerDB, then finishes.
                ClickerDB.getInstance(QuestionActivity.this).
                        addRecord(
                                getIntent().getStringExtra(ProjectConstants.CLASSROOM_PIN),
                                getIntent().getStringExtra(ProjectConstants.LEARNER_PIN),
                                questionModel.getQuestionDetails().getQuestionId()
                        );
                finish();
            }
        }, true);

        // The isFinishing check stops this step once OK has already finished the activity, so in
        // that path the record is written only once.
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (isFinishing()) return;
                dialogSweet.dismiss();
                ClickerDB.getInstance(QuestionActivity.this).
                        addRecord(
                                getIntent().getStringExtra(ProjectConstants.CLASSROOM_PIN),
                                getIntent().getStringExtra(ProjectConstants.LEARNER_PIN),
                                questionModel.getQuestionDetails().getQuestionId()
                        );

                // Non-game questions and games without a rating finish here; only a game with
                // rating required moves on to SubmittedActivity.
                if(!questionModel.isGame()){
                    finish();
                }else{
                    if(!questionModel.isRatingRequired()){
                        finish();
                    }else{
                        // Copies every extra of this activity's intent, including the PINs, to
                        // SubmittedActivity; this activity is not finished on this path.
                        Intent intent = new Intent(QuestionActivity.this, SubmittedActivity.class);
                        intent.putExtras(QuestionActivity.this.getIntent());
                        startActivity(intent);
                    }
                }

            }
        }, 2000);
    }

    /**
     * Builds the QR request: the chosen option is copied into a one-element list serialized by
     * Gson into the answer string, and its id, text and transcript are also set directly on
     * AnswerDetails along with the question and language ids.
     */
    private Call<NormalResponse> getQRResponseCall(IProjectRetrofitAPI retrofitApi, OptionModel optionModel) {
        SubmitQROptionModel qrOption = new SubmitQROptionModel();
        qrOption.setOptionId(optionModel.getOptionId());
        qrOption.setOptionText(optionModel.getOptionText());
        qrOption.setOptionSequenceNo(optionModel.getOptionSequenceNo());
        qrOption.setOptionMediaType(optionModel.getOptionMediaType());
        qrOption.setTransscript(optionModel.getTransscript());
        qrOption.setConfidence(optionModel.getConfidence());

        AnswerDetails  details = new AnswerDetails();
        ArrayList<SubmitQROptionModel> qrOptions = new ArrayList<>();
        qrOptions.add(qrOption);
        Gson gson = new Gson();
        String serializedOptions = gson.toJson(qrOptions);
        details.setQuestionId(questionModel.getQuestionDetails().getQuestionId());
        details.setQuestionType(questionModel.getQuestionDetails().getQuestionType());
        details.setAnswer(serializedOptions);
        details.setTransscript(optionModel.getTransscript());
        details.setOptionId(optionModel.getOptionId());
        details.setOptionText(optionModel.getOptionText());
        details.setLanguageId(questionModel.getQuestionDetails().getLanguageID());
        // Only TextToSpeech questions are graded here: a confidence of 12 against a matching
        // percentage of 10 gives isCorrect true; any other type sends false with confidence "0".
        if (questionModel.getQuestionDetails().getQuestionType().equals("TextToSpeech")) {

            details.setIsCorrect(optionModel.getConfidence() >= questionModel.getQuestionDetails().getEvaluationMatchText().getMatchingPercentage());
            details.setConfidence(""+optionModel.getConfidence());
        }else{
             details.setIsCorrect(false);
             details.setConfidence("0");
        }
        // The prefix is added after grading, so a type of TextToSpeech is sent as QrTextToSpeech
        // while the comparison above still sees the plain type.
        details.setQuestionType("Qr" + details.getQuestionType());

        return retrofitApi.submitqrcodeclickeranswer(
                new SubmitQRAnswerModel(questionModel.getProgramId(),
                        questionModel.geteCourseId(),
                        questionModel.geteCoursePatternId(),
                        questionModel.getQuestionDetails().getLanguageID(),
                        questionModel.getExamId(),
                        questionModel.getSessionAggregationId(),
                        questionModel.getAggregationId(),
                        questionModel.getSectionName(),
                        questionModel.getExamType(),
                        questionModel.getLearnerId(),
                        questionModel.getSectionId(),
                        questionModel.getAttemptNumber(),
                        details,questionModel.isMockCETExam())
        );

    }

    /**
     * Titles the dialog Retry when the message equals the unable-to-connect string and Error
     * otherwise. On dismissal the classroom-closed message returns to ClassRoomPinActivity through
     * navigateUpTo; any other message finishes this activity. Messages are matched by full
     * equality with the localized strings.
     */
    private void showError(final String message) {

        SweetDialogs.sweetError(this, (message.equals(getString(R.string.unable_to_connect_server)) ? "Retry" : "Error"), message, getString(R.string.ok), new SweetDialogs.SweetDialogListener() {
            @Override
            public void onSweetDialogReturned(int which) {
                if(message.equals(getString(R.string.the_classroom_is_closed_d)))
                {
                    navigateUpTo(new Intent(QuestionActivity.this, ClassRoomPinActivity.class));
                }
                else
                {
                    finish();
                }
            }
        });
    }

    /**
     * Wires the spoken-answer controls: Submit scores and submits, the mic button starts or stops
     * listening, clear empties the answer, the speaker reads it back, and the stop button ends
     * recognition.
     */
    private void initListener() {

        btSubmitAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only answers count as empty and only show the prompt to record.
                if(!getSpeechText().trim().isEmpty())
                {
                    // A null list of accepted answers marks the question invalid; an empty list
                    // passes this check and getBestMatchScore returns 0 for it.
                    if(questionModel.getQuestionDetails().getEvaluationMatchText().getCorrectAnswer() != null)
                    {
                        float confidence = getBestMatchScore();
                        float expected = questionModel.getQuestionDetails().getEvaluationMatchText().getMatchingPercentage();
                        OptionModel optionModel;

                        // Maps the score to an option: option 0 when it reaches the expected
                        // value, option 1 otherwise, so spoken questions need at least two
                        // options. A best score of 9 against 8 picks option 0; a score of 7 picks
                        // option 1. The transcript and score are stored on that option for
                        // getQRResponseCall.
                        if(confidence >= expected)
                        {
                            optionModel = questionModel.getQuestionDetails().getOptionsList().get(0);
                        }
                        else
                        {
                           optionModel = questionModel.getQuestionDetails().getOptionsList().get(1);
                        }
                        optionModel.setTransscript(getSpeechText());
                        optionModel.setConfidence(confidence);
                        submitOption(optionModel);
                    }
                    else
                    {
                        setError(getString(R.string.this_is_invalid_question_d));
                    }
                }
                else
                {
                    setError(getString(R.string.please_record_the_answer_d));
                }
            }
        });

        fabListenAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleVoice();
                // Posting the scroll lets the current layout pass finish first, so scrollTo uses
                // the view's laid-out bottom.
                final NestedScrollView scrollView = findViewById(R.id.nestedScrollView);
                scrollView.post(new Runnable()
                {
                    public void run()
                    {
                        scrollView.scrollTo(0, scrollView.getBottom());
                    }
                });
            }
        });

        ivClearAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the answer and restores the hint; speaking the empty string stops any
                // read-back in progress.
                setSpeechText("");
                speakOut("");
            }
        });


        fabSpeakAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads back the recognized text only when it has non-space characters.
                if (!getSpeechText().trim().isEmpty()) {
                    speakOut(getSpeechText());
                }
            }
        });

        findViewById(R.id.fabStopSpeechInput).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the listening UI and isRecognizing, then stops the recognizer; the null
                // check covers a press before any recognizer was created.
                stopWaveSpeech();
                if (speechRecognizer != null) speechRecognizer.stopListening();
                isRecognizing = false;
            }
        });
    }


    /**
     * Shuts down the TTS engine, stops the timer from reposting itself and releases the audio
     * player when one was created.
     */
    @Override
    protected void onDestroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        timerHandler.removeCallbacks(timerRunnable);
        if(audioManager != null){
            audioManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When the video player handles back itself, no exit dialog is shown.
        if(PlayerManager.getInstance().onBackPressed()) return;
        SweetDialogs.sweetConfirm(QuestionActivity.this, getString(R.string.exit_q), getString(R.string.are_you_sure_you_want_to_exit_q), getString(R.string.exit), getString(R.string.no), new SweetDialogs.SweetDialogListener() {
            @Override
            public void onSweetDialogReturned(int which) {
                if(which == SweetDialogs.SWEET_YES){
                    finish();
                }
            }
        });
    }

    /**
     * Every finish, including those triggered from dialogs, plays the exit transition.
     */
    @Override
    public void finish() {
        super.finish();
        Animations.getInstance(this).overridePendingTransitionExit();
    }

    /**
     * Every start, including opening app settings and SubmittedActivity, plays the enter
     * transition.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        Animations.getInstance(this).overridePendingTransitionEnter();
    }


    /**
     * Scores the current spoken text against each accepted answer with getFinalScore and returns
     * the highest: scores 4, 9 and 2 sort to 9, 4, 2 and 9 is returned. A null or empty list
     * returns 0, which also keeps get(0) from running on an empty list.
     */
    private int getBestMatchScore() {

        ArrayList<String> correctAnswers = questionModel.getQuestionDetails().getEvaluationMatchText().getCorrectAnswer();
        if (correctAnswers == null || correctAnswers.isEmpty()) return 0;
        List<Integer> correctAnswerRatingList = new ArrayList<Integer>();
        for (String correct : correctAnswers) {
            int finalScore = getFinalScore(getSpeechText(),correct);
            Log.d("QuestionActivity", String.format("getBestMatchScore: %s , %s , %d",getSpeechText(),correct,finalScore));
            correctAnswerRatingList.add(finalScore);
        }

        // sort list in descending order
        Collections.sort(correctAnswerRatingList, Collections.reverseOrder());
        return correctAnswerRatingList.get(0);
    }


    /**
     * Records only with RECORD_AUDIO granted; otherwise it asks, and onRequestPermissionsResult
     * resumes with callRecord when the user grants it.
     */
    private void handleVoice() {

        /* Request the RECORD_AUDIO runtime permission. */
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
        }else {
            callRecord();
        }

    }

    /**
     * Flushes any read-back first. When idle it builds a fresh recognizer and intent and starts
     * listening in languages[0]; when already recognizing, the same button stops listening.
     * setupRecognizer must run before the language extra is added because it replaces
     * recognizerIntent.
     */
    private void callRecord() {

        speakOut("");

        if (!isRecognizing) {
            /* Start listening for the voice input. */
            setupRecognizer();
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languages[0]);
            speechRecognizer.startListening(recognizerIntent);
        } else {
            /* Stop listening for the voice input. */
            speechRecognizer.stopListening();
        }
    }



    /**
     * Turns Wi-Fi off (older devices only), replaces any previous recognizer and builds the
     * recognition intent; onEndOfSpeech, onError and onStop turn Wi-Fi back on.
     */
    private void setupRecognizer() {

        enableWifi(false);
        /* Instantiate a SpeechRecognizer in order to access the Speech Recognizer API. */
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        speechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {

                // setError ignores an empty string, so this shows nothing and only leads into
                // startWaveSpeech.
                setError("");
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
                enableWifi(true);
            }

            // Restores Wi-Fi, shows the mapped message and resets the UI; ERROR_NO_MATCH maps to
            // an empty message, so that case is silent.
            @Override
            public void onError(int errorCode) {
                enableWifi(true);
                setError(getErrorText(errorCode));
                stopWaveSpeech();
            }



            // Logs every candidate but keeps only the first as the answer; stopWaveSpeech runs
            // even when no result list is present.
            @Override
            public void onResults(Bundle results) {
                List<String> recognizedTexts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (recognizedTexts != null) {
                    StringBuilder allResults = new StringBuilder();
                    for (String result : recognizedTexts) {
                        allResults.append(result).append("\n");
                    }
                    Log.d("onResults", "onResults: " + allResults.toString());
                    setSpeechText(recognizedTexts.get(0));
                    getBestMatchScore();
                }
                stopWaveSpeech();
            }

            // Shows the top partial guess while the user speaks and tells the wave view that
            // speech has started.
            @Override
            public void onPartialResults(Bundle partialResults) {
                ArrayList<String> matches = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

                if (matches != null) {
                    Log.d("onPartialResults", "onPartialResults: " + matches.get(0));
                    setSpeechText(matches.get(0));
                }
                waveview.speechStarted();
            }
            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });

        // Requests partial results, the free-form model and up to 3 candidates, and prefers
        // offline recognition from API 23 onward.
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
        }
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
    }

    /**
     * Acts only on API 22 and below; on newer versions it does nothing. Re-enabling passes
     * currentSSID so NetworkUtils gets the network saved in onCreate.
     */
    private void enableWifi(boolean enable) {

        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1){
            if(enable){
                NetworkUtils.enableWifi(QuestionActivity.this,currentSSID);
            }else{
                NetworkUtils.disableWifi(QuestionActivity.this);
            }
        }

    }

    /**
     * Maps recognizer error codes to user messages: audio and client errors share one, no-match
     * returns empty so setError stays silent, server errors ask for the voice package, and unknown
     * codes fall back to a generic retry message.
     */
    private String getErrorText(int errorCode) {
        String message;
        switch (errorCode) {
            case SpeechRecognizer.ERROR_AUDIO:
            case SpeechRecognizer.ERROR_CLIENT:
                message = getString(R.string.error_in_audio_recording_d_please_wait_and_record_d);
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                message = "";
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                message = getString(R.string.insufficient_permissions);
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                message = getString(R.string.network_error);
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                message = getString(R.string.network_timeout);
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                message = getString(R.string.speech_recognition_ongoing_d_please_wait_and_try_again_d);
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                message = getString(R.string.no_speech_input);
                break;
            case SpeechRecognizer.ERROR_SERVER:
                message = getString(R.string.please_download_the_voice_package_d);
                break;
            default:
                message = getString(R.string.didn_sqt_understand_c_please_try_again_d);
                break;
        }
        return message;
    }


    /**
     * Removes commas from the accepted answer, then returns FuzzyScore's raw score of the spoken
     * text against it under the English locale; more characters matched in order give a higher
     * score. An accepted answer written one, two is compared as one two.
     */
    private int getFinalScore(String candidate,String target) {

        int finalScore = 0;
        target = target.replace(",","");
        Locale locale = new Locale("en");
        FuzzyScore fuzzyScore = new FuzzyScore(locale);
        finalScore = fuzzyScore.fuzzyScore(target, candidate);
        Log.d("FuzzyScore", "getFinalScore: "+ finalScore);
        return finalScore;

    }

    /**
     * Passes only non-blank messages to ISnackBar.toastError, so callers can pass an empty string
     * to show nothing.
     */
    private void setError(final String errorMessage) {

        if(!errorMessage.trim().isEmpty()) {
            ISnackBar.toastError(errorMessage);
        }

    }

    /**
     * Only the RECORD_AUDIO request code is handled. On grant recording starts at once; on denial
     * or an empty result array, as after a cancelled request, the app details settings screen
     * opens so the permission can be turned on there.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_RECORD_AUDIO: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callRecord();
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }

        }
    }

    /**
     * Destroys the recognizer when the screen stops; if recognition was running it also restores
     * Wi-Fi and resets the listening UI.
     */
    @Override
    protected void onStop() {
        if(speechRecognizer != null){
            speechRecognizer.destroy();
        }
        if (isRecognizing) {
            enableWifi(true);
            stopWaveSpeech();
        }
        super.onStop();
    }

    /**
     * Marks recognition active, swaps the mic icon for a clear icon, hides the spoken-text panel
     * and starts the wave animation with waveWidth passed as the display width.
     */
    private void startWaveSpeech()
    {
        isRecognizing = true;
        fabListenAnswer.setImageDrawable(getResources().getDrawable(R.drawable.ic_clear_black_48dp));
        findViewById(R.id.rlSpeechToText).setVisibility(View.INVISIBLE);
        DisplayMetrics dm = new DisplayMetrics();
        dm.widthPixels = waveWidth;
        waveview.initialize(dm);
    }


    /**
     * Undoes startWaveSpeech: clears isRecognizing, restores the mic icon, stops the wave and
     * shows the spoken-text panel again.
     */
    private void stopWaveSpeech()
    {
        isRecognizing = false;
        fabListenAnswer.setImageDrawable(getResources().getDrawable(R.drawable.ic_mic_black_24dp));
        waveview.speechEnded();
        waveview.stop();
        findViewById(R.id.rlSpeechToText).setVisibility(View.VISIBLE);
    }

    /**
     * Opens a full-screen viewer holding the single image at position 0 with the status bar
     * hidden; dismissal does nothing.
     */
    private void showImageViewer(String imagePath) {
        String[] images = {imagePath};
        ImageViewer.Builder builder = new ImageViewer.Builder<String>(this, images)
                .setStartPosition(0)
                .setOnDismissListener(new ImageViewer.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                });
        builder.hideStatusBar(true);
        builder.show();
    }
    /**
     * The answer TextView is the only store of the spoken answer. Non-empty text replaces the
     * hint; empty text shows the hint again and empties the view. Tapping the text opens a dialog
     * with the full answer, and the listener is re-attached on each call.
     */
    private void setSpeechText(String text) {
        final TextView tvSpeakAnswerText = findViewById(R.id.tvSpeakAnswerText);
        TextView tvSpeakAnswerHint = findViewById(R.id.tvSpeakAnswerHint);
        tvSpeakAnswerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SweetDialogs.sweetOk(QuestionActivity.this,getString(R.string.spoken_text),getSpeechText(),getString(R.string.got_it), null, false);
            }
        });
        if(!text.isEmpty()){
            tvSpeakAnswerHint.setVisibility(View.INVISIBLE);
            tvSpeakAnswerText.setVisibility(View.VISIBLE);
            tvSpeakAnswerText.setText(text);
        }else{
            tvSpeakAnswerHint.setVisibility(View.VISIBLE);
            tvSpeakAnswerText.setVisibility(View.INVISIBLE);
            tvSpeakAnswerText.setText(text);
        }

    }
    /**
     * Reads the answer back from the TextView, so it reflects the last setSpeechText call;
     * String.valueOf turns the CharSequence into a String.
     */
    private String getSpeechText(){
        return String.valueOf(((TextView)findViewById(R.id.tvSpeakAnswerText)).getText());
    }

}
