/*
 * Lets a learner point the app at a classroom server in one of three ways: typing an IP address,
 * picking one found by scanning the Wi-Fi subnet, or scanning an encrypted QR code. A typed or
 * picked address is checked with a TCP connect to port 4337. If that succeeds, the static BASE_IP
 * and BASE_URL in ProjectURLConfig are set and the classroom PIN screen opens. A QR result is
 * decrypted and parsed into a QRModel, which sets the same static URLs and then asks the server
 * over Retrofit whether the encoded question is published. Network probes run in AsyncTasks and
 * hand their results back to the UI thread.
 */
package mkcl.os.ema.clicker.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gnzlt.AndroidVisionQRReader.QRActivity;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

import mkcl.os.ema.clicker.R;
import mkcl.os.ema.clicker.adapters.IPAddressAdapter;
import mkcl.os.ema.clicker.application.ProjectApplication;
import mkcl.os.ema.clicker.config.ProjectConstants;
import mkcl.os.ema.clicker.config.ProjectURLConfig;
import mkcl.os.ema.clicker.rest.models.request.QRQuestionRequestModel;
import mkcl.os.ema.clicker.rest.models.response.IPAddressModel;
import mkcl.os.ema.clicker.rest.models.response.LearnerPinValidationResponseModel;
import mkcl.os.ema.clicker.rest.models.response.QRModel;
import mkcl.os.ema.clicker.rest.models.response.QuestionDetailsModel;
import mkcl.os.ema.clicker.rest.models.response.QuestionModel;
import mkcl.os.ema.clicker.ui.widgets.Animations;
import mkcl.os.ema.clicker.utils.ClickerDB;
import mkcl.os.ema.clicker.utils.EncryptionDecryption;
import mkcl.os.ema.clicker.utils.Network;
import mkcl.os.ema.clicker.utils.ProjectSharedPreference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One non-cancelable progress dialog is shared by the ping and the QR lookup. Each flow shows it
 * after starting its asynchronous work and dismisses it from the callback.
 */
public class TakeInputActivity extends AppCompatActivity implements View.OnClickListener, IPAddressAdapter.OnItemClickListener {

  /**
   * Request code that ties the QR scanner launch to its result in onActivityResult.
   */
  private final static int QR_REQUEST = 111;
  private final static int port = 4337;
  private TextView txtErrorMessage;
  private RecyclerView recyclerViewIPAddresses;
  private LinearLayout linAvLoadingView;
  private AppCompatImageView btnScan;
  private IPAddressAdapter ipAddressAdapter;
  private EditText textInputEditText;
  /**
   * Filled on the UI thread by the scan task and read by the adapter; recreated at the start of
   * each scan.
   */
  private ArrayList<IPAddressModel> serverAddresses;
  private ProgressDialog progressDialog;
  private ImageView ivScanQR;
  /**
   * Kept so a tapped result can cancel the running scan. It is set when a scan starts, which is
   * also when the adapter that reports item clicks is attached.
   */
  private ServerIPAddressesScanAsyncTask serverIPAddressesScanAsyncTask;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_take_input);
    // Views must be looked up before listeners are attached, since the listeners use fields such
    // as btnScan and ivScanQR.
    initViews();
    initListeners();
    getPermissions();
  }

  private void initListeners() {
    btnScan.setOnClickListener(this);
    findViewById(R.id.btn_submit).setOnClickListener(this);
    findViewById(R.id.ivScanQR).setOnClickListener(this);
    findViewById(R.id.ivOfflineSessions).setOnClickListener(this);
    findViewById(R.id.ivOfflineSessions).setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        // Long-pressing the offline sessions icon toggles the QR scan icon between shown and gone;
        // returning true consumes the press so no normal click follows.
        if (ivScanQR.getVisibility() == View.VISIBLE) {
          ivScanQR.setVisibility(View.GONE);
        } else ivScanQR.setVisibility(View.VISIBLE);
        return true;
      }
    });
    findViewById(R.id.ivOfflineSpeechWizard).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        startActivity(new Intent(TakeInputActivity.this, SpeechDemoActivity.class));
      }
    });

  }

  private void initViews() {
    recyclerViewIPAddresses = findViewById(R.id.serverIPRecyclerView);
    recyclerViewIPAddresses.setLayoutManager(new LinearLayoutManager(this));
    recyclerViewIPAddresses.setItemAnimator(new DefaultItemAnimator());
    linAvLoadingView = findViewById(R.id.linAvLoadingView);
    btnScan = findViewById(R.id.btnScan);
    textInputEditText = findViewById(R.id.edt_url);
    txtErrorMessage = findViewById(R.id.txtErrorMessage);
    txtErrorMessage.setVisibility(View.GONE);
    progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
    progressDialog.setCancelable(false);
    progressDialog.setCanceledOnTouchOutside(false);
    ivScanQR = findViewById(R.id.ivScanQR);
    languageSetting();
  }

  private void languageSetting() {
    // A one-element array so the anonymous listener can change it. The first selection event,
    // fired when the adapter and the saved selection are set below, only flips it to 1.
    final int[] mSpinnerInitialized = {0};//this prevents a profile change the first time and only changes on the next touch
    Spinner spinnerLanguage = findViewById(R.id.spinnerLanguage);
    ArrayAdapter languageAdapter = new ArrayAdapter(this, R.layout.item_simple_spinner, ProjectConstants.APP_LANGUAGE_NAMES);
    languageAdapter.setDropDownViewResource(R.layout.item_simple_spinner_dropdown);
    spinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        // A change is applied only after that first event and only when the index differs from the
        // stored one. It saves the index, reapplies the locale and recreates the activity so
        // strings reload.
        if (mSpinnerInitialized[0] != 0 && ProjectSharedPreference.getInstance(TakeInputActivity.this).fetchIntegerPreference("APP_LANGUAGE_SELECTED", 0) != i) {
          ProjectSharedPreference.getInstance(TakeInputActivity.this).saveIntegerPreference("APP_LANGUAGE_SELECTED", i);
          SplashScreenActivity.setLanguageSettings(TakeInputActivity.this);
          recreate();
        } else {
          mSpinnerInitialized[0] = 1;//this prevents a profile change the first time
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });
    spinnerLanguage.setPrompt(getString(R.string.change_language));
    spinnerLanguage.setAdapter(languageAdapter);
    // Restores the stored language index, defaulting to 0; this triggers the first onItemSelected
    // call.
    spinnerLanguage.setSelection(ProjectSharedPreference.getInstance(this).fetchIntegerPreference("APP_LANGUAGE_SELECTED", 0));
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btnScan:
        // Relaxes the UI thread's StrictMode policy to permit all operations before the scan
        // starts.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        if (Network.checkNetworkConnectionWifi(TakeInputActivity.this)) {
          // Restores a wrap-content height, since a previous scan may have fixed the list height
          // after four results.
          recyclerViewIPAddresses.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
          btnScan.setVisibility(View.GONE);
          linAvLoadingView.setVisibility(View.VISIBLE);
          serverIPAddressesScanAsyncTask = new ServerIPAddressesScanAsyncTask();
          serverIPAddressesScanAsyncTask.execute();
        }
        break;
      case R.id.btn_submit:
        if (Network.checkNetworkConnection(TakeInputActivity.this)) {
          if (verifyCredentials()) {
            // The ping runs in the background and calls back on the UI thread, so the lines after
            // this call run first: the error is hidden and the dialog shown before the callback
            // dismisses it.
            ping(textInputEditText.getText().toString(), new OnPingListener() {
              @Override
              public void pingCompleted(boolean connected) {
                if (connected) {
                  goToNextPage();
                } else {
                  txtErrorMessage.setVisibility(View.VISIBLE);
                  txtErrorMessage.setText(getString(R.string.unable_to_connect_era_server));
                }
                progressDialog.dismiss();
              }
            });
            txtErrorMessage.setVisibility(View.GONE);
            progressDialog.setMessage(getString(R.string.connect_to_era_server));
            progressDialog.show();
          }
        }
        break;
      case R.id.ivOfflineSessions:
        startActivity(new Intent(this, SessionListActivity.class));
        break;
      case R.id.ivScanQR:
        // Only launches the scanner when the Wi-Fi check passes.
        if (Network.checkNetworkConnectionWifi(TakeInputActivity.this)) {
          Intent i = new Intent(this, QRActivity.class);
          startActivityForResult(i, QR_REQUEST);
        }
        break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only a successful QR scan that returned data is handled; cancelled scans and other request
    // codes are ignored.
    if (requestCode == QR_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
      validateQRResponse(data);
    }
  }

  private void validateQRResponse(Intent data) {
    Log.d("DATA", "" + data);
    String xml = data.getStringExtra("EXTRA_QR_RESULT");
    Log.d("XML Data", "XML Data == " + xml);
    // A missing format extra defaults to 256, so it is treated like the one accepted format; any
    // other format is rejected as an invalid QR.
    int format = data.getIntExtra("EXTRA_FORMAT_RESULT", 256);
    if (format == 256) {
      try {
        // Decrypting, JSON parsing and the model getters all sit in one try, so any exception
        // among them ends in the invalid QR toast.
        String plainText = EncryptionDecryption.decrypt(xml);
        Log.d("EncryptionDecryption", "onCreate: PlainText: " + plainText);
        QRModel qrModel = new Gson().fromJson(plainText, QRModel.class);
        ProjectURLConfig.BASE_IP = qrModel.getIpAddress();
        ProjectURLConfig.BASE_URL = "http://" + ProjectURLConfig.BASE_IP + ":" + port + "/o/";
        Log.d("BASE_IP", ProjectURLConfig.BASE_IP);
        Log.d("BASE_IP", ProjectURLConfig.BASE_URL);
        checkQuestionPublished(qrModel.getServerURL(), qrModel.getLearnerId(), qrModel.getQuestionId());
      } catch (Exception ex) {
        ex.printStackTrace();
        Toast.makeText(this, getString(R.string.invalid_qr), Toast.LENGTH_SHORT).show();
      }
    } else {
      Toast.makeText(this, getString(R.string.invalid_qr), Toast.LENGTH_SHORT).show();
    }
  }

  private void checkQuestionPublished(String questionFetchUrl, String learnerPin, String questionId) {
    Log.d("questionFetchUrl", questionFetchUrl);
    Log.d("learnerPin", learnerPin);
    Log.d("questionId", questionId);
    if (!Network.checkNetworkConnection(TakeInputActivity.this))
      return;
    try {
      // The request goes to the full URL taken from the QR code, carrying the learner PIN and
      // question id. The call is queued, so the dialog shown at the end of this method is up
      // before either callback dismisses it.
      Call<LearnerPinValidationResponseModel> call = ProjectApplication.getRetrofitClient().getInterfaceObj().getcurrentquestionforqrcode(questionFetchUrl, new QRQuestionRequestModel(learnerPin, questionId));
      call.enqueue(new Callback<LearnerPinValidationResponseModel>() {
        @Override
        public void onResponse(Call<LearnerPinValidationResponseModel> call, Response<LearnerPinValidationResponseModel> response) {
          try {
            // isSuccessful covers all 2xx codes, but only 200 is processed; other 2xx codes show
            // the generic error. A 200 whose body status is false shows the server's own message.
            if (response.isSuccessful()) {
              if (response.code() == 200) {
                if (response.body().isStatus())
                  processQuestionResponse(response, learnerPin);
                else
                  showMessage(response.body().getMessage());
              } else {
                showMessage(getString(R.string.something_went_wrong));
              }
            } else {
              // For non-2xx responses the raw error body text is shown as the message.
              String error = response.errorBody().string();
              showMessage(error);
            }
          } catch (Exception ex) {
            // Any exception while reading the response falls back to the generic error; the dialog
            // is still dismissed below.
            ex.printStackTrace();
            showMessage(getString(R.string.something_went_wrong));
          }
          progressDialog.dismiss();
        }

        @Override
        public void onFailure(Call<LearnerPinValidationResponseModel> call, Throwable t) {
          t.printStackTrace();
          progressDialog.dismiss();
          showMessage(getString(R.string.unable_to_connect_server));
        }
      });
    } catch (Exception e) {
      // If building or queueing the call throws, the method returns before the dialog is shown, so
      // only the dismiss is needed here.
      e.printStackTrace();
      progressDialog.dismiss();
      showMessage(getString(R.string.something_went_wrong));
      return;
    }
    progressDialog.setMessage(getString(R.string.validating_your_pin));
    progressDialog.show();
  }

  private void getQuestion() {
    if (!Network.checkNetworkConnection(TakeInputActivity.this))
      return;
    try {
      Call<QuestionDetailsModel> call = ProjectApplication.getRetrofitClient().getInterfaceObj().getQuestionDetails();
      call.enqueue(new Callback<QuestionDetailsModel>() {
        @Override
        public void onResponse(Call<QuestionDetailsModel> call, Response<QuestionDetailsModel> response) {
          try {
            if (response.isSuccessful()) {
              if (response.code() == 200) {
                QuestionSimulatorActivity.questionDetailsModel = response.body();
                Intent intent = new Intent(TakeInputActivity.this, QuestionSimulatorActivity.class);
                intent.putExtras(TakeInputActivity.this.getIntent());
                intent.putExtra("QR_QUESTION", true);
                intent.putExtra("ClassRoomPin", "0000");
                startActivity(intent);
              } else {
                showMessage(getString(R.string.something_went_wrong));
              }
            } else {
              String error = response.errorBody().string();
              showMessage(error);
            }
          } catch (Exception ex) {
            ex.printStackTrace();
            showMessage(getString(R.string.something_went_wrong));
          }
          progressDialog.dismiss();
        }

        @Override
        public void onFailure(Call<QuestionDetailsModel> call, Throwable t) {
          t.printStackTrace();
          progressDialog.dismiss();
          showMessage(getString(R.string.unable_to_connect_server));
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      progressDialog.dismiss();
      showMessage(getString(R.string.something_went_wrong));
      return;
    }
    progressDialog.setMessage(getString(R.string.validating_your_pin));
    progressDialog.show();
  }

  private void processQuestionResponse(Response<LearnerPinValidationResponseModel> response, String learnerPin) {
    // A missing question model or an empty question id means nothing is published yet.
    if (response.body().getQuestionModel() == null
            || response.body().getQuestionModel().getQuestionDetails().getQuestionId().isEmpty())
      showMessage(getString(R.string.question_not_yet_published));
    else {
      // QR questions are stored under the fixed classroom PIN "0000", so an existing record for
      // this learner and question id means the question was already answered.
      if (!ClickerDB.getInstance(this).isExist("0000", learnerPin, response.body().getQuestionModel().getQuestionDetails().getQuestionId())) {
        // Strips every "Qr" from the type so QR questions route like normal ones, e.g.
        // "QrTextToSpeech" becomes "TextToSpeech".
        response.body().getQuestionModel().getQuestionDetails().setQuestionType(response.body().getQuestionModel().getQuestionDetails().getQuestionType().replace("Qr",""));
        // Text-to-speech and simulator questions go straight on. Any other type needs at least one
        // option; otherwise it is reported as not yet published.
        if (response.body().getQuestionModel().getQuestionDetails().getQuestionType().equals("TextToSpeech")) {
          goToNext(learnerPin, response.body().getMediaPathLink(), response.body().getQuestionModel());
        } else if (response.body().getQuestionModel().getQuestionDetails().getQuestionType().equals("QuestionSimulator")) {
          goToNext(learnerPin, response.body().getMediaPathLink(), response.body().getQuestionModel());
        } else if (response.body().getQuestionModel().getQuestionDetails().getOptionsList() != null
                && response.body().getQuestionModel().getQuestionDetails().getOptionsList().size() > 0)
          goToNext(learnerPin, response.body().getMediaPathLink(), response.body().getQuestionModel());
        else
          showMessage(getString(R.string.question_not_yet_published));
      } else {
        showMessage(getString(R.string.already_submitted_answer));
      }
    }
  }

  private void goToSimulatorQuestion(String learnerPin, String mediaPathLink, QuestionModel questionModel) {
    ProjectURLConfig.CDN_URL = "http://" + ProjectURLConfig.BASE_IP + ":" + port + mediaPathLink;
    QuestionSimulatorActivity.questionDetailsModel = questionModel.getQuestionDetails();
    Intent intent = new Intent(this, QuestionSimulatorActivity.class);
    intent.putExtras(getIntent());
    intent.putExtra("QR_QUESTION", true);
    intent.putExtra("ClassRoomPin", "0000");
    intent.putExtra("LearnerPin", learnerPin);
    startActivity(intent);
  }

  private void goToNext(String learnerPin, String mediaPathLink, QuestionModel questionModel) {
    Intent intent = new Intent();
    ProjectURLConfig.CDN_URL = "http://" + ProjectURLConfig.BASE_IP + ":" + port + mediaPathLink;
    // The question is passed through a static field on the target activity, which must be set
    // before startActivity.
    if (questionModel.getQuestionDetails().getQuestionType().equals("QuestionSimulator")) {
      QuestionSimulatorActivity.questionDetailsModel = questionModel.getQuestionDetails();
      intent = new Intent(this, QuestionSimulatorActivity.class);
    } else {
      QuestionActivity.questionModel = questionModel;
      intent = new Intent(this, QuestionActivity.class);
    }
    // Copies this activity's extras, then marks the question as coming from a QR code and adds the
    // fixed classroom PIN "0000" and the learner PIN.
    intent.putExtras(getIntent());
    intent.putExtra("QR_QUESTION", true);
    intent.putExtra("ClassRoomPin", "0000");
    intent.putExtra("LearnerPin", learnerPin);
    startActivity(intent);
  }

  private void showMessage(String message) {
    Log.d("TakeInputActivity", "showMessage: " + message);
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
  }

  private void goToNextPage() {
    // Uses the untrimmed field text; verifyCredentials has already matched it against the IP
    // pattern, so it holds no surrounding spaces.
    ProjectURLConfig.BASE_IP = textInputEditText.getText().toString();
    ProjectURLConfig.BASE_URL = "http://" + ProjectURLConfig.BASE_IP + ":" + port + "/o/";
    Log.d("URL", "BASE IP: " + ProjectURLConfig.BASE_IP);
    Log.d("URL", "BASE URL: " + ProjectURLConfig.BASE_URL);
    startActivity(new Intent(TakeInputActivity.this, ClassRoomPinActivity.class));
  }

  private boolean verifyCredentials() {
    boolean valid = true;
    removeAllError();
    // A blank or whitespace-only field gets the "enter address" message. Otherwise the untrimmed
    // text must match Patterns.IP_ADDRESS, so surrounding spaces fail validation.
    if (textInputEditText.getText().toString().trim().equals("")) {
      txtErrorMessage.setVisibility(View.VISIBLE);
      txtErrorMessage.setText(getString(R.string.enter_ip_address_of_classroom_era_server));
      valid = false;
    } else if (!android.util.Patterns.IP_ADDRESS
            .matcher(textInputEditText.getText().toString()).matches()) {
      txtErrorMessage.setVisibility(View.VISIBLE);
      txtErrorMessage.setText(getString(R.string.please_enter_appropriate_ip_address_of_classroom_era_server));
      valid = false;
    }
    return valid;
  }

  private void removeAllError() {
    txtErrorMessage.setVisibility(View.GONE);
  }

  @Override
  public void onItemClicked(int position) {
    // Picking a found server restores the scan button, fills the field and stops the scan.
    // cancel(true) makes onCancelled run instead of onPostExecute, and onCancelled re-enables the
    // field.
    btnScan.setVisibility(View.VISIBLE);
    linAvLoadingView.setVisibility(View.GONE);
    textInputEditText.setText(serverAddresses.get(position).getIPAddress());
    serverIPAddressesScanAsyncTask.cancel(true);
  }

  @Override
  public void finish() {
    super.finish();
    // Applies the exit transition after finishing.
    Animations.getInstance(this).overridePendingTransitionExit();
  }

  @Override
  public void startActivity(Intent intent) {
    super.startActivity(intent);
    // Every activity started from here, including the flows above, gets the enter transition.
    Animations.getInstance(this).overridePendingTransitionEnter();
  }

  private void hideKeyboard() {
    try {
      InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
      //Find the currently focused view, so we can grab the correct window token from it.
      View view = this.getCurrentFocus();
      //If no view currently has focus, create a new one, just so we can grab a window token from it
      if (view == null) {
        view = new View(this);
      }
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    } catch (Exception ex) {
      // Any failure to hide the keyboard is only logged.
      ex.printStackTrace();
    }
  }

  /**
   * Scans the device's Wi-Fi subnet, varying only the last octet, for hosts accepting connections
   * on port 4337, and adds each one to the list as it is found.
   */
  public class ServerIPAddressesScanAsyncTask extends AsyncTask<String, String, String> {
    @Override
    protected void onPreExecute() {
      // Each scan starts with a new list and adapter, so results from a previous scan are dropped.
      // The field is disabled and the keyboard hidden while scanning.
      serverAddresses = new ArrayList<>();
      ipAddressAdapter = new IPAddressAdapter(serverAddresses);
      recyclerViewIPAddresses.setAdapter(ipAddressAdapter);
      ipAddressAdapter.setOnItemClickListener(TakeInputActivity.this);
      super.onPreExecute();
      hideKeyboard();
      textInputEditText.setEnabled(false);
    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
      // Cancellation skips onPostExecute, so the field is re-enabled here.
      textInputEditText.setEnabled(true);
    }

    @Override
    protected String doInBackground(String... params) {
      try {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        String ip = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
        int lastDotIndex = ip.lastIndexOf(".");
        String subnetPrefix = ip.substring(0, lastDotIndex);

        for (int i = 0; i < 255; i++) {
          // Checked before each probe, so a cancel takes effect within about one probe's timeout.
          if (isCancelled())
            return null;
          try {
            String currentIP = subnetPrefix + "." + i;
            // A refused or timed-out connection throws and is only logged, so the loop moves on to
            // the next address. If every probe times out at 100 ms, a full scan takes about 25.5
            // seconds.
            checkHostIsRunning(currentIP);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

    private void checkHostIsRunning(String currentIP) throws IOException {
      Socket socket = new Socket();
      // connect throws when nothing answers within 100 ms, so the code below runs only for hosts
      // that accepted.
      socket.connect(new InetSocketAddress(currentIP, port), 100);
      socket.close();
      // The list and adapter belong to the UI thread, so the update is posted there.
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          serverAddresses.add(new IPAddressModel(currentIP));
          if (recyclerViewIPAddresses.getVisibility() == View.GONE) {
            recyclerViewIPAddresses.setVisibility(View.VISIBLE);
          }
          // When the fourth server arrives, the list height is fixed to the width_300 dimension,
          // so further results scroll inside it instead of growing the layout.
          if (serverAddresses.size() == 4) {
            recyclerViewIPAddresses.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.width_300)));
          }
          ipAddressAdapter.notifyDataSetChanged();
        }
      });
    }

    @Override
    protected void onPostExecute(String result) {
      textInputEditText.setEnabled(true);
      btnScan.setVisibility(View.VISIBLE);
      linAvLoadingView.setVisibility(View.GONE);
      ipAddressAdapter.notifyDataSetChanged();
      try {
        // Prefills the field with the first discovered address. With no results, get(0) throws,
        // the exception is logged and the field is left as it was.
        textInputEditText.setText(serverAddresses.get(0).getIPAddress().equals("") ? "" : serverAddresses.get(0).getIPAddress());
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      super.onPostExecute(result);
    }
  }

  private void ping(String ip, OnPingListener onPingListener) {
    // A 500 ms connect to port 4337 on the typed address decides whether it counts as reachable.
    new IPConnect(ip, 500, onPingListener).execute();
  }

  private void getPermissions() {
    // Ask only when no explanation is expected to be shown
    if (ContextCompat.checkSelfPermission(TakeInputActivity.this,
            android.Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED
            && !ActivityCompat.shouldShowRequestPermissionRationale(TakeInputActivity.this,
            android.Manifest.permission.READ_PHONE_STATE)) {
      ActivityCompat.requestPermissions(TakeInputActivity.this,
              new String[]{android.Manifest.permission.READ_PHONE_STATE},
              1122);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  /**
   * Callback for IPConnect, invoked on the UI thread with whether the connect succeeded.
   */
  interface OnPingListener {
    public void pingCompleted(boolean isSuccess);
  }


  /**
   * Makes a single TCP connect to the host on port 4337; the two-argument constructor uses a 100
   * ms timeout.
   */
  static class IPConnect extends AsyncTask<String, String, String> {

    private int timeout;
    private String host;
    private OnPingListener onPingListener;

    IPConnect(String host, OnPingListener onPingListener) {
      this.host = host;
      this.onPingListener = onPingListener;
      timeout = 100;
    }

    IPConnect(String host, int timeout, OnPingListener onPingListener) {
      this.host = host;
      this.onPingListener = onPingListener;
      this.timeout = timeout;
    }

    @Override
    protected String doInBackground(String... params) {
      try {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), timeout);
        socket.close();
        return null;
      } catch (Exception ex) {
        ex.printStackTrace();
        // The exception message becomes the result; a null result is what onPostExecute reports as
        // success.
        return ex.getMessage();
      }
    }

    @Override
    protected void onPostExecute(String error) {
      super.onPostExecute(error);
      // Runs on the UI thread, so the listener may update views directly.
      onPingListener.pingCompleted(error == null);
    }
  }


}
