/*
 * Runs a question as a screen simulation: each step shows a screenshot from the CDN, with its
 * controls laid over it at positions given as percentages of the image. onCreate reads the static
 * questionDetailsModel and mirrors its steps into an evaluation record of attempt times,
 * wrong-attempt counts and typed texts. One control at a time is expected; wrong taps and invalid
 * text count as wrong attempts and bring hint toasts, then a highlighted tooltip. Link taps and
 * the delays of QR-scanner and timer controls advance to the next step, pushed on stepIdStack for
 * back. Every save rescores the whole record and posts it.
 */
package mkcl.os.ema.clicker.ui.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.tomergoldst.tooltips.ToolTip;
import com.tomergoldst.tooltips.ToolTipsManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Stack;
import java.util.regex.Pattern;

import mkcl.os.ema.clicker.R;
import mkcl.os.ema.clicker.application.ProjectApplication;
import mkcl.os.ema.clicker.config.ProjectURLConfig;
import mkcl.os.ema.clicker.rest.models.request.SimulatorControlDetails;
import mkcl.os.ema.clicker.rest.models.request.SimulatorEvaluationDetails;
import mkcl.os.ema.clicker.rest.models.request.SimulatorStepwiseDetails;
import mkcl.os.ema.clicker.rest.models.response.QuestionDetailsModel;
import mkcl.os.ema.clicker.rest.models.response.SimulatorStep;
import mkcl.os.ema.clicker.rest.models.response.SimulatorStepControl;
import mkcl.os.ema.clicker.ui.widgets.SweetDialogs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance runs one question, from its first step until the last step's success dialog or
 * until back leaves the activity; all progress lives in the fields below.
 */
public class QuestionSimulatorActivity extends AppCompatActivity{

    /**
     * Generated view id of the control the user must act on next, read from controlsOrdinality at
     * currentKey; SparseIntArray.get gives 0 when no view was registered at that key.
     */
    private int currentId;
    /**
     * Static, so it is shared by every instance; onCreate reads its steps at once, so it has to be
     * assigned before the activity starts.
     */
    public static QuestionDetailsModel questionDetailsModel;
    /**
     * Record posted on each save: one stepwise entry per step and one control entry per control,
     * in the same order as the model's lists.
     */
    private SimulatorEvaluationDetails simulatorEvaluationDetails;
    /**
     * Index of the current step in both simulatorSteps and the evaluation record; the navigation
     * handlers set it before calling displayStep, which stamps control entries through it.
     */
    private int simulatorCurrentStepIndex;
    /**
     * Index of the expected control in the current step's control entries; the label skip in
     * displayStep and changeID keep it equal to currentKey while currentKey points inside the
     * step.
     */
    private int simulatorCurrentControlIndex;
    private String simulatorCurrentStepId;
    /**
     * Current step and control ids, copied into the record on every rescore; changeID sets the
     * control id to null once the step's last control is passed.
     */
    private String simulatorCurrentControlId;
    //FloatingActionButton is Help button
    FloatingActionButton fabHelp;
    //Height and width of the screen
    private int displayHeight, displayWidth;
    //Current viewgroup
    private RelativeLayout layout;
    //Progress bar for handling background fetching of image from server
    private ProgressBar mProgressBar;
    /**
     * Position of the expected control in the current step's control list, and also the key into
     * controlsOrdinality; displayStep resets it to 0 and moves it past leading labels.
     */
    private int currentKey;
    //Tooltip manager is used to show the suggestions and other hints to the user
    ToolTipsManager mToolTipsManager;
    /**
     * Last drag position over the step image, in the image's own coordinates; the drag-ended
     * handler centres the help button on it.
     */
    Float dX;
    Float dY;
    //Storing the controls in the ordinal order
    @SuppressLint("UseSparseArrays")
    SparseIntArray controlsOrdinality = new SparseIntArray();
    /**
     * Step id to step, filled once by setSimulatorStepsHashMap; it holds the same objects as
     * simulatorSteps and serves every lookup of the current step's controls by id.
     */
    Map<String, SimulatorStep> simulatorStepsHashMap = new HashMap<>();
    /**
     * The model's step list itself; navigation scans it for the step whose id equals a control's
     * nextSimulatorStepId.
     */
    private ArrayList<SimulatorStep> simulatorSteps;
    //Step Id is at top of the stack so that we can pop them
    Stack<String> stepIdStack = new Stack<String>();
    //This stack is used when there are more than one input box which are adjacent to each other
    Stack<String> controlIdStack = new Stack<String>();
    //Map to store the corresponding value of an input box's id for a label control
    Map<String, String> labelsText = new HashMap<String, String>();
    //Number of times the user clicks on the wrong control before we highlight the controls and show hints
    private int suggestionThreshold = 3;
    /**
     * A wrong count from hintThreshold up to suggestionThreshold minus one shows a random hint;
     * with 1 and 3, counts 1 and 2 give a toast and 3 or more a highlight.
     */
    private int hintThreshold = 1;

    /**
     * Screenshot of the current step, lying beneath the controls; a tap on it rather than on a
     * control counts as a wrong attempt.
     */
    ImageView stepImageView;
    /**
     * Only one player is kept: a new video control releases the previous one, and onDestroy
     * releases the last.
     */
    SimpleExoPlayer exoPlayer;
    /**
     * Player views are looked up from the activity layout only when a video control is laid out.
     */
    private View audioVideoPlayerQS, exoAutoPlayView, exoNormalView;

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_simulator);
        // initViews must run first, since initListeners and setImageView attach listeners to the
        // views it finds.
        initViews();
        initListeners();
        // Starts with an empty step list, not correct and at zero percent; createEvaluationDetails
        // fills it and sets the current ids.
        simulatorEvaluationDetails = new SimulatorEvaluationDetails(new ArrayList<SimulatorStepwiseDetails>(), false,
                0.0f, "", "");
        setImageView();
        // The map must exist before displayStep, because displayControls, changeID and the
        // feedback methods look up the step's controls by id.
        setSimulatorStepsHashMap();
        // Also needed before displayStep, which stamps control entries through the indices this
        // sets to 0; the model needs a first step with at least one control, or get(0) throws
        // IndexOutOfBoundsException.
        createEvaluationDetails();
        // Shows the first step; its controls appear only after the screenshot has loaded.
        displayStep(questionDetailsModel.getSimulatorSteps().get(0));
    }

    /*
     This method creates the evaluation object so that we can save it into our database using API calls
    */
    private void createEvaluationDetails() {
        // Builds the record parallel to the model: step i and control j of the model sit at the
        // same indices in the record, which every later lookup by index relies on.
        for(int i = 0; i < questionDetailsModel.getSimulatorSteps().size(); i++){
            SimulatorStepwiseDetails simulatorStepwiseDetails = new SimulatorStepwiseDetails(
                    questionDetailsModel.getSimulatorSteps().get(i).getSimulatorStepId(), false,
                    new ArrayList<SimulatorControlDetails>(), 0.0f);
            for(int j = 0; j < questionDetailsModel.getSimulatorSteps().get(i).getSimulatorStepControls().size(); j++){
                // Each control entry starts with no attempt time, zero wrong attempts and an empty
                // list of typed texts, so prepareEvaluationObject scores every step 0 until all
                // its controls are touched.
                simulatorStepwiseDetails.addSimulatorControlDetails(
                        new SimulatorControlDetails(
                                questionDetailsModel.getSimulatorSteps().get(i).getSimulatorStepControls().get(j).getSimulatorStepControlId(),
                                questionDetailsModel.getSimulatorSteps().get(i).getSimulatorStepControls().get(j).getSimulatorStepControlType(),
                                null, 0, new ArrayList<String>(), ""));
            }
            simulatorEvaluationDetails.addSimulatorStepwiseDetails(simulatorStepwiseDetails);
        }
        simulatorEvaluationDetails.setCorrect(false);
        simulatorEvaluationDetails.setPercentage(0.0f);
        // The current ids start at the first step's first control, matching the indices set to 0
        // just below.
        simulatorEvaluationDetails.setSimulatorCurrentStepId(questionDetailsModel.getSimulatorSteps().get(0).getSimulatorStepId());
        simulatorEvaluationDetails.setSimulatorCurrentControlId(questionDetailsModel.getSimulatorSteps().get(0).
                getSimulatorStepControls().get(0).getSimulatorStepControlId());
        simulatorCurrentStepIndex = 0;
        simulatorCurrentControlIndex = 0;
        simulatorCurrentStepId = simulatorEvaluationDetails.getSimulatorStepwiseDetails().get(simulatorCurrentStepIndex)
                .getStepId();
        simulatorCurrentControlId = simulatorEvaluationDetails.getSimulatorStepwiseDetails().get(simulatorCurrentStepIndex)
                .getSimulatorControlDetails().get(simulatorCurrentControlIndex).getControlId();
    }

    /*
     This method is responsible for saving the evaluation details corresponding to the last focused control
    */
    private void saveControlEvaluation(){
        // Rescoring runs first, so the posted record carries fresh step percentages, the overall
        // result and the current ids.
        prepareEvaluationObject();
        // The whole record is sent on every call, not just the control that changed; enqueue runs
        // the request in the background and delivers the callbacks on the main thread.
        ProjectApplication.getRetrofitClient().getInterfaceObj().saveEvaluationDataForSimulator(
                simulatorEvaluationDetails).enqueue(new Callback<String>() {
            // Both callbacks are empty, so the reply and any network failure are dropped and
            // nothing is retried.
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /*
     This method prepares the evaluation object by traversing the list
     */
    private void prepareEvaluationObject(){
        // Every step starts as correct at 100. The first control with at least suggestionThreshold
        // wrong attempts, or with no attempt timestamp yet, sets the step to 0 and incorrect and
        // stops that step's scan. Each step then adds its own percentage once. Example: two steps,
        // one with all its controls attempted and one with an untouched control, give sum 100,
        // percentage 100 / 2 = 50, and correct false.
        float sum = 0.0f;
        // With no steps the loop never runs, and the record keeps whatever percentage and correct
        // flag it had before.
        for(int i = 0; i < simulatorEvaluationDetails.getSimulatorStepwiseDetails().size(); i++){
            simulatorEvaluationDetails.getSimulatorStepwiseDetails().get(i).setIsCorrect(true);
            simulatorEvaluationDetails.getSimulatorStepwiseDetails().get(i).setStepPercentage(100.0f);
            for(int j = 0; j < simulatorEvaluationDetails.getSimulatorStepwiseDetails().get(i).getSimulatorControlDetails().size(); j++){
                if(simulatorEvaluationDetails.getSimulatorStepwiseDetails().get(i).getSimulatorControlDetails().get(j)
                        .getWrongAttemptCount() >= suggestionThreshold ||
                        simulatorEvaluationDetails.getSimulatorStepwiseDetails().get(i).getSimulatorControlDetails().get(j)
                                .getAttemptedOn() == null){
                    simulatorEvaluationDetails.getSimulatorStepwiseDetails().get(i).setStepPercentage(0.0f);
                    simulatorEvaluationDetails.getSimulatorStepwiseDetails().get(i).setIsCorrect(false);
                    break;
                }
            }
            sum += simulatorEvaluationDetails.getSimulatorStepwiseDetails().get(i).getStepPercentage();
            // The overall percentage, correct flag and current ids are set on every pass, dividing
            // the running sum by the total step count, so only the values from the final pass
            // remain.
            simulatorEvaluationDetails.setPercentage(sum / simulatorEvaluationDetails.getSimulatorStepwiseDetails().size());
            // Correct only at exactly 100.0f, which needs every step at 100; one step at 0 among
            // four gives 300 / 4 = 75 and false.
            if(simulatorEvaluationDetails.getPercentage() == 100.0f){
                simulatorEvaluationDetails.setCorrect(true);
            }else
                simulatorEvaluationDetails.setCorrect(false);
            simulatorEvaluationDetails.setSimulatorCurrentStepId(simulatorCurrentStepId);
            simulatorEvaluationDetails.setSimulatorCurrentControlId(simulatorCurrentControlId);
        }
    }

    private void initViews() {
        stepImageView = findViewById(R.id.stepImageView);
        layout = findViewById(R.id.activity_question_simulator);
        mProgressBar = findViewById(R.id.pBar);
        // Hidden at start; displayStep shows it in front while a screenshot loads and hides it
        // once the image is ready.
        mProgressBar.setVisibility(View.GONE);
        // One tooltip manager for the activity; highlightControls shows and dismisses tooltips
        // through it.
        mToolTipsManager = new ToolTipsManager();
        fabHelp = layout.findViewById(R.id.fabHelp);
    }

    //Method for handling click listeners
    private void initListeners() {
        // The help button shows the question text in a dialog whose OK button only cancels it.
        fabHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(v.getContext());
                mBuilder.setTitle("Question Text")
                        .setMessage(questionDetailsModel.getQuestionText())
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = mBuilder.create();
                alertDialog.show();
            }
        });
        // Dragging over the step image moves the help button: locations are recorded while the
        // drag moves and applied when it ends.
        stepImageView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent dragEvent) {
                int action = dragEvent.getAction();
                switch (action) {
                    case DragEvent.ACTION_DRAG_LOCATION:
                        Log.d("DRAG", "IN");
                        // Each location event overwrites the last, so only the final position
                        // before the drag ends is used.
                        dX = dragEvent.getX();
                        dY = dragEvent.getY();
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        Log.d("DRAG", "OUT");
                        // Subtracting half the button size centres it on the point: a 56 px wide
                        // button dropped at x 300 is placed at x 272.
                        fabHelp.setX(dX - fabHelp.getWidth() / 2);
                        fabHelp.setY(dY - fabHelp.getHeight() / 2);
                        break;
                }
                // Returning true for every event, including the drag start, keeps the image
                // receiving the rest of that drag.
                return true;
            }
        });
    }

    /**
     * Indexes the steps by id once; a later step with the same id as an earlier one replaces it in
     * the map.
     */
    private void setSimulatorStepsHashMap() {
        simulatorSteps = questionDetailsModel.getSimulatorSteps();
        for (int i = 0; i < questionDetailsModel.getSimulatorSteps().size(); i++)
            simulatorStepsHashMap.put(questionDetailsModel.getSimulatorSteps().get(i).getSimulatorStepId(),
                    questionDetailsModel.getSimulatorSteps().get(i));
    }

    /*
     * This method makes the stepImageView clickable and sets the OnClickListener
     */
    private void setImageView() {
        // The image must be clickable so taps that miss every control reach this listener and
        // count as wrong attempts.
        stepImageView.setClickable(true);
        stepImageView.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                incrementWrongClickCount();
            }
        });
    }

    /**
     * Counts a wrong attempt on the expected control of the current step, stamps the attempt time
     * and saves, then shows feedback chosen by the new count.
     */
    private void incrementWrongClickCount() {
        Log.d("STEPID", simulatorEvaluationDetails.getSimulatorStepwiseDetails().get(simulatorCurrentStepIndex).getStepId());
        if(simulatorEvaluationDetails.getSimulatorStepwiseDetails().get(simulatorCurrentStepIndex).getStepId() == simulatorCurrentStepId &&
                simulatorEvaluationDetails.getSimulatorStepwiseDetails().get(simulatorCurrentStepIndex).
                        getSimulatorControlDetails().get(simulatorCurrentControlIndex).getControlId() == simulatorCurrentControlId){
            int count = simulatorEvaluationDetails.getSimulatorStepwiseDetails().get(simulatorCurrentStepIndex).
                    getSimulatorControlDetails().get(simulatorCurrentControlIndex).getWrongAttemptCount();
            count = count + 1;
            simulatorEvaluationDetails.getSimulatorStepwiseDetails().get(simulatorCurrentStepIndex).
                    getSimulatorControlDetails().get(simulatorCurrentControlIndex).setWrongAttemptCount(count);
            // A wrong tap also sets the attempt time, so the control no longer counts as
            // untouched; prepareEvaluationObject still scores the step 0 once the count reaches
            // suggestionThreshold.
            simulatorEvaluationDetails.getSimulatorStepwiseDetails().get(simulatorCurrentStepIndex).
                    getSimulatorControlDetails().get(simulatorCurrentControlIndex).setAttemptedOn(new Date());
            saveControlEvaluation();
            // The count is kept at simulatorCurrentControlIndex while the hint and highlight read
            // the control at currentKey; these are the same position whenever currentKey lies
            // within the step.
            if (simulatorEvaluationDetails.getSimulatorStepwiseDetails().get(simulatorCurrentStepIndex).
                            getSimulatorControlDetails().get(simulatorCurrentControlIndex).getWrongAttemptCount()
                        >= suggestionThreshold){
                highlightControls();
            }else if (simulatorEvaluationDetails.getSimulatorStepwiseDetails().get(simulatorCurrentStepIndex).
                            getSimulatorControlDetails().get(simulatorCurrentControlIndex).getWrongAttemptCount()
                    >= hintThreshold && simulatorEvaluationDetails.getSimulatorStepwiseDetails().get(simulatorCurrentStepIndex).
                            getSimulatorControlDetails().get(simulatorCurrentControlIndex).getWrongAttemptCount() < suggestionThreshold) {
                // Hint after hintThreshold attempts
                showHintToast();
            }
        }
    }

    //This method is responsible for generating the current step image and if the clickers related to the step are not empty
    //then it prepares the clickers in the whole screen
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void displayStep(final SimulatorStep simulatorStep) {
        // currentId stays 0 until displayControls sets the expected view after the screenshot has
        // loaded.
        currentId = 0;
        currentKey = 0;
        int index = 0;
        // Skips leading labels, which need no action: each is stamped and saved and the expected
        // position moves on. The bound stops one short of the last control, so a lone control or a
        // step of only labels ends with currentKey on the last index. Example: label, label, link
        // give currentKey 2 and control index 2.
        while(index < simulatorStep.getSimulatorStepControls().size() - 1){
            if(!simulatorStep.getSimulatorStepControls().get(index).getSimulatorStepControlType().equals("label")){
                currentKey = index;
                break;
            }else {
                simulatorEvaluationDetails.getSimulatorStepwiseDetails().get(simulatorCurrentStepIndex).
                        getSimulatorControlDetails().get(index).setAttemptedOn(new Date());
                saveControlEvaluation();
                currentKey = index + 1;
                // Increments from the value left by the caller; each caller resets the control
                // index to 0 before any step that reaches this branch, so it stays equal to
                // currentKey.
                simulatorCurrentControlIndex++;
                simulatorCurrentControlId = simulatorStep.getSimulatorStepControls().get(index + 1).getSimulatorStepControlId();
            }
            index++;
        }
        simulatorCurrentStepId = simulatorStep.getSimulatorStepId();
        // Old controls are removed and controlsOrdinality is emptied before the new screenshot
        // loads, so nothing from the previous step stays on screen during the load.
        clearControls();
        controlsOrdinality.clear();
        mProgressBar.bringToFront();
        mProgressBar.setVisibility(View.VISIBLE);
        // The image URL is CDN_URL followed by the step's screen path.
        Glide.with(this)
                .load(ProjectURLConfig.CDN_URL + simulatorStep.getSimulatorStepScreenPath())
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On failure only a toast is shown; returning false lets Glide go on with
                        // its usual error handling for the target.
                        Toast.makeText(getApplicationContext(), R.string.unable_to_fetch_data, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Controls are laid out only now, because displayControls sizes and places
                        // them from the image view's measured size.
                        if(!simulatorStep.isLastStep()) {
                            displayControls(simulatorStep);
                            mProgressBar.setVisibility(View.GONE);
                        }else{
                            mProgressBar.setVisibility(View.GONE);
                            // A last step lays out no controls; its screenshot stays for 2000 ms
                            // and then the success dialog appears.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showSuccess(getString(R.string.your_answer_submitted_successfully));
                                }
                            }, 2000);
                        }
                        // Returning false lets Glide put the drawable into stepImageView itself.
                        return false;
                    }
                }).into(stepImageView);
    }

    //This method is responsible for generating and assigning ids and assigning the properties to the corresponding control
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void displayControls(final SimulatorStep simulatorStep) {
        // The image view's measured size is the frame for every control; all positions and sizes
        // below are fractions of it.
        int width = stepImageView.getMeasuredWidth();
        int height = stepImageView.getMeasuredHeight();
        // The step is fetched again through the map by its id; requireNonNull throws at once if
        // the id is not there.
        for(int i = 0; i < Objects.requireNonNull(simulatorStepsHashMap.get(simulatorStep.getSimulatorStepId())).getSimulatorStepControls().size(); i++){
            final SimulatorStepControl simulatorStepControl = Objects.requireNonNull(simulatorStepsHashMap.get(simulatorStep.getSimulatorStepId())).getSimulatorStepControls().get(i);
            // The text typed into an input box or drop-down is kept on that control's own entry.
            final int controlIndex = i;
            RelativeLayout.LayoutParams controlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Example: an image 1000 by 600 with horizontal 25, vertical 50, width 10 and height 5
            // gives a left margin of 250, a top margin of 300 and a control of 100 by 30 pixels.
            float xCoordinate = (simulatorStepControl.getSimulatorStepControlDimension().
                    getSimulatorStepControlHorizontalPosition() / 100.0f);
            float yCoordinate = (simulatorStepControl.getSimulatorStepControlDimension().
                    getSimulatorStepControlVerticalPosition() / 100.0f);
            int resizeWidth = (int) (simulatorStepControl.getSimulatorStepControlDimension().
                    getSimulatorStepControlWidth() / 100.0f * width);
            int resizeHeight = (int) (simulatorStepControl.getSimulatorStepControlDimension().
                    getSimulatorStepControlHeight() / 100.0f * height);
            // Left and top margins place the control from the layout's top-left corner; right and
            // bottom margins stay 0.
            controlParams.setMargins((int) (xCoordinate * width),
                    (int) (yCoordinate * height), 0, 0);
            // A link is an invisible button over an area of the screenshot; a tap is right only
            // while its id is currentId.
            if(simulatorStepControl.getSimulatorStepControlType().equals(getString(R.string.link_control))){
                final Button btn = new Button(this) ;
                btn.setId(View.generateViewId());
                btn.setWidth(resizeWidth);
                btn.setHeight(resizeHeight);
                btn.setBackgroundColor(Color.TRANSPARENT);
                btn.setId(View.generateViewId());
                controlsOrdinality.put(i, btn.getId());
                layout.addView(btn, controlParams);
                btn.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                    @Override
                    public void onClick(View view) {
                        if (currentId == btn.getId()) {
                            // Marks the expected control attempted, then moves to the step named
                            // by this link's nextSimulatorStepId.
                            simulatorEvaluationDetails.getSimulatorStepwiseDetails().get(simulatorCurrentStepIndex).
                                    getSimulatorControlDetails().get(simulatorCurrentControlIndex).setAttemptedOn(new Date());
                            SimulatorStep nextStep = null;
                            // Every step whose id matches is shown and pushed in turn; with unique
                            // ids that is one step, and no match leaves the current step and
                            // indices unchanged.
                            for(int i = 0; i < simulatorSteps.size(); i++){
                                if(simulatorStepControl.getNextSimulatorStepId().equals(simulatorSteps.get(i).getSimulatorStepId())){
                                    nextStep = simulatorSteps.get(i);
                                    simulatorCurrentStepId = simulatorSteps.get(i).getSimulatorStepId();
                                    simulatorCurrentStepIndex = i;
                                    // The first control becomes the expected one unless the target
                                    // is a last step with no controls, where get(0) would throw.
                                    if(!nextStep.isLastStep() || nextStep.getSimulatorStepControls().size() > 0){
                                        simulatorCurrentControlIndex = 0;
                                        simulatorCurrentControlId = nextStep.getSimulatorStepControls().get(simulatorCurrentControlIndex).getSimulatorStepControlId();
                                    }
                                    stepIdStack.push(nextStep.getSimulatorStepId());
                                    displayStep(nextStep);
                                }
                            }
                            // Saved after the step change, so the record already carries the new
                            // step and control ids.
                            saveControlEvaluation();
                        } else {
                            // A tap on a link that is not the expected one counts as a wrong
                            // attempt on the expected control.
                            incrementWrongClickCount();
                        }
                    }
                });
            }else if(simulatorStepControl.getSimulatorStepControlType().equals(getString(R.string.inputBox_control))){
                // An input box has no background of its own unless a colour is given, takes its
                // text style from the control's data, and is checked on every keystroke.
                final EditText inputBox = new EditText(this);
                inputBox.setWidth(resizeWidth);
                inputBox.setHeight(resizeHeight);
                inputBox.setHint(simulatorStepControl.getSimulatorStepControlPlaceHolder());
                inputBox.setBackground(null);
                inputBox.setSingleLine(true);
                inputBox.setHint(simulatorStepControl.getSimulatorStepControlPlaceHolder());
                int[] inputBoxRgba = getRGBA(simulatorStepControl.getSimulatorStepControlBackGroundColor());
                if(!simulatorStepControl.getSimulatorStepControlBackGroundColor().equals(""))
                    inputBox.setBackgroundColor(Color.rgb(inputBoxRgba[0], inputBoxRgba[1], inputBoxRgba[2]));
                int[] inputBoxTextColor = getRGBA(simulatorStepControl.getSimulatorStepControlColor());
                inputBox.setTextColor(Color.rgb(inputBoxTextColor[0], inputBoxTextColor[1], inputBoxTextColor[2]));
                inputBox.setTextSize(simulatorStepControl.getSimulatorStepControlFontSize());
                // Only the four pairs of bold or normal weight with italic or normal style change
                // the typeface; any other value keeps the default.
                if (simulatorStepControl.getSimulatorStepControlFontWeight().equals("bold") &&
                        simulatorStepControl.getSimulatorStepControlFontStyle().equals("italic")) {
                    inputBox.setTypeface(null, Typeface.BOLD_ITALIC);
                } else if (simulatorStepControl.getSimulatorStepControlFontWeight().equals("bold") &&
                        simulatorStepControl.getSimulatorStepControlFontStyle().equals("normal")) {
                    inputBox.setTypeface(null, Typeface.BOLD);
                } else if (simulatorStepControl.getSimulatorStepControlFontWeight().equals("normal") &&
                        simulatorStepControl.getSimulatorStepControlFontStyle().equals("italic")) {
                    inputBox.setTypeface(null, Typeface.ITALIC);
                } else if (simulatorStepControl.getSimulatorStepControlFontWeight().equals("normal") &&
                        simulatorStepControl.getSimulatorStepControlFontStyle().equals("normal")) {
                    inputBox.setTypeface(null, Typeface.NORMAL);
                }
                inputBox.setId(View.generateViewId());
                // The box was just created, so its text is empty and the control's onError message
                // shows from the start.
                if (inputBox.getText().toString().length() == 0) {
                    inputBox.setError(simulatorStepControl.getOnError());
                }
                // setImportantForAutofill exists only from Android O, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    inputBox.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                }
                controlsOrdinality.put(i, inputBox.getId());
                layout.addView(inputBox, controlParams);
                // Brought in front of the screenshot so it receives touches and focus.
                inputBox.bringToFront();
                inputBox.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // matches() needs the regex to cover the whole text, and each keystroke is
                        // checked on its own.
                        String text = inputBox.getText().toString();
                        boolean validInput = Pattern.compile(simulatorStepControl.getSimulatorStepControlRegex()).matcher(text).matches();
                        // Valid text is stored in labelsText under this control's id, for labels
                        // that name it as their assigned input box, recorded on this control's
                        // entry, and passed to changeCurrentId.
                        if(validInput && text.length() != 0){
                            labelsText.put(simulatorStepControl.getSimulatorStepControlId(), text);
                            simulatorEvaluationDetails.getSimulatorStepwiseDetails().get(simulatorCurrentStepIndex).
                                    getSimulatorControlDetails().get(controlIndex).setAttemptedOn(new Date());
                            simulatorEvaluationDetails.getSimulatorStepwiseDetails().get(simulatorCurrentStepIndex).
                                    getSimulatorControlDetails().get(controlIndex).getUserInputValue().add(text);
                            changeCurrentId(simulatorStepControl.getSimulatorStepControlId());
                            saveControlEvaluation();
                        }else if((!validInput || text.length() == 0) && (controlsOrdinality.size() > 0)){
                            simulatorEvaluationDetails.getSimulatorStepwiseDetails().get(simulatorCurrentStepIndex).
                                    getSimulatorControlDetails().get(controlIndex).getUserInputValue().add(text);
                            incrementWrongClickCount();
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void afterTextChanged(Editable s) {}
                });
            }else if(simulatorStepControl.getSimulatorStepControlType().equals("dropDown")){
                // A drop-down is a free-text box with suggestions from the control's options; the
                // typed text is checked, not which suggestion was picked.
                final AutoCompleteTextView autoText = new AutoCompleteTextView(this);
                autoText.setLayoutParams(controlParams);
                autoText.setWidth(resizeWidth);
                autoText.setHeight(resizeHeight);
                autoText.setHint(simulatorStepControl.getSimulatorStepControlPlaceHolder());
                int[] dropDownRgba = getRGBA(simulatorStepControl.getSimulatorStepControlBackGroundColor());
                if(!simulatorStepControl.getSimulatorStepControlBackGroundColor().equals(""))
                    autoText.setBackgroundColor(Color.rgb(dropDownRgba[0], dropDownRgba[1], dropDownRgba[2]));
                int[] dropDownTextColor = getRGBA(simulatorStepControl.getSimulatorStepControlColor());
                autoText.setTextColor(Color.rgb(dropDownTextColor[0], dropDownTextColor[1], dropDownTextColor[2]));
                autoText.setSingleLine(true);
                autoText.setId(View.generateViewId());
                // Suggestions appear after one typed character, and the keyboard shows a Done
                // action.
                autoText.setThreshold(1);
                autoText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                layout.addView(autoText, controlParams);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    autoText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                }
                autoText.bringToFront();
                List<String> options = new ArrayList<>();
                options.addAll(simulatorStepControl.getSimulatorStepControlOptions());
                //Setting the adapter to the AutocompleteTextView so that it can get suggestions based upon the input.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, options);
                autoText.setAdapter(adapter);
                controlsOrdinality.put(i, autoText.getId());
                autoText.addTextChangedListener(new TextWatcher() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String text = autoText.getText().toString();
                        // The correct option itself is compiled as a regex and must match the
                        // whole text, so any characters with regex meaning in the option act as
                        // pattern syntax.
                        boolean validInput = Pattern.compile(simulatorStepControl.getSimulatorStepControlCorrectOption())
                                .matcher(text).matches();
                        if(validInput && text.length() != 0){
                            labelsText.put(simulatorStepControl.getSimulatorStepControlId(), text);
                            simulatorEvaluationDetails.getSimulatorStepwiseDetails().get(simulatorCurrentStepIndex).
                                    getSimulatorControlDetails().get(controlIndex).setAttemptedOn(new Date());
                            simulatorEvaluationDetails.getSimulatorStepwiseDetails().get(simulatorCurrentStepIndex).
                                    getSimulatorControlDetails().get(controlIndex).getUserInputValue().add(text);
                            changeCurrentId(simulatorStepControl.getSimulatorStepControlId());
                            saveControlEvaluation();
                        }else if((!validInput || text.length() == 0) && controlsOrdinality.size() > 0){
                            simulatorEvaluationDetails.getSimulatorStepwiseDetails().get(simulatorCurrentStepIndex).
                                    getSimulatorControlDetails().get(controlIndex).getUserInputValue().add(text);
                            incrementWrongClickCount();
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void afterTextChanged(Editable s) {}
                });
                autoText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Picking a suggestion clears any error mark; the text change it causes
                        // still runs the watcher above.
                        autoText.setError(null);
                    }
                });
            }else if(simulatorStepControl.getSimulatorStepControlType().equals("label")){
                TextView label = new TextView(this);
                label.setWidth(resizeWidth);
                label.setHeight(resizeHeight);
                label.setHint(simulatorStepControl.getSimulatorStepControlPlaceHolder());
                int[] labelRgba = getRGBA(simulatorStepControl.getSimulatorStepControlBackGroundColor());
                if(!simulatorStepControl.getSimulatorStepControlBackGroundColor().equals(""))
                    label.setBackgroundColor(Color.rgb(labelRgba[0], labelRgba[1], labelRgba[2]));
                int[] labelTextColor = getRGBA(simulatorStepControl.getSimulatorStepControlColor());
                label.setTextColor(Color.rgb(labelTextColor[0], labelTextColor[1], labelTextColor[2]));
                // Shows the latest valid text of the input box named by getAssignedInputBox; with
                // none stored yet, setText(null) leaves the label blank.
                label.setText(labelsText.get(simulatorStepControl.getAssignedInputBox()));
                label.setSingleLine(true);
                label.setTextSize(simulatorStepControl.getSimulatorStepControlFontSize());
                // Same typeface rule as for input boxes.
                if (simulatorStepControl.getSimulatorStepControlFontWeight().equals("bold") &&
                        simulatorStepControl.getSimulatorStepControlFontStyle().equals("italic")) {
                    label.setTypeface(null, Typeface.BOLD_ITALIC);
                } else if (simulatorStepControl.getSimulatorStepControlFontWeight().equals("bold") &&
                        simulatorStepControl.getSimulatorStepControlFontStyle().equals("normal")) {
                    label.setTypeface(null, Typeface.BOLD);
                } else if (simulatorStepControl.getSimulatorStepControlFontWeight().equals("normal") &&
                        simulatorStepControl.getSimulatorStepControlFontStyle().equals("italic")) {
                    label.setTypeface(null, Typeface.ITALIC);
                } else if (simulatorStepControl.getSimulatorStepControlFontWeight().equals("normal") &&
                        simulatorStepControl.getSimulatorStepControlFontStyle().equals("normal")) {
                    label.setTypeface(null, Typeface.NORMAL);
                }
                label.setId(View.generateViewId());
                controlsOrdinality.put(i, label.getId());
                // A label needs no action, so it is stamped and saved as soon as it is laid out,
                // on its own entry.
                simulatorEvaluationDetails.getSimulatorStepwiseDetails().get(simulatorCurrentStepIndex).
                        getSimulatorControlDetails().get(i).setAttemptedOn(new Date());
                saveControlEvaluation();
                layout.addView(label, controlParams);
                label.bringToFront();
            }else if(simulatorStepControl.getSimulatorStepControlType().equals("date")) {
                DatePicker datePicker = new DatePicker(this);
                // Width and height are only minimums here, so the picker can grow past them.
                datePicker.setMinimumWidth(resizeWidth);
                datePicker.setMinimumHeight(resizeHeight);
                layout.addView(datePicker, controlParams);
            }else if(simulatorStepControl.getSimulatorStepControlType().equals(getString(R.string.qrScanner_control))) {
                ImageView qrScanner = new ImageView(this);
                // The scanner image is loaded as an animated GIF from CDN_URL followed by the
                // control's image path.
                Glide.with(this)
                        .asGif()
                        .load(ProjectURLConfig.CDN_URL + simulatorStepControl.getSimulatorStepControlImagePath())
                        .into(qrScanner);
                layout.addView(qrScanner, controlParams);
                // No user action is needed: after getSimulatorStepDuration milliseconds the step
                // advances the same way as a correct link tap.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        simulatorEvaluationDetails.getSimulatorStepwiseDetails().get(simulatorCurrentStepIndex).
                                getSimulatorControlDetails().get(simulatorCurrentControlIndex).setAttemptedOn(new Date());
                        SimulatorStep nextStep = null;
                        for(int i = 0; i < simulatorSteps.size(); i++){
                            if(simulatorStepControl.getNextSimulatorStepId().equals(simulatorSteps.get(i).getSimulatorStepId())){
                                nextStep = simulatorSteps.get(i);
                                simulatorCurrentStepId = simulatorSteps.get(i).getSimulatorStepId();
                                simulatorCurrentStepIndex = i;
                                if(!nextStep.isLastStep() || nextStep.getSimulatorStepControls().size() > 0){
                                    simulatorCurrentControlIndex = 0;
                                    simulatorCurrentControlId = nextStep.getSimulatorStepControls().get(simulatorCurrentControlIndex).getSimulatorStepControlId();
                                }
                                stepIdStack.push(nextStep.getSimulatorStepId());
                                displayStep(nextStep);
                            }
                        }
                        saveControlEvaluation();
                    }
                }, simulatorStepControl.getSimulatorStepDuration());
            }else if(simulatorStepControl.getSimulatorStepControlType().equals(getString(R.string.timerStep_control))){
                // A timer control has no view; it only advances to the next step after its
                // duration in milliseconds.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        simulatorEvaluationDetails.getSimulatorStepwiseDetails().get(simulatorCurrentStepIndex).
                                getSimulatorControlDetails().get(simulatorCurrentControlIndex).setAttemptedOn(new Date());
                        SimulatorStep nextStep = null;
                        for(int i = 0; i < simulatorSteps.size(); i++){
                            if(simulatorStepControl.getNextSimulatorStepId().equals(simulatorSteps.get(i).getSimulatorStepId())){
                                nextStep = simulatorSteps.get(i);
                                Log.d("STEPID", nextStep.getSimulatorStepId());
                                simulatorCurrentStepId = simulatorSteps.get(i).getSimulatorStepId();
                                simulatorCurrentStepIndex = i;
                                if(!nextStep.isLastStep() || nextStep.getSimulatorStepControls().size() > 0){
                                    simulatorCurrentControlIndex = 0;
                                    simulatorCurrentControlId = nextStep.getSimulatorStepControls().get(simulatorCurrentControlIndex).getSimulatorStepControlId();
                                }
                                stepIdStack.push(nextStep.getSimulatorStepId());
                                displayStep(nextStep);
                            }
                        }
                        saveControlEvaluation();
                    }
                }, simulatorStepControl.getSimulatorStepDuration());
            }else if(simulatorStepControl.getSimulatorStepControlType().equals("video")){
                if(exoPlayer != null)
                    exoPlayer.release();
                // Each video control gets a new player, and the player container and auto-play
                // view are made visible in front of the screenshot.
                exoPlayer = ExoPlayerFactory.newSimpleInstance(this);
                audioVideoPlayerQS = findViewById(R.id.audioVideoPlayerQS);
                audioVideoPlayerQS.setVisibility(View.VISIBLE);
                exoNormalView = findViewById(R.id.exoNormalView);
                exoAutoPlayView = findViewById(R.id.exoAutoPlayView);
                exoAutoPlayView.setVisibility(View.VISIBLE);
                audioVideoPlayerQS.bringToFront();
            }
        }
        // After all controls are placed, the expected view is the one at currentKey; if that index
        // has no registered view the value is 0.
        currentId = controlsOrdinality.get(currentKey);
    }

    //Method to get the width and height dimensions of the display
    private void getDisplayDimensions() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        displayHeight = displayMetrics.heightPixels;
        displayWidth = displayMetrics.widthPixels;
    }

    //This method changes the current id to the next id in the ordinal order
    private  void  changeCurrentId(String controlId){
        Log.d("CURRENT KEYY", currentKey + "");
        // Runs after valid input; when more views are registered than currentKey, it decides
        // whether to advance, otherwise it only re-reads currentId.
        if(controlsOrdinality.size() > currentKey){
            // If the current clicker is a drop down or an input box then there is a risk that two controls of similar nature are adjacent to one another
            // So we handle them via pushing that control to stack and then pop them while focusing them so that we can generate toast accordingly
            if(controlIdStack.isEmpty() || controlIdStack.peek().equals(controlId)) {
                if(controlId.equals(simulatorCurrentControlId))
                    changeID();
            }else
                changeID();
        }else{
            // Here currentId is only refreshed from the current key, and is 0 if that key has no
            // view.
            currentId = controlsOrdinality.get(currentKey);
        }
    }

    //This method is responsible for changing the id of the control in an ordinal order
    private void changeID() {
        // Advances the expected control by one, or by two when the next control is a label, since
        // labels need no action; the control left behind is pushed on controlIdStack for
        // changeCurrentId.
        List<SimulatorStepControl> stepControls = Objects.requireNonNull(simulatorStepsHashMap.get(simulatorCurrentStepId)).getSimulatorStepControls();
        if(currentKey + 1 < stepControls.size() && stepControls.get(currentKey + 1)
                .getSimulatorStepControlType().equals("label")) {
            controlIdStack.push(stepControls.get(currentKey).getSimulatorStepControlId());
            // Example: controls input, label, link with currentKey 0 push the input's id, set
            // currentKey to 2 and currentId to the link button's id.
            currentKey = currentKey + 2;
            currentId = controlsOrdinality.get(currentKey);
        }else{
            controlIdStack.push(stepControls.get(currentKey).getSimulatorStepControlId());
            currentKey = currentKey + 1;
            // Past the last registered index, SparseIntArray.get returns 0.
            currentId = controlsOrdinality.get(currentKey);
        }
        // The index and id follow currentKey only while it still points at a control of the step.
        if(currentKey < stepControls.size()){
            simulatorCurrentControlIndex = currentKey;
            simulatorCurrentControlId = stepControls.get(currentKey).getSimulatorStepControlId();
        }else
            // Past the step's last control no control is expected, so wrong taps count on none.
            simulatorCurrentControlId = null;
        Log.d("CURRENT ID---", currentId + "");
    }

    //This method takes the clicker back to its previous position
    private void changeToPreviousId(){
        if(controlsOrdinality.size() < currentKey)
            currentId = controlsOrdinality.get(--currentKey);
        else
            currentId = controlsOrdinality.get(currentKey);
    }

    /*
     This method is responsible for highlighting the controls
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void highlightControls(){
        // Swaps the expected view's background for the highlight drawable, shows the control's
        // onSuggestion text in a tooltip, and after 500 ms restores the background and removes the
        // tooltip.
        findViewById(currentId).setBackgroundResource(R.drawable.highlight);
        // Stays all zeros when the control has no colour; the restore below then uses transparent
        // instead.
        int[] backgroundRGBA = new int[4];
        if(!simulatorStepsHashMap.get(simulatorCurrentStepId).getSimulatorStepControls().get(currentKey).getSimulatorStepControlBackGroundColor().equals("")) {
            backgroundRGBA = getRGBA(simulatorStepsHashMap.get(simulatorCurrentStepId).getSimulatorStepControls().get(currentKey).getSimulatorStepControlBackGroundColor());
        }
        ToolTip.Builder builder = new ToolTip.Builder(this, findViewById(currentId),
                layout, simulatorStepsHashMap.get(simulatorCurrentStepId).getSimulatorStepControls().get(currentKey).getOnSuggestion(),
                ToolTip.POSITION_ABOVE);
        builder.setAlign(ToolTip.ALIGN_CENTER);
        builder.withArrow(true);
        // Distances from the view's edges to the layout's edges, as percentages of the layout
        // size; under 10 counts as near that edge.
        float pLeft = ((float)findViewById(currentId).getLeft() / (float)layout.getWidth()) * 100;
        float pTop = ((float)findViewById(currentId).getTop() / (float)layout.getHeight()) * 100;
        float pRight = (float)(layout.getWidth() - findViewById(currentId).getRight()) / (float)layout.getWidth()  * 100;
        float pBottom = (float) (layout.getHeight() - findViewById(currentId).getBottom()) / (float)layout.getHeight() * 100;
        // The tooltip goes away from the edges the view is near. Example: in a 1000 by 2000
        // layout, a view at left 20 and top 100 has pLeft 2 and pTop 5, so with right and bottom
        // far off it goes to the right. A view near no edge keeps POSITION_ABOVE.
        if(pLeft < 10 && pRight < 10 && pBottom < 10){
            builder.setPosition(ToolTip.POSITION_ABOVE);
        }
        else if(pLeft < 10 && pRight < 10 && pTop < 10){
            builder.setPosition(ToolTip.POSITION_BELOW);
        }
        else if(pRight < 10 && pTop < 10){
            builder.setPosition(ToolTip.POSITION_LEFT_TO);
        }
        else if(pLeft < 10 && pTop < 10)
            builder.setPosition(ToolTip.POSITION_RIGHT_TO);
        else if(pLeft < 10 && pBottom < 10)
            builder.setPosition(ToolTip.POSITION_RIGHT_TO);
        else if(pRight < 10 && pBottom < 10)
            builder.setPosition(ToolTip.POSITION_LEFT_TO);
        else if(pTop < 10)
            builder.setPosition(ToolTip.POSITION_BELOW);
        else if(pBottom < 10)
            builder.setPosition(ToolTip.POSITION_ABOVE);
        mToolTipsManager.show(builder.build());
        // Copied into a final variable so the delayed runnable can read it.
        final int[] finalBackgroundRGBA = backgroundRGBA;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            // The restore uses currentKey and currentId as they stand after 500 ms, not as they
            // were when the highlight was drawn.
            public void run() {
                if(!simulatorStepsHashMap.get(simulatorCurrentStepId).getSimulatorStepControls().get(currentKey).getSimulatorStepControlBackGroundColor().equals(""))
                    findViewById(currentId).setBackgroundColor(Color.rgb(finalBackgroundRGBA[0], finalBackgroundRGBA[1], finalBackgroundRGBA[2]));
                else
                    findViewById(currentId).setBackgroundColor(Color.TRANSPARENT);
                mToolTipsManager.findAndDismiss(findViewById(currentId));
            }
        }, 500);
    }

    /*
        This method is responsible for generating and showing the hint to the user for a particular control
         */
    public  void  showHintToast(){
        // Picks one of the expected control's onHint texts at random; Random.nextInt throws
        // IllegalArgumentException on an empty list, so a control that can reach a hint needs at
        // least one.
        Random random = new Random();
        int index = random.nextInt(simulatorStepsHashMap.get(simulatorCurrentStepId).getSimulatorStepControls().get(currentKey).getOnHint().size());
        Toast.makeText(this,
                simulatorStepsHashMap.get(simulatorCurrentStepId).getSimulatorStepControls().get(currentKey).getOnHint().get(index), Toast.LENGTH_LONG).show();
    }

    public boolean checkFieldsRequired(ViewGroup layout) {
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View nextChild = layout.getChildAt(i);
            if (nextChild instanceof ViewGroup) {
                // recursively call this method
                checkFieldsRequired((ViewGroup) nextChild);
            } else if (nextChild instanceof EditText) {
                // perform your check on the field
                EditText myEditText = (EditText) nextChild;
                if (myEditText.getText().toString().trim().equals("")) {
                    myEditText.setError("Required!");
                    return true;
                }
            }
        }
        return false;
    }

    // Method to get the RGBA color values for the particular RGBA color string; an empty string
    // gives all zeros, and an empty background colour leaves the control's own background.

    private int[] getRGBA(String rgbaString){
        // Index 3 holds the alpha part, but callers pass only the first three values to Color.rgb.
        int[] rgba = new int[4];
        if(rgbaString.equals(""))
            return rgba;
        // Drops a five-character prefix and the last character, so "rgba(255, 128, 0, 1)" becomes
        // "255, 128, 0, 1" and parses to 255, 128, 0, 1; each part must be a whole number or
        // Integer.parseInt throws NumberFormatException, and more than four parts overrun the
        // array.
        rgbaString = rgbaString.substring(5, rgbaString.length() - 1);
        rgbaString = rgbaString.trim();
        String[] components = rgbaString.split(",");
        int index = 0;
        for (String component : components) {
            rgba[index++] = Integer.parseInt(component.trim());
        }
        return rgba;
    }

    /**
     * The top of the stack is the step shown now. Pop it and redisplay the new top from its first
     * control; with one entry or none, leave the activity. Step 0 is shown without a push, so the
     * stack holds only steps reached by advancing.
     */
    @Override
    public void onBackPressed() {
        if(stepIdStack.size() > 1){
            stepIdStack.pop();
            SimulatorStep previousStep = Objects.requireNonNull(simulatorStepsHashMap.get(stepIdStack.peek()));
            // simulatorSteps holds the same objects as the map, so indexOf finds the step's
            // position in it and in the record.
            simulatorCurrentStepIndex = simulatorSteps.indexOf(previousStep);
            simulatorCurrentControlIndex = 0;
            // The previous step must have at least one control, or get(0) throws
            // IndexOutOfBoundsException.
            simulatorCurrentControlId = previousStep.getSimulatorStepControls().get(0).getSimulatorStepControlId();
            // displayStep redoes the label skip from the first control; attempt times and counts
            // already in the record are kept.
            displayStep(previousStep);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the player's decoders and other resources; the field is null when no video control
        // was shown.
        if(exoPlayer != null)
            exoPlayer.release();
        super.onDestroy();
    }

    /*
     * This method is for clearing all the previous controls from the layout
    */
    private void clearControls() {
        // Drops every control of the old step; the three fixed views are added back in this order,
        // so the screenshot sits lowest and controls added later lie above it.
        layout.removeAllViews();
        layout.addView(stepImageView);
        layout.addView(mProgressBar);
        layout.addView(fabHelp);
    }

    /**
     * Reached only from a last step; its button goes up to ClassRoomPinActivity with navigateUpTo,
     * which also finishes this activity.
     */
    private void showSuccess(String message) {
        SweetDialogs.sweetOk(this, getString(R.string.submitted),
                message, getString(R.string.ok), new SweetDialogs.SweetDialogListener() {
                    @Override
                    public void onSweetDialogReturned(int clickedButtonPosition) {
                        navigateUpTo(new Intent(QuestionSimulatorActivity.this, ClassRoomPinActivity.class));
                    }
                }, false);
    }
}
