package mkcl.os.ema.clicker.ui.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import de.hdodenhof.circleimageview.CircleImageView

import mkcl.os.ema.clicker.R
import mkcl.os.ema.clicker.application.ProjectApplication
import mkcl.os.ema.clicker.config.ProjectURLConfig
import mkcl.os.ema.clicker.rest.models.request.LearnerPinValidationInputModel
import mkcl.os.ema.clicker.rest.models.request.SubmitAnswerInputModel
import mkcl.os.ema.clicker.rest.models.response.LearnerDetailsModel
import mkcl.os.ema.clicker.rest.models.response.LearnerPinValidationResponseModel
import mkcl.os.ema.clicker.rest.models.response.QuestionModel
import mkcl.os.ema.clicker.ui.widgets.Animations
import mkcl.os.ema.clicker.ui.widgets.ProjectDialog
import mkcl.os.ema.clicker.ui.widgets.SweetDialogs
import mkcl.os.ema.clicker.utils.ClickerDB
import mkcl.os.ema.clicker.utils.Network

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shows the learner's landing screen and validates the learner and classroom pins from the intent
 * extras. It then routes to the question screen, the waiting screen, or an error message.
 */
class LandingPageActivity : AppCompatActivity() {

    private lateinit var progressDialog: ProjectDialog.IProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_landing_page)
        // call initView method
        initView()
    }

    // method to initialize widgets
    private fun initView() {
        // Clears the error and learner fields before any request fills them.
        setErrorMessage("")
        findViewById<TextView>(R.id.tvLearnerName).setText("")
        findViewById<TextView>(R.id.tvLearnerId).setText("")
        // Created here before the click listeners, because their handlers use this lateinit
        // dialog.
        progressDialog = ProjectDialog.IProgressDialog(this)
        //add click-listener to staring button
        findViewById<Button>(R.id.btStart).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                //call start question method
                startQuestionAnswering()
            }
        })
        //add click-listener to exiting imageView
        findViewById<ImageView>(R.id.ivExit).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                //call goBack method
                goBack()
            }
        })
        fetchLearnerDetails()
    }

    //method to fetch Active Learner details
    private fun fetchLearnerDetails() {
        if (Network.checkNetworkConnection(this)) {
            try {
                //create Retrofit Client obj
                val retrofitClient= ProjectApplication.getRetrofitClient()
                retrofitClient.interfaceObj.getActiveLearnerFromLearnerPin(
                    LearnerPinValidationInputModel(
                        intent.getStringExtra("LearnerPin"),
                        intent.getStringExtra("ClassRoomPin"),
                        "false")
                ).enqueue(object: Callback<LearnerDetailsModel>{
                    //run if response retrieval got failed
                    override fun onFailure(call: Call<LearnerDetailsModel>?, t: Throwable?) {
                        //dismiss progress dialog
                        progressDialog.dismiss()
                        //show unable to connect server error
                        setErrorMessage(getString(R.string.unable_to_connect_server))
                    }
                    //run if response retrieval succeeds
                    override fun onResponse(call: Call<LearnerDetailsModel>?, response: Response<LearnerDetailsModel>?) {
                        try {
                            if (response!=null){
                                //if response is successful
                                if (response.isSuccessful){
                                    when (response.code()) {
                                        200 -> {// HTTP status code
                                            //retrieve learner details received in response
                                            val learnerDetails= response.body()
                                            //populate the learner details
                                            findViewById<TextView>(R.id.tvLearnerName).text= learnerDetails.learnerName
                                            findViewById<TextView>(R.id.tvLearnerId).
                                                text= String.format(getString(R.string.id_inp),learnerDetails.learnerId)
                                            // create requestOption with placeholder and error image
                                            val options = RequestOptions()
                                                .placeholder(R.drawable.missing_content)
                                                .error(R.drawable.missing_content)
                                            //download bitmap form URL using Glide library and
                                            //set it on Circular Image View
                                            Glide.with(this@LandingPageActivity)
                                                .setDefaultRequestOptions(options)
                                                .asBitmap()
                                                .load(learnerDetails.photoPath)
                                                .into(findViewById<CircleImageView>(R.id.ivLearnerProfile))

                                        }
                                        else -> {
                                            setErrorMessage(getString(R.string.something_went_wrong))
                                        }
                                    }
                                } else {
                                    //response is not successful
                                    //show error from response body
                                    val errorResponse= response.errorBody()!!.string()
                                    setErrorMessage(errorResponse)
                                }
                            } else {
                                //if response is null
                                throw NullPointerException()
                            }
                        } catch (e: Exception){
                            setErrorMessage(getString(R.string.something_went_wrong))
                        }
                        //dismiss progress dialog
                        progressDialog.dismiss()
                    }

                })
            } catch (e: Exception){
                //print stack trace
                e.printStackTrace()
                //dismiss progress dialog
                progressDialog.dismiss()
                //show something went wrong error
                setErrorMessage(getString(R.string.something_went_wrong))
            }
        }
    }

    // method to start question answering
    private fun startQuestionAnswering() {
        // request if network connection is established
        if (Network.checkNetworkConnection(this)) {
            try {
                //create Retrofit Client obj
                val retrofitClient= ProjectApplication.getRetrofitClient()
                // Nothing happens without a network connection: no dialog and no message. Retrofit
                // delivers this callback on the main thread after this method returns. So the
                // dialog is always shown below before the callback can dismiss it.
                retrofitClient.interfaceObj.learnerPinValidation(
                    LearnerPinValidationInputModel(
                        intent.getStringExtra("LearnerPin"),
                        intent.getStringExtra("ClassRoomPin"),
                        "false")
                ).enqueue(object: Callback<LearnerPinValidationResponseModel>{
                    //run if response retrieval got failed
                    override fun onFailure(call: Call<LearnerPinValidationResponseModel>, t: Throwable) {
                        //dismiss progress dialog
                        progressDialog.dismiss()
                        //show unable to connect server error
                        setErrorMessage(getString(R.string.unable_to_connect_server))
                    }
                    //run if response retrieval succeeds
                    override fun onResponse(call: Call<LearnerPinValidationResponseModel>, response: Response<LearnerPinValidationResponseModel>) {
                        // All failures inside, including null bodies and a null errorBody, land in
                        // the catch. The dialog is then dismissed exactly once at the end.
                        try {
                            //if response is successful
                            if (response.isSuccessful){
                                when (response.code()) {
                                    // isSuccessful also accepts other 2xx codes. Any of those
                                    // besides 200 gets the generic error.
                                    200 -> {// HTTP status code
                                        //check if status property in response is true
                                        if (response.body().isStatus) {
                                            // A missing questionModel or an empty questionId is
                                            // reported as "not yet published". A null
                                            // questionDetails throws instead, and the catch shows
                                            // the generic error.
                                            if (response.body().questionModel!=null
                                                && response.body().questionModel.questionDetails.questionId.isNotEmpty()){
                                                //process questionModel in response
                                                processQuestionResponse(response)
                                            } else {
                                                //no question is published yet
                                                setErrorMessage(getString(R.string.question_not_yet_published))
                                            }
                                        } else {
                                            //if status property in response is false
                                            //then show error messege received in response body
                                            setErrorMessage(response.body().message)
                                        }
                                    }
                                    else -> {
                                        setErrorMessage(getString(R.string.something_went_wrong))
                                    }
                                }
                            } else {
                                //response is not successful
                                //show error from response body
                                val errorResponse= response.errorBody()!!.string()
                                // The raw text of the error body is shown as is, with no parsing.
                                setErrorMessage(errorResponse)
                            }
                        } catch (e: Exception){
                            setErrorMessage(getString(R.string.something_went_wrong))
                        }
                        //dismiss progress dialog
                        progressDialog.dismiss()
                    }

                })
            } catch (e: Exception){
                //print stack trace
                e.printStackTrace()
                //dismiss progress dialog
                progressDialog.dismiss()
                //show something went wrong error
                setErrorMessage(getString(R.string.something_went_wrong))
                return
            }
            //display fetching question message on progress dialog
            progressDialog.setMessage(getString(R.string.fetching_question_ddd))
            //show progress dialog
            progressDialog.show()
        }
    }

    //method to show error mesage
    private fun setErrorMessage(error: String) {
        // An empty string clears the error text, which initView relies on at start-up.
        if (error.isNotEmpty()){
            //display error on view
            findViewById<TextView>(R.id.tvErrorText).text= error
        } else {
            //clear error message
            findViewById<TextView>(R.id.tvErrorText).text= ""
        }
    }

    //method to process questionModel embedded in response received from matching learner pin
    private fun processQuestionResponse(response: Response<LearnerPinValidationResponseModel>) {
        //retrieve questionModel from response
        val questionModel= response.body().questionModel
        // The local duplicate-answer check runs only for non-game questions. Game questions skip
        // it and always proceed.
        if (!questionModel.isGame){
            //if question is not a game question
            //then assure that learner has not submitted answer for this question
            if (ClickerDB.getInstance(this).isExist(intent.getStringExtra("ClassRoomPin"),
                    intent.getStringExtra("LearnerPin"),response.body().questionModel.questionDetails.questionId)){
                //if answer is already submitted by learner
                setErrorMessage(getString(R.string.this_learner_has_already_submitted_answer_d))
                // Stops a learner whose answer is already stored locally from opening the same
                // question again.
                return
            }
        }
        //from questionModel retrieve question details
        val questionDetails= response.body().questionModel.questionDetails
        // Text-to-speech questions open without an options list. Every other type needs at least
        // one option, or it counts as not yet published.
        if (questionDetails.questionType == "TextToSpeech") {
            //if Question Type is Text-to-speech
            goToNext(response.body()!!.mediaPathLink, response.body().questionModel)
        } else {
            //if Question Type is not Text-to-speech
            if (questionDetails.optionsList!=null &&
                response.body().questionModel.questionDetails.optionsList.size>0){
                //if question contains option list
                goToNext(response.body()!!.mediaPathLink, response.body().questionModel)
            } else {
                //if question contains no option list
                //then show no-question error
                setErrorMessage(getString(R.string.question_not_yet_published))
            }
        }
    }

    //method to open next question
    private fun goToNext(mediaPath: String, questionModel: QuestionModel) {
        // reset CDN URL Path
        ProjectURLConfig.CDN_URL = "http://" + ProjectURLConfig.BASE_IP + ":" + ProjectURLConfig.PORT + mediaPath
        // The question is passed to QuestionActivity through this shared property rather than the
        // intent. It is set even on the paths below that return without opening QuestionActivity.
        QuestionActivity.questionModel= questionModel
        // In a one-at-a-time game, only learners in learnerList may answer. An index of -1 means
        // this learner's pin is not in the list.
        if (questionModel.isGame && questionModel.gameType == "ONEATATIME"){
            val index= questionModel.learnerList.indexOfFirst { it.learnerPin== intent.getStringExtra("LearnerPin") }
            if (index== -1){
                //check if system is set to take  rating
                if (!questionModel.isRatingRequired){
                    //show which learner is selected for giving answer
                    setErrorMessage(getString(R.string.john_is_selected_for_giving_answer,
                        QuestionActivity.questionModel.learnerList.first().learnerName))
                    // The learner stays on this screen, which shows who was picked to answer.
                    return
                } else {
                    //retrieve previous submission status
                    checkLearnerSubmissionStatus("rating", object: OnCompleteListener{
                        override fun onComplete(alreadyDone: Boolean) {
                            if (!alreadyDone) {
                                val intent = Intent(this@LandingPageActivity, WaitingActivity::class.java)
                                // getIntent() is needed because the local intent shadows the
                                // activity's intent. Copying the extras carries LearnerPin and
                                // ClassRoomPin to the next screen.
                                intent.putExtras(getIntent())
                                startActivity(intent)
                            } else {
                                setErrorMessage(getString(R.string.you_have_already_submitted_the_rating_d))
                                return
                            }
                        }
                    })
                    // Prevents the QuestionActivity launch below while the rating check is
                    // pending.
                    return
                }
            }
        }
        //open question activity
        val intent = Intent(this@LandingPageActivity, QuestionActivity::class.java)
        // Copies this activity's extras so the question screen receives the same LearnerPin and
        // ClassRoomPin.
        intent.putExtras(getIntent())
        startActivity(intent)
    }

    //check if learner has already submitted for the given mode
    private fun checkLearnerSubmissionStatus(mode: String, onCompleteListener: OnCompleteListener) {
        if (Network.checkNetworkConnection(this)) {
            //create Retrofit Client obj
            val retrofitClient= ProjectApplication.getRetrofitClient()
            // Without a network connection the listener is never called, and the rating screen
            // does not open.
            retrofitClient.interfaceObj.checkLearnerSubmissionStatus(SubmitAnswerInputModel(
                intent.getStringExtra("LearnerPin"),intent.getStringExtra("ClassRoomPin"),mode
            )
            ).enqueue(object: Callback<Boolean>{
                //run if response retrieval got failed
                override fun onFailure(call: Call<Boolean>?, t: Throwable?) {
                    //dismiss progress dialog
                    progressDialog.dismiss()
                    //show unable to connect server error
                    setErrorMessage(getString(R.string.unable_to_connect_server))
                }
                //run if response retrieval succeeds
                override fun onResponse(call: Call<Boolean>?, response: Response<Boolean>?) {
                    if (response!=null){
                        //if response is successful
                        if (response.isSuccessful){
                            // The listener is called only for a successful response, after the
                            // dialog closes. The Boolean body is passed through as alreadyDone.
                            progressDialog.dismiss()
                            onCompleteListener.onComplete(response.body())
                        } else {
                            progressDialog.dismiss()
                            setErrorMessage(getString(R.string.something_went_wrong))
                        }
                    } else {
                        //if response is null
                        throw NullPointerException()
                    }
                }
            })
            // This runs after enqueue, which is safe because the callback cannot run before this
            // method returns on the main thread.
            progressDialog.setMessage(getString(R.string.fetching_question_ddd))
            progressDialog.show()
        }
    }

    /**
     * The back key goes through the same exit confirmation as the exit icon, instead of closing at
     * once.
     */
    override fun onBackPressed() {
        goBack()
    }

    //method to exit activity after confirmation
    private fun goBack() {
        //display alert dialog with Exit or No option for exiting Activity
        SweetDialogs.sweetConfirm(this,
            getString(R.string.exit_q),
            getString(R.string.are_you_sure_you_want_to_exit_q),
            getString(R.string.exit),
            getString(R.string.no),
            object : SweetDialogs.SweetDialogListener{
                //run on Dialog return decision
                override fun onSweetDialogReturned(which: Int) {
                    // Only SWEET_YES, the Exit button according to the dialog's own labels,
                    // closes the activity. Any other value leaves it open.
                    if (which== SweetDialogs.SWEET_YES){
                        //if clicked on Exit button
                        //then finish the activity
                        finish()
                    }
                }

            })
    }

    /**
     * The transition call must come right after super.finish() for Android to apply it to this
     * exit.
     */
    override fun finish() {
        super.finish()
        //call overridePendingTransitionExit method
        Animations.getInstance(this).overridePendingTransitionExit()
    }

    /**
     * Every start from this activity gets the enter transition. It must follow
     * super.startActivity() to take effect.
     */
    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        //call overridePendingTransitionEnter method
        Animations.getInstance(this).overridePendingTransitionEnter()
    }

    /**
     * Callback for checkLearnerSubmissionStatus. alreadyDone is the server's answer for the given
     * mode.
     */
    interface OnCompleteListener {
        fun onComplete(alreadyDone: Boolean)
    }

}
