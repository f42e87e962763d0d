/*
 * Takes a four-digit learner pin, after a classroom pin, and asks the server to validate the pair
 * before opening the landing page. The local store is cleared when the screen is created. For the
 * "BSDM" client, the store must also accept the pair before any network call. Incoming extras,
 * including "ClassRoomPin", are copied onto the next screen's intent with the learner pin added. A
 * separate method, processQuestionResponse, sends a question response to QuestionActivity after
 * checking the store for an earlier answer.
 */
package mkcl.os.ema.clicker.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import mkcl.os.ema.clicker.R;
import mkcl.os.ema.clicker.application.ProjectApplication;
import mkcl.os.ema.clicker.config.ProjectURLConfig;
import mkcl.os.ema.clicker.rest.models.request.LearnerPinValidationInputModel;
import mkcl.os.ema.clicker.rest.models.response.LearnerPinValidationResponseModel;
import mkcl.os.ema.clicker.rest.models.response.QuestionModel;
import mkcl.os.ema.clicker.ui.widgets.Animations;
import mkcl.os.ema.clicker.ui.widgets.KeyboardView;
import mkcl.os.ema.clicker.ui.widgets.ProjectDialog;
import mkcl.os.ema.clicker.ui.widgets.SweetDialogs;
import mkcl.os.ema.clicker.utils.ClickerDB;
import mkcl.os.ema.clicker.utils.Network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LearnerCodeActivity extends AppCompatActivity implements View.OnClickListener {

    private KeyboardView mKeyboardLearnerPin;
    private ImageView ivResult;
    private ProjectDialog.IProgressDialog progressDialog;
    /**
     * Sent negated as text; nothing in this class sets it, so it stays false and every request
     * carries "true".
     */
    private boolean isLearnerEntryMade = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learner_code);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        progressDialog = new ProjectDialog.IProgressDialog(this);
        ivResult = findViewById(R.id.ivResult);
        mKeyboardLearnerPin = findViewById(R.id.keyboardLearnerPin);
    }

    private void initData() {
        // Runs once per creation, before the listeners are attached, so it always comes before any
        // pin entry.
        ClickerDB.getInstance(LearnerCodeActivity.this).dropPrevious();
    }

    private void initListener() {
        ivResult.setOnClickListener(this);
        mKeyboardLearnerPin.setOnCodeCompleteListener(new KeyboardView.OnCodeCompleteListener() {
            @Override
            public void onCodeCompleted(String code) {
                // validatePin does its own local check and clears the keypad when that check
                // fails.
                validatePin();
            }
        });
    }

    @Override
    public void onClick(View v) {
        goBack();
    }

    private boolean validateInput() {
        boolean isValid = true;
        // Same rules as the classroom screen: "" fails with the enter-pin message, "12" fails with
        // the four-digit message, and "5678" passes and clears the error.
        if (mKeyboardLearnerPin.getCode().trim().isEmpty()) {
            isValid = false;
            mKeyboardLearnerPin.setErrorMessage(getString(R.string.please_enter_learner_pin_d));
        } else {
            mKeyboardLearnerPin.clearError();
            isValid = true;
        }
        if (!mKeyboardLearnerPin.getCode().trim().isEmpty()) {
            if (mKeyboardLearnerPin.getCode().length() != 4) {
                isValid = false;
                mKeyboardLearnerPin.setErrorMessage(getString(R.string.please_enter_4_digit_pin));
            } else {
                mKeyboardLearnerPin.clearError();
                isValid = true;
            }
        }
        return isValid;
    }

    private void validatePin() {
        if (validateInput()) {
            // The store check runs only when ERA_CLIENT is "BSDM"; a false result blocks the
            // request and shows the one-learner-per-classroom message.
            if (ProjectApplication.ERA_CLIENT.equals("BSDM")) {
                if (!ClickerDB
                        .getInstance(this)
                        .isValidUser(getIntent().
                                getStringExtra("ClassRoomPin"), mKeyboardLearnerPin.getCode())) {
                    mKeyboardLearnerPin.setErrorMessage(getString(R.string.only_one_learner_is_allowed_for_the_classroom));
                    mKeyboardLearnerPin.setCode("");
                    return;
                }
            }

             // With no connection there is no request and no message, and the typed code stays in
             // the keypad.
             if (Network.checkNetworkConnection(this)) {
                try {
                    // The classroom pin is read from the extra set by the previous screen;
                    // getStringExtra returns null if that extra is absent.
                    ProjectApplication.getRetrofitClient().getInterfaceObj().learnerPinValidation(new LearnerPinValidationInputModel(mKeyboardLearnerPin.getCode(), getIntent().getStringExtra("ClassRoomPin"),""+!isLearnerEntryMade)).enqueue(new Callback<LearnerPinValidationResponseModel>() {
                        @Override
                        public void onResponse(Call<LearnerPinValidationResponseModel> call, Response<LearnerPinValidationResponseModel> response) {
                            try {
                                if (response.isSuccessful()) {
                                    if (response.code() == 200) {
                                        // A true status opens the landing page; a false one shows
                                        // the server's own message and clears the keypad.
                                        if (response.body().isStatus()) {
                                            goToLandingPage();
                                        } else {
                                            mKeyboardLearnerPin.setErrorMessage(response.body().getMessage());
                                            mKeyboardLearnerPin.setCode("");
                                        }
                                    } else {
                                        mKeyboardLearnerPin.setErrorMessage(getString(R.string.something_went_wrong));
                                    }
                                } else {
                                    // For a non-2xx response, the raw error body text is shown as
                                    // the message.
                                    String error = response.errorBody().string();
                                    mKeyboardLearnerPin.setErrorMessage(error);
                                }
                            } catch (Exception ex) {
                                mKeyboardLearnerPin.setErrorMessage(getString(R.string.something_went_wrong));
                                mKeyboardLearnerPin.setCode("");
                            }
                            // Runs after every branch above, including the caught exception, so
                            // the dialog is always dismissed on a response.
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onFailure(Call<LearnerPinValidationResponseModel> call, Throwable t) {
                            progressDialog.dismiss();
                            mKeyboardLearnerPin.setErrorMessage(getString(R.string.unable_to_connect_server));
                            mKeyboardLearnerPin.setCode("");
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    progressDialog.dismiss();
                    mKeyboardLearnerPin.setErrorMessage(getString(R.string.something_went_wrong));
                    mKeyboardLearnerPin.setCode("");
                    return;
                }
                 // Reached only after the request was enqueued.
                 progressDialog.setMessage(getString(R.string.validating_your_pin));
                progressDialog.show();

            }
        } else {
            mKeyboardLearnerPin.setCode("");
        }
    }

    /**
     * Shows a question only if the store has no answer recorded for this classroom pin, learner
     * pin and question id. A "TextToSpeech" question proceeds without options; any other type
     * needs a non-empty options list, or "Question not yet published." is shown instead.
     */
    private void processQuestionResponse(Response<LearnerPinValidationResponseModel> response) {
        if(!ClickerDB.getInstance(this)
                    .isExist(getIntent().getStringExtra("ClassRoomPin"),
                            mKeyboardLearnerPin.getCode(),
                            response.body().getQuestionModel().getQuestionDetails().getQuestionId()))
        {
            if(response.body().getQuestionModel().getQuestionDetails().getQuestionType().equals("TextToSpeech"))
                goToNext(response.body().getMediaPathLink(), response.body().getQuestionModel());
            else
            {
                if(response.body().getQuestionModel().getQuestionDetails().getOptionsList() != null
                        && response.body().getQuestionModel().getQuestionDetails().getOptionsList().size() > 0)
                    goToNext(response.body().getMediaPathLink(), response.body().getQuestionModel());
                else
                {
                    mKeyboardLearnerPin.setErrorMessage("Question not yet published.");
                    mKeyboardLearnerPin.setCode("");
                }
            }
        }
        else
        {
            mKeyboardLearnerPin.setErrorMessage("This learner has already submitted answer.");
            mKeyboardLearnerPin.setCode("");
        }
    }

    private void goToLandingPage() {
        Intent intent = new Intent(LearnerCodeActivity.this, LandingPageActivity.class);
        // putExtras(Intent) copies every incoming extra, so the classroom pin travels on, and the
        // learner pin is added under "LearnerPin".
        intent.putExtras(getIntent());
        intent.putExtra("LearnerPin", mKeyboardLearnerPin.getCode());
        startActivity(intent);
        mKeyboardLearnerPin.setCode("");
    }

    private void goToNext(String mediaPath, QuestionModel questionModel) {
        ProjectURLConfig.CDN_URL = "http://" + ProjectURLConfig.BASE_IP + ":" + ProjectURLConfig.PORT + mediaPath;
        // The question is handed over through a static field, which is set before the activity
        // starts so that QuestionActivity can read it.
        QuestionActivity.questionModel = questionModel;
        final Intent intent = new Intent(LearnerCodeActivity.this, QuestionActivity.class);
        intent.putExtras(getIntent());
        intent.putExtra("LearnerPin", mKeyboardLearnerPin.getCode());
        startActivity(intent);
        mKeyboardLearnerPin.setCode("");
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        // Only the yes button finishes the activity; any other choice keeps the screen open.
        SweetDialogs.sweetConfirm(this, getString(R.string.exit_q), getString(R.string.are_you_sure_you_want_to_exit_q), getString(R.string.exit), getString(R.string.no), new SweetDialogs.SweetDialogListener() {
            @Override
            public void onSweetDialogReturned(int which) {
                if (which == SweetDialogs.SWEET_YES)
                    finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        Animations.getInstance(this).overridePendingTransitionExit();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        Animations.getInstance(this).overridePendingTransitionEnter();
    }

}
