package com.midenia.theorytest.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.midenia.refactoring.DeepRiverApplication
import com.midenia.theorytest.R
import com.midenia.theorytest.model.Answer
import com.midenia.theorytest.model.Test
import com.midenia.theorytest.model.TestType
import com.midenia.theorytest.questions.QuestionsSource
import com.midenia.theorytest.statistics.Statistics
import com.midenia.theorytest.ui.activities.ResultQuestionActivity
import com.midenia.theorytest.ui.activities.ResultsActivity
import com.midenia.theorytest.ui.adapters.QuestionPageAdapter
import com.midenia.theorytest.ui.fragments.QuestionTestPageFragment
import com.midenia.theorytest.ui.practicetest.PracticeTestActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test as JTest
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import android.os.Looper

/**
 * A practice test from its first question to the results and the review of one question.
 */
@RunWith(RobolectricTestRunner::class)
class PracticeJobTest {
    private val app = RuntimeEnvironment.getApplication() as DeepRiverApplication

    @JTest
    fun answersFinishesAndReviewsAPracticeTest() {
        QuestionsSource.instance(app).loadQuestionsCompletable().blockingAwait()
        app.appModule.introInteractor.skipIntro()
        val test = Test.createTest(app, TestType.Practice, listOf("T01Q1", "T01Q2"))
        val practice = Robolectric.buildActivity(PracticeTestActivity::class.java,
                Intent(app, PracticeTestActivity::class.java).putExtra("test", test)).setup().get()
        idle()
        val pager = practice.findViewById<ViewPager>(R.id.pager)
        val pages = pager.adapter as QuestionPageAdapter

        (pages.getRegisteredFragment(0) as QuestionTestPageFragment).onCorrectAnswerClick()
        assertTrue(header(practice).contains("CORRECT"))

        practice.findViewById<android.view.View>(com.midenia.carlite.R.id.next_button).performClick()
        idle()
        val answers = (pages.getRegisteredFragment(1) as QuestionTestPageFragment).list
        val wrong = (0 until answers.adapter.count - 2).first { !(answers.adapter.getItem(it + 1) as Answer).isCorrect }
        answers.performItemClick(null, wrong + 1, 0)
        assertTrue(header(practice).contains("WRONG"))

        practice.findViewById<android.view.View>(R.id.finish_button).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val resultsIntent = shadowOf(practice).nextStartedActivity
        assertEquals(1, Statistics.instance(app).getQuestionResult("T01Q1"))
        assertEquals(-1, Statistics.instance(app).getQuestionResult("T01Q2"))

        val results = Robolectric.buildActivity(ResultsActivity::class.java, resultsIntent).setup().get()
        val list = results.findViewById<ListView>(R.id.ResultListView)
        assertEquals("50% correct", results.findViewById<TextView>(R.id.result_percent).text.toString())
        results.findViewById<android.view.View>(com.midenia.carlite.R.id.btn_wrong).performClick()
        assertEquals(1, list.adapter.count - 2)

        list.performItemClick(null, 1, 0)
        val review = Robolectric.buildActivity(ResultQuestionActivity::class.java,
                shadowOf(results).nextStartedActivity).setup().get()
        idle()
        assertEquals("QUESTION 1\nWRONG", header(review))
    }

    private fun header(activity: android.app.Activity) =
            activity.findViewById<TextView>(com.midenia.carlite.R.id.header_text).text.toString()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
