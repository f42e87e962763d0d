/*
 * Runs an exam session one question at a time: onCreate decodes the session sent as JSON in the
 * "examData" extra, keeps only the supported question types, and builds one QuestionFragment per
 * remaining question in a pager the user cannot swipe. Callers move through the questions with
 * nextQuestion and hasNextQuestion, which share currentQuestionIndex and the filtered list.
 * onCreate must have set session before either is called.
 */
package mkcl.os.ema.clicker.ui.activities

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.widget.Toast

import com.google.gson.Gson

import mkcl.os.ema.clicker.R
import mkcl.os.ema.clicker.adapters.QuestionPagerAdapter
import mkcl.os.ema.clicker.config.ProjectConstants
import mkcl.os.ema.clicker.config.ProjectURLConfig
import mkcl.os.ema.clicker.offline.models.SessionModel
import mkcl.os.ema.clicker.rest.models.response.QuestionDetailsModel
import mkcl.os.ema.clicker.rest.models.response.QuestionModel
import mkcl.os.ema.clicker.ui.fragments.QuestionFragment
import mkcl.os.ema.clicker.ui.widgets.CustomViewPager

class QuestionProcessorActivity : AppCompatActivity() {
    /**
     * Position of the page shown in the pager; only nextQuestion changes it, starting from the
     * first question.
     */
    private var currentQuestionIndex: Int = 0
    private lateinit var session: SessionModel

    companion object {
        var instance: QuestionProcessorActivity? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question_processor)
        // Static handle to the most recently created instance, cleared when it is destroyed.
        instance = this@QuestionProcessorActivity

        val sessionJson = intent.getStringExtra("examData")
        session = Gson().fromJson<SessionModel>(sessionJson, SessionModel::class.java)

        val filteredList = ArrayList<QuestionDetailsModel>()

        // Filtering goes into a copy that is then written back into the same list, so every later
        // size check and page index counts supported questions only; for example, types A, X, B
        // with X unsupported become A, B at indices 0 and 1.
        for (item in session.examQuestionList) {
            if (ProjectConstants.SUPPORTED_QUESTION_TYPES.contains(item.questionType)) {
                filteredList.add(item)
            }
        }
        session.examQuestionList.clear()
        session.examQuestionList.addAll(filteredList)

        // Points the shared CDN_URL at the ERAImp folder under the session root as a file URL,
        // which affects every reader of that constant.
        ProjectURLConfig.CDN_URL = "file://" + session.sessionRootPath + "/ERAImp/"

        if (session.examQuestionList.isEmpty()) {
            Toast.makeText(this, getString(R.string.no_supported_questions_found_d), Toast.LENGTH_SHORT).show()
            finish()
        }

        val fragments = ArrayList<Fragment>()
        var questionIndex = 0
        for (element in session.examQuestionList) {
            val fragment = QuestionFragment()
            val bundle = Bundle()
            val questionModel = QuestionModel()
            questionModel.setQuestionDetails(element)
            bundle.putString("data", Gson().toJson(questionModel))
            // The counter advances once per fragment in list order, so "index" equals the page's
            // position in the pager.
            bundle.putInt("index", questionIndex++)
            fragment.arguments = bundle

            fragments.add(fragment)
        }

        findViewById<CustomViewPager>(R.id.viewPagerQuestions).adapter = QuestionPagerAdapter(supportFragmentManager, fragments)

        findViewById<CustomViewPager>(R.id.viewPagerQuestions).disableScroll(true)
        // A limit equal to the question count keeps every question's fragment created and retained
        // while the pager moves, instead of rebuilding pages.
        findViewById<CustomViewPager>(R.id.viewPagerQuestions).offscreenPageLimit = session.examQuestionList.size

    }

    override fun onDestroy() {
        if (instance === this) instance = null
        super.onDestroy()
    }

    fun nextQuestion() {
        // The index grows before the check, so with 3 questions the first two calls show pages 1
        // and 2 and the third call finishes the activity.
        currentQuestionIndex++
        if (currentQuestionIndex < session.examQuestionList.size) {
            findViewById<CustomViewPager>(R.id.viewPagerQuestions).setCurrentItem(currentQuestionIndex, true)
        } else {
            finish()
        }
    }

    /**
     * Checks against the filtered list; with 3 questions, index 1 gives true and index 2 gives
     * false.
     */
    fun hasNextQuestion(index: Int): Boolean {
        return index + 1 < session.examQuestionList.size
    }

}
