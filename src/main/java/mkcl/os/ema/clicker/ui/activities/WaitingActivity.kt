/*
 * Shows which learner was chosen to answer the current question and polls the server about once a
 * second until that learner's answer is reported as submitted, then opens the rating screen. The
 * learner and question id come from the shared QuestionActivity.questionModel, and the classroom
 * pin comes from this activity's intent extra. onResume starts a poll. A true reply launches the
 * rating screen, and any other reply, unless its call was canceled, posts
 * runnableCheckAnswerIsSubmitted back on the handler. onPause sets isAppPaused, drops pending
 * posts and cancels the call in flight. Leaving through the exit icon or the back button goes
 * through a confirmation dialog.
 */
package mkcl.os.ema.clicker.ui.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import mkcl.os.ema.clicker.R
import mkcl.os.ema.clicker.application.ProjectApplication
import mkcl.os.ema.clicker.rest.models.request.SubmitAnswerInputModel
import mkcl.os.ema.clicker.rest.models.response.LearnerDetailsModel
import mkcl.os.ema.clicker.ui.widgets.Animations
import mkcl.os.ema.clicker.ui.widgets.SweetDialogs
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WaitingActivity : AppCompatActivity() {
    /**
     * Each access looks the view up again through findViewById, so nothing is cached.
     */
    private val ivLearnerProfile get() = findViewById<ImageView>(R.id.ivLearnerProfile)
    private val ivExit get() = findViewById<View>(R.id.ivExit)
    private val tvWaitingStatusText get() = findViewById<TextView>(R.id.tvWaitingStatusText)

    /**
     * Created on the main thread along with the activity, so the poll runnables it posts run on
     * the main thread.
     */
    private val handler = Handler()
    private var isAppPaused: Boolean = false
    /**
     * Holds the most recent poll request so that onPause can cancel it.
     */
    private var statusCall: Call<Boolean>? = null
    /**
     * Set in onCreate, which runs before onResume starts the first poll that reads it.
     */
    private lateinit var learnerDetails:LearnerDetailsModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_waiting)
        // first() throws if learnerList is empty, and only the first learner is watched.
        learnerDetails  = QuestionActivity.questionModel.learnerList.first()
        setStatus(learnerDetails.learnerName)

        val options = RequestOptions()
                .placeholder(R.drawable.missing_content)
                .error(R.drawable.missing_content)
        // The placeholder shows while loading, and the same image replaces a failed load.
        Glide.with(this).setDefaultRequestOptions(options).asBitmap().load(learnerDetails.photoPath)
                .into(ivLearnerProfile)

        ivExit.setOnClickListener {
            goBack()
        }
    }

    /**
     * onPause cancels the request in flight, so no reply posts this while paused; the flag also
     * stops a post from starting a new poll while paused.
     */
    val runnableCheckAnswerIsSubmitted = object : Runnable {
        override fun run() {
            if(isAppPaused)
                return
            checkAnswerIsSubmitted()
        }
    }




    /**
     * Builds a request from the learner pin, the classroom pin and the question id, stores the
     * call and enqueues it, and the callbacks decide whether polling continues.
     */
    private fun checkAnswerIsSubmitted() {
        ProjectApplication.getRetrofitClient().interfaceObj
                .isAnswerSubmittedByLearner(
                        SubmitAnswerInputModel(
                                learnerDetails.learnerPin,
                                intent.getStringExtra("ClassRoomPin"),
                                QuestionActivity.questionModel.questionDetails.questionId,
                                -1)
                ).also { statusCall = it }.enqueue(object : Callback<Boolean> {
                    override fun onFailure(call: Call<Boolean>?, t: Throwable?) {
                        // A request canceled by onPause posts nothing; onResume polls again.
                        if (call?.isCanceled != true) handler.postDelayed(runnableCheckAnswerIsSubmitted,1000)
                    }

                    override fun onResponse(call: Call<Boolean>?, response: Response<Boolean>?) {
                        // A successful reply with body true ends polling because no new post is
                        // made, and polling restarts only when onResume runs again.
                        if (response!!.isSuccessful && response.body()!!) {
                            val ratingIntent = Intent(this@WaitingActivity, SubmitRatingActivity::class.java)
                            // Copies all extras of this activity's intent, including ClassRoomPin,
                            // to the rating screen.
                            ratingIntent.putExtras(intent)
                            startActivity(ratingIntent)
                            return
                        }
                        // Failed status codes and false bodies both retry after 1000 ms.
                        handler.postDelayed(runnableCheckAnswerIsSubmitted,1000)
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        isAppPaused = false
        checkAnswerIsSubmitted()
    }

    override fun onPause() {
        super.onPause()
        isAppPaused = true
        // Removing the posts before cancelling leaves nothing that could start a poll while
        // paused.
        handler.removeCallbacks(runnableCheckAnswerIsSubmitted)
        statusCall?.cancel()
    }

    private fun setStatus(learnerName: String) {
        val statusText = getString(R.string.john_is_selected_for_giving_answer, learnerName)
        val spannableTextBuilder = SpannableStringBuilder(statusText)
        // Finds the first occurrence of the name, so a name of length 4 found at index 6 is
        // colored black over characters 6 to 9, since the end index 10 is exclusive.
        val start = statusText.indexOf(learnerName)

        spannableTextBuilder.setSpan(
                ForegroundColorSpan(Color.BLACK), start, start + learnerName.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        tvWaitingStatusText.text = spannableTextBuilder
    }

    override fun onBackPressed() {
        goBack()
    }


    /**
     * Finishes only when the user picks the confirm button, and the other choice leaves the screen
     * and its polling as they are.
     */
    private fun goBack() {
        SweetDialogs.sweetConfirm(
                this,
                getString(R.string.exit_q),
                getString(R.string.are_you_sure_you_want_to_exit_q),
                getString(R.string.exit), getString(R.string.no),
                object : SweetDialogs.SweetDialogListener {
                    override fun onSweetDialogReturned(which: Int) {
                        if (which == SweetDialogs.SWEET_YES) {
                            finish()
                        }
                    }

                })
    }

    /**
     * Applies the exit animation to every finish, including the one from goBack.
     */
    override fun finish() {
        super.finish()
        Animations.getInstance(this).overridePendingTransitionExit()
    }

    /**
     * Every launch gets the enter animation, including the rating screen opened from onResponse.
     */
    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        Animations.getInstance(this).overridePendingTransitionEnter()
    }
}
