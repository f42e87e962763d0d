/*
 * Shows the first learner of the shared question model, with their name highlighted in the title
 * and their photo loaded by Glide, and lets the user give them a star rating. Pressing submit
 * sends the rating as a peer rating, using the learner and classroom pins from the launching
 * intent. A progress dialog covers the call. Success returns to LandingPageActivity, while a
 * failed reply fills the error text. Exit and back both ask for confirmation before returning to
 * that same page, and the overridden finish and startActivity add transition animations to these
 * moves.
 */
package mkcl.os.ema.clicker.ui.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.RatingBar

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import mkcl.os.ema.clicker.R
import mkcl.os.ema.clicker.application.ProjectApplication
import mkcl.os.ema.clicker.rest.models.request.SubmitAnswerInputModel
import mkcl.os.ema.clicker.rest.models.response.LearnerDetailsModel
import mkcl.os.ema.clicker.ui.widgets.Animations
import mkcl.os.ema.clicker.ui.widgets.ProjectDialog
import mkcl.os.ema.clicker.ui.widgets.SweetDialogs
import mkcl.os.ema.clicker.utils.Network

import retrofit2.Call
import retrofit2.Response

class SubmitRatingActivity : AppCompatActivity() {
    /**
     * Taken from QuestionActivity.questionModel in onCreate, so that static model must hold at
     * least one learner before this activity starts, since first() throws on an empty list.
     */
    private lateinit var learnerDetails: LearnerDetailsModel
    /**
     * Created in onCreate, shown while a submit request is in flight, and dismissed by both
     * callbacks.
     */
    private lateinit var progressDialog: ProjectDialog.IProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_submit_rating)
        progressDialog = ProjectDialog.IProgressDialog(this)

        //Reset Rating
        findViewById<RatingBar>(R.id.ratingForLearner).rating = 0f

        // Set Learner Data
        learnerDetails = QuestionActivity.questionModel.learnerList.first()

        val learnerName: String = learnerDetails.learnerName

        setStatus(learnerName!!)

        // Set Image
        var options: RequestOptions = RequestOptions().placeholder(R.drawable.missing_content).error(R.drawable.missing_content)
        // The placeholder shows while the photo loads, and the same drawable replaces it if
        // loading fails.
        Glide.with(this).setDefaultRequestOptions(options)
                .asBitmap().load(learnerDetails.photoPath).into(findViewById<de.hdodenhof.circleimageview.CircleImageView>(R.id.ivLearnerProfile))

        findViewById<android.widget.Button>(R.id.btSubmit).setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                submitRating()
            }

        })

        // The screen starts with an empty error line, because an empty string clears the view.
        setErrorMessage("")

        // Exit
        findViewById<android.widget.ImageView>(R.id.ivExit).setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                goBack()
            }
        })
    }

    private fun setStatus(learnerName: String) {
        var statusText: String = getString(R.string.submit_your_rating_for_john, learnerName)
        var builder: SpannableStringBuilder =
                SpannableStringBuilder(statusText)
        // indexOf finds the first occurrence of the name, so if the formatted title were "Rate
        // Asha", the black span would cover indexes 5 to 9.
        var startIndex: Int = statusText.indexOf(learnerName)
        builder.setSpan(
                ForegroundColorSpan(Color.BLACK),
                startIndex,
                startIndex + learnerName.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        findViewById<android.widget.TextView>(R.id.tvPageTitle).setText(builder)
    }

    private fun submitRating() {

        // With no connection, nothing is sent and no dialog is shown.
        if (Network.checkNetworkConnection(this)) {

            var api = ProjectApplication.getRetrofitClient().getInterfaceObj()
            // toInt truncates the star value, so 3.5 stars is sent as 3 and 0.5 as 0. Both pins
            // come from the intent extras, and the question id comes from the shared question
            // model.
            var request: Call<Boolean> = api.submitPeerRating(SubmitAnswerInputModel(intent.getStringExtra("LearnerPin"), intent.getStringExtra("ClassRoomPin"), QuestionActivity.questionModel.questionDetails.questionId, findViewById<android.widget.RatingBar>(R.id.ratingForLearner).rating.toInt()))

            request.enqueue(object : retrofit2.Callback<Boolean> {
                override fun onResponse(call: Call<Boolean>?, response: Response<Boolean>?) {
                    // Retrofit callbacks run on the main thread, so the dialog shown after enqueue
                    // is already up when either callback dismisses it.
                    progressDialog.dismiss()
                    if (response!!.isSuccessful) {
                        var intent = Intent(this@SubmitRatingActivity, LandingPageActivity::class.java)
                        // Copies every extra of the launching intent, so the landing page receives
                        // the same pins; navigateUpTo then returns to that page and finishes this
                        // one.
                        intent.putExtras(getIntent())
                        navigateUpTo(intent)
                    } else {
                        // The server's error body text is shown as it is.
                        setErrorMessage(response.errorBody()!!.string())
                    }
                }

                override fun onFailure(call: Call<Boolean>?, t: Throwable?) {
                    progressDialog.dismiss()
                    // Any failure shows a generic message, and the user can press submit again.
                    setErrorMessage(getString(R.string.something_went_wrong))
                }

            })

            progressDialog.setMessage(getString(R.string.submitting_your_rating_ddd))
            progressDialog.show()
        }
    }

    /**
     * Both branches write the view, so an empty message clears any earlier error.
     */
    private fun setErrorMessage(errorMessage: String) {
        if (errorMessage.length > 0) {
            findViewById<android.widget.TextView>(R.id.tvErrorText).setText(errorMessage)
        } else {
            findViewById<android.widget.TextView>(R.id.tvErrorText).setText("")
        }
    }

    override fun onBackPressed() {
        goBack()
    }

    private fun goBack() {
        // Only the yes answer leaves; choosing no closes the dialog and keeps the rating screen.
        SweetDialogs.sweetConfirm(this, getString(R.string.exit_q), getString(R.string.are_you_sure_you_want_to_exit_q), getString(R.string.exit), getString(R.string.no), object : SweetDialogs.SweetDialogListener {
            override fun onSweetDialogReturned(which: Int) {
                if (which == SweetDialogs.SWEET_YES) {
                    var intent = Intent(this@SubmitRatingActivity, LandingPageActivity::class.java)
                    intent.putExtras(getIntent())
                    navigateUpTo(intent)
                }
            }
        })
    }

    override fun finish() {
        super.finish()
        // Applies the exit transition after every finish of this activity.
        Animations.getInstance(this).overridePendingTransitionExit()
    }

    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        Animations.getInstance(this).overridePendingTransitionEnter()
    }

}
