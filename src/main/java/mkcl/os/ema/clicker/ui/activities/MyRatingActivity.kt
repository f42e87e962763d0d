/*
 * Shows the first learner's rating and asks the server for a fresh value every second while the
 * screen is in the foreground. onCreate reads the learner from QuestionActivity.questionModel and
 * takes the starting rating from the intent. onResume starts the poll, and each reply or failure
 * posts the next one through the handler. onPause stops the chain by setting the paused flag,
 * removing queued runnables and cancelling the request in flight. Both exit paths go up to
 * LandingPageActivity and pass along this screen's extras.
 */
package mkcl.os.ema.clicker.ui.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import java.util.Locale

import mkcl.os.ema.clicker.R
import mkcl.os.ema.clicker.application.ProjectApplication
import mkcl.os.ema.clicker.rest.models.request.SubmitAnswerInputModel
import mkcl.os.ema.clicker.rest.models.response.LearnerDetailsModel
import mkcl.os.ema.clicker.ui.widgets.Animations
import mkcl.os.ema.clicker.ui.widgets.SweetDialogs

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyRatingActivity : AppCompatActivity(){


    private var isAppPaused = false
    /**
     * Holds the most recently enqueued request so onPause can cancel it; each poll overwrites it.
     */
    private var ratingCall: Call<Float>? = null
    /**
     * Set in onCreate before onResume runs, so it is always ready when the first poll reads it.
     */
    private lateinit var learnerDetails:LearnerDetailsModel
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * delayed polls run on the main thread.
     */
    private val handler: Handler = Handler()

    /**
     * Checks the paused flag so a poll never restarts polling in the background; onPause also
     * cancels the request in flight, so its reply posts nothing.
     */
    val runnableCheckAllRatingSubmitted = object : Runnable {
        override fun run() {
            if (isAppPaused) {
                return;
            } else {
                checkAllRatingSubmitted()
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_rating)

        val questionModel=QuestionActivity.questionModel
        // first() throws if learnerList is empty, and only the first learner is ever shown or
        // polled.
        learnerDetails=questionModel.learnerList.first()
        findViewById<TextView>(R.id.tvLearnerStatusName).setText(String.format(getString(R.string.john_you_received_rating_from_your_friends),learnerDetails.learnerName))
        // Shows the "rating" extra, or 0 if it is absent, until a poll succeeds.
        findViewById<RatingBar>(R.id.ratingForLearner).rating=intent.getFloatExtra("rating",0f)
        findViewById<ImageView>(R.id.ivExit).setOnClickListener{
            goBack()
        }
        findViewById<Button>(R.id.btDoneExit).setOnClickListener{
            exitToLandingPage()
        }
    }

    private fun checkAllRatingSubmitted(){
        // Sends the learner pin, the ClassRoomPin extra, the current question id and -1, then
        // keeps the returned call for cancelling.
        ProjectApplication.getRetrofitClient().interfaceObj.getLearnerRating(
            SubmitAnswerInputModel(
                learnerDetails.learnerPin,
                intent.getStringExtra("ClassRoomPin"),
                QuestionActivity.questionModel.questionDetails.questionId,
                -1
            )).also { ratingCall = it }.enqueue(object : Callback<Float> {
            override fun onResponse(call: Call<Float>?, response: Response<Float>?) {
                // An error status or a body of -1 keeps the rating already on screen and tries
                // again in one second.
                if (!response!!.isSuccessful || response.body()==-1f) {
                    // repeat the same flow
                    handler.postDelayed(runnableCheckAllRatingSubmitted, 1000)
                } else {
                    // Polling continues after a rating arrives, so later ratings still update the
                    // screen.
                    findViewById<RatingBar>(R.id.ratingForLearner).rating=response.body()!!;
                    // The value is printed with one decimal in the device locale; for example,
                    // 3.46 shows as "3.5".
                    findViewById<TextView>(R.id.tvRating).text= String.format(Locale.getDefault(),"%.1f",response.body())
                    handler.postDelayed(runnableCheckAllRatingSubmitted, 1000)
                }
            }
            override fun onFailure(call: Call<Float>?, t: Throwable?) {
                // A request canceled by onPause posts nothing; onResume polls again.
                if (call?.isCanceled != true) handler.postDelayed(runnableCheckAllRatingSubmitted, 1000)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The flag must be cleared before polling; otherwise the runnables posted by this poll
        // would return without doing anything.
        isAppPaused=false
        // onResume also runs right after onCreate, so this starts the first poll as well.
        checkAllRatingSubmitted()
    }

    override fun onPause() {
        super.onPause()
        isAppPaused=true
        // Drops queued polls and cancels the request already sent.
        handler.removeCallbacks(runnableCheckAllRatingSubmitted)
        ratingCall?.cancel()
    }

    override fun onBackPressed() {
        goBack()
    }

    private fun goBack() {
        // Only the yes button leaves; any other answer keeps the screen and its polling.
        SweetDialogs.sweetConfirm(this,
            getString(R.string.exit_q), getString(R.string.are_you_sure_you_want_to_exit_q),
            getString(R.string.exit), getString(R.string.no))
        { which ->
            if (which == SweetDialogs.SWEET_YES) {
                exitToLandingPage()
            }
        }

    }

    private fun exitToLandingPage(){
        val landingIntent = Intent(this, LandingPageActivity::class.java)
        // Copies every extra of this screen's intent, such as ClassRoomPin, to the landing page.
        landingIntent.putExtras(intent)//set old parameters
        // navigateUpTo finishes this activity on its way to the landing page.
        navigateUpTo(landingIntent)
    }

    override fun finish() {
        super.finish()
        // Plays the exit transition after each finish call made on this activity.
        Animations.getInstance(this).overridePendingTransitionExit()
    }

    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        // Every start goes through here, so each new screen gets the enter transition.
        Animations.getInstance(this).overridePendingTransitionEnter()
    }
}
