/*
 * Waits for a learner's rating to become available by polling the server once per second while the
 * screen is in front. onResume sends the first request. Each reply that is unsuccessful or reports
 * -1, and each failure not caused by cancellation, posts the check again through the handler after
 * 1000 ms. onPause sets a flag, removes pending posts and cancels the request in flight, so
 * polling stops until the next resume. When a value arrives, MyRatingActivity starts with it plus
 * every extra of the launching intent.
 */
package mkcl.os.ema.clicker.ui.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity

import mkcl.os.ema.clicker.R
import mkcl.os.ema.clicker.application.ProjectApplication
import mkcl.os.ema.clicker.rest.models.request.SubmitAnswerInputModel
import mkcl.os.ema.clicker.rest.models.response.LearnerDetailsModel
import mkcl.os.ema.clicker.ui.widgets.Animations
import mkcl.os.ema.clicker.ui.widgets.SweetDialogs

import retrofit2.Call
import retrofit2.Response

class SubmittedActivity : AppCompatActivity() {
    private lateinit var learnerDetails: LearnerDetailsModel

    /**
     * Created with the activity on the main thread, so posted checks run there as well.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_submitted)

        // Requires QuestionActivity.questionModel to hold at least one learner, because first()
        // throws on an empty list.
        learnerDetails = QuestionActivity.questionModel.learnerList.first()

        // Exit
        findViewById<android.widget.ImageView>(R.id.ivExit).setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                goBack()
            }
        })
    }

    /**
     * Set by onPause and cleared by onResume, so a check posted just before a pause returns
     * without sending anything.
     */
    private var isAppPaused: Boolean = false
    /**
     * Holds the latest request so onPause can cancel it; each check overwrites it.
     */
    private var ratingCall: Call<Float>? = null

    /**
     * onPause cancels the request in flight, so no reply acts or posts this while paused. The flag
     * also stops a post from starting a new request while paused.
     */
    val runnableCheckAllRatingSubmitted: Runnable = object : Runnable {
        override fun run() {
            if (isAppPaused) {
                return
            }

            checkAllRatingSubmitted()
        }
    }

    private fun checkAllRatingSubmitted() {

        var api = ProjectApplication.getRetrofitClient().getInterfaceObj()
        // Unlike SubmitRatingActivity, this takes the learner pin from learnerDetails rather than
        // from the intent, and fills the rating slot with -1.
        var request: Call<Float> =
                api.getLearnerRating(SubmitAnswerInputModel(learnerDetails.learnerPin, intent.getStringExtra("ClassRoomPin"), QuestionActivity.questionModel.questionDetails.questionId, -1))
        ratingCall = request

        request.enqueue(object : retrofit2.Callback<Float> {
            override fun onResponse(call: Call<Float>?, response: Response<Float>?) {
                // -1 means the rating is not available yet, so poll again
                if (response!!.isSuccessful && response.body() != -1f) {
                    // For example, a body of 4.0 opens MyRatingActivity with rating 4.0. This
                    // activity stays in the stack, and its onPause stops the polling.
                    var intent = Intent(this@SubmittedActivity, MyRatingActivity::class.java)
                    intent.putExtra("rating", response.body())
                    intent.putExtras(getIntent())

                    startActivity(intent)
                } else {
                    // Reached for a non-success status or a -1 body; for example, both a 500 reply
                    // and a pending rating retry one second later.
                    handler.postDelayed(runnableCheckAllRatingSubmitted, 1000)
                }
            }

            override fun onFailure(call: Call<Float>?, t: Throwable?) {
                // Network failures retry after 1000 ms with no limit; a request canceled by onPause
                // does not, as onResume polls again.
                if (call?.isCanceled != true) handler.postDelayed(runnableCheckAllRatingSubmitted, 1000)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        isAppPaused = false
        // Starts a fresh chain. onPause has already removed any posted check, and a canceled call
        // does not repost, so only one chain runs at a time.
        checkAllRatingSubmitted()
    }

    override fun onPause() {
        super.onPause()
        isAppPaused = true

        // Remove all scheduled runnables and cancel the request in flight
        handler.removeCallbacks(runnableCheckAllRatingSubmitted)
        ratingCall?.cancel()
    }

    override fun onBackPressed() {
        goBack()
    }

    private fun goBack() {
        SweetDialogs.sweetConfirm(this, getString(R.string.exit_q), getString(R.string.are_you_sure_you_want_to_exit_q), getString(R.string.exit), getString(R.string.no), object : SweetDialogs.SweetDialogListener {
            override fun onSweetDialogReturned(which: Int) {
                if (which == SweetDialogs.SWEET_YES) {
                    var intent = Intent(this@SubmittedActivity, LandingPageActivity::class.java)
                    intent.putExtras(getIntent())
                    navigateUpTo(intent)
                }
            }
        })
    }

    override fun finish() {
        super.finish()
        Animations.getInstance(this).overridePendingTransitionExit()
    }


    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        // Applies the enter transition to every start, including the one to MyRatingActivity.
        Animations.getInstance(this).overridePendingTransitionEnter()
    }

}
