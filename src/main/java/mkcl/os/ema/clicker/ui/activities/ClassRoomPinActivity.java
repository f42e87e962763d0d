/*
 * Collects a four-digit classroom pin from a custom keypad and checks it with the server before
 * moving on. When the keypad reports a full code, validateInput checks its length and validatePin
 * sends it while a progress dialog shows. A true status calls saveDeviceInfo, which opens
 * LearnerCodeActivity whether that second request succeeds or fails. The pin reaches the next
 * screen as the "ClassRoomPin" extra. Both the back press and the result icon ask for confirmation
 * before finishing.
 */
package mkcl.os.ema.clicker.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import mkcl.os.ema.clicker.R;
import mkcl.os.ema.clicker.application.ProjectApplication;
import mkcl.os.ema.clicker.rest.models.request.ClassRoomPinModel;
import mkcl.os.ema.clicker.rest.models.response.ClassRoomPinResponseModel;
import mkcl.os.ema.clicker.ui.widgets.Animations;
import mkcl.os.ema.clicker.ui.widgets.KeyboardView;
import mkcl.os.ema.clicker.ui.widgets.ProjectDialog;
import mkcl.os.ema.clicker.ui.widgets.SweetDialogs;
import mkcl.os.ema.clicker.utils.Network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClassRoomPinActivity extends AppCompatActivity implements View.OnClickListener {

    private KeyboardView keyboardView;
    private ImageView ivResult;
    private ProjectDialog.IProgressDialog progressDialog;
    /**
     * Written only in onActivityResult, when a non-empty learner pin comes back.
     */
    private boolean isLearnerPinTaken = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_room_pin);
        initView();
        initListener();
    }

    private void initView() {
        progressDialog = new ProjectDialog.IProgressDialog(this);
        keyboardView = findViewById(R.id.keyboardClassroomPin);
        ivResult = findViewById(R.id.ivResult);
    }

    private void initListener() {
        keyboardView.setOnCodeCompleteListener(new KeyboardView.OnCodeCompleteListener() {
            @Override
            public void onCodeCompleted(String code) {
                // A code that fails the local check is cleared so it can be typed again; only a
                // well-formed pin reaches the network.
                if (validateInput())
                    validatePin();
                else
                    keyboardView.setCode("");
            }
        });

        ivResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Opens the pin validation screen for a result, marking the request as a validator only when
     * the pin is non-empty; the answer returns to onActivityResult under REQUEST_CODE.
     */
    private void getLearnerPin(String pin) {
        Intent intent = new Intent(this, PinValidationActivity.class);
        intent.putExtra(PinValidationActivity.INTENT_IS_VALIDATOR, !pin.isEmpty());
        intent.putExtra(PinValidationActivity.INTENT_PIN, pin);

        startActivityForResult(intent, PinValidationActivity.REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == PinValidationActivity.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                boolean isValidator = data.getBooleanExtra(PinValidationActivity.INTENT_IS_VALIDATOR, true);
                boolean isValid = data.getBooleanExtra(PinValidationActivity.INTENT_IS_VALID, false);
                String pin = data.getStringExtra(PinValidationActivity.INTENT_PIN);

                // The extras default to validator = true and valid = false. A missing
                // INTENT_IS_VALID therefore lets a non-empty pin through.
                if (!isValidator || !isValid) {
                    // A returned non-empty pin moves on to the learner code screen, and an empty
                    // one clears the keypad.
                    if (!pin.isEmpty()) {
                        isLearnerPinTaken = true;
                        goToNextPage();
                    } else {
                        keyboardView.setCode("");
                    }
                }
            }
        }
    }

    /**
     * Validate complete form input
     *
     * @return boolean
     */
    private boolean validateInput() {
        // When text is present, the second check overrides the first: an empty string fails with
        // the enter-pin message, "123" fails with the four-digit message, and "1234" passes and
        // clears the error. Length is measured on the untrimmed code, while emptiness uses the
        // trimmed one.
        boolean isValid = true;
        if (keyboardView.getCode().trim().isEmpty()) {
            isValid = false;
            keyboardView.setErrorMessage(getString(R.string.please_enter_classroom_pin));
        } else {
            keyboardView.clearError();
            isValid = true;
        }
        if (!keyboardView.getCode().trim().isEmpty())
            if (keyboardView.getCode().length() != 4) {
                isValid = false;
                keyboardView.setErrorMessage(getString(R.string.please_enter_4_digit_pin));
            } else {
                keyboardView.clearError();
                isValid = true;
            }
        return isValid;
    }

    private void goToNextPage() {
        // Checks again because this runs from network callbacks; if the keypad was cleared in the
        // meantime, navigation is skipped.
        if (validateInput()) {
            Intent intent = new Intent(ClassRoomPinActivity.this, LearnerCodeActivity.class);
                        intent.putExtra("ClassRoomPin",keyboardView.getCode());

            startActivity(intent);
            // Clearing after the launch means the keypad is empty when the user returns here.
            keyboardView.setCode("");
        }
    }

    private void validatePin() {
        // With no connection nothing visible happens: no request, no dialog and no error message.
        if (Network.checkNetworkConnection(this)) {
            // Retrofit on Android delivers callbacks on the main thread, so the dismiss inside a
            // callback runs after the show at the end of this block.
            ProjectApplication.getRetrofitClient().getInterfaceObj().classroompinvalidation(new ClassRoomPinModel(keyboardView.getCode())).enqueue(new Callback<ClassRoomPinResponseModel>() {
                @Override
                public void onResponse(Call<ClassRoomPinResponseModel> call, Response<ClassRoomPinResponseModel> response) {
                    progressDialog.dismiss();

                    try {
                        if (response.isSuccessful()) {
                            // isSuccessful accepts every 2xx code, so a 2xx other than 200 falls
                            // through to the generic message.
                            if (response.code() == 200) {
                                // A false status means the server rejected the pin, so the keypad
                                // is cleared and shows the re-enter message.
                                if (response.body().getStatus()) {
                                    saveDeviceInfo();

                                } else {
                                    keyboardView.setErrorMessage(getString(R.string.incorrect_classroom_pin_d_please_re_enter_d));
                                    keyboardView.setCode("");
                                }
                            } else {
                                keyboardView.setErrorMessage(getString(R.string.something_went_wrong));
                            }
                        } else {
                            // For a non-2xx response, the raw error body text is shown directly as
                            // the message.
                            String error = response.errorBody().string();
                            keyboardView.setErrorMessage(error);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        keyboardView.setErrorMessage(getString(R.string.something_went_wrong));
                    }
                }

                @Override
                public void onFailure(Call<ClassRoomPinResponseModel> call, Throwable t) {
                    keyboardView.setErrorMessage(getString(R.string.unable_to_connect_server));
                    keyboardView.setCode("");
                    progressDialog.dismiss();
                }
            });
            progressDialog.setMessage(getString(R.string.validating_classroom_pin));
            progressDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        // Only the yes button finishes the activity; any other choice leaves the screen open.
        SweetDialogs.sweetConfirm(this, getString(R.string.exit_q), getString(R.string.are_you_sure_you_want_to_exit_q), getString(R.string.exit), getString(R.string.no), new SweetDialogs.SweetDialogListener() {
            @Override
            public void onSweetDialogReturned(int which) {
                if (which == SweetDialogs.SWEET_YES) {
                    finish();
                }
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

    private void saveDeviceInfo() {
        // Shown again because the pin callback dismissed the dialog just before calling this
        // method.
        progressDialog.show();
        ProjectApplication.getRetrofitClient().getInterfaceObj().storelearnermobileinformation().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The result of the device-info request is ignored; both callbacks go on to the
                // next screen.
                goToNextPage();
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                goToNextPage();
            }
        });
    }
}
