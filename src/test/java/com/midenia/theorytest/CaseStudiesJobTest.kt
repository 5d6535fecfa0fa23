/*
 * Runs case studies end to end under Robolectric, loading the question source before each test. It
 * covers selecting a row on the CaseStudiesFragment list and starting, and answering a
 * CaseStudiesTest across a screen recreation through to the results screen. It also reads the
 * stars and lock on the list rows. HostActivity.show hands back the host and the fragment, and
 * rows are bound by laying the RecyclerView out by hand. Results are written to and read from
 * Statistics.instance, so the stars reflect whatever the test records before the list is built.
 */
package com.midenia.theorytest

import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.midenia.carlite.R
import com.midenia.refactoring.presentation.main.casestudies.CaseStudiesFragment
import com.midenia.refactoring.utils.appModule
import com.midenia.theorytest.casestudies.CaseStudies
import com.midenia.theorytest.casestudies.CaseStudiesTest
import com.midenia.theorytest.model.TestResult
import com.midenia.theorytest.questions.QuestionsSource
import com.midenia.theorytest.statistics.Statistics
import com.midenia.theorytest.ui.activities.CaseStudiesTestActivity
import com.midenia.theorytest.ui.activities.CaseStudyResultsActivity
import com.midenia.theorytest.ui.fragments.CaseStudiesTestFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Case studies from the list to the results, and the stars and locks of the list. */
@RunWith(RobolectricTestRunner::class)
class CaseStudiesJobTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use calls QuestionsSource.instance again rather than holding one
     * reference.
     */
    private val source get() = QuestionsSource.instance(app)

    @Before
    fun loadQuestions() {
        // blockingAwait holds each test until the questions have finished loading.
        source.loadQuestionsCompletable().blockingAwait()
    }

    @Test
    fun selectionStartsTheTest() {
        val (host, fragment) = HostActivity.show(CaseStudiesFragment.newInstance())
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.questions_list)
        // Layout alone at 1000 by 4000 binds the first rows as children, so getChildAt can reach
        // them.
        list.layout(0, 0, 1000, 4000)
        list.getChildAt(0).performClick()
        // A second tap before the list lays out again has no row position yet and is ignored.
        list.getChildAt(0).performClick()
        fragment.requireView().findViewById<View>(R.id.btn_start).performClick()
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(CaseStudiesTestActivity::class.java.name, intent.component!!.className)
        // The test carries only case study 0, once, despite the second tap.
        assertEquals(listOf(0), intent.getParcelableExtra<CaseStudiesTest>("caseStudyTest")!!.selectedCaseStudies)
    }

    @Test
    fun caseStudyTestToResults() {
        // The test the list screen starts for the first case study.
        val intent = Intent(app, CaseStudiesTestActivity::class.java)
            .putExtra("caseStudyTest", CaseStudiesTest(0, arrayListOf(0)) as Parcelable)
        val controller = Robolectric.buildActivity(CaseStudiesTestActivity::class.java, intent).setup()
        // Lets posted work finish so the header shows the first question.
        HostActivity.idle()
        var testScreen = controller.get()
        assertEquals("Case study 1 question 1", testScreen.findViewById<TextView>(R.id.header_text).text.toString())
        // Looked up by its tag to reach getQuestion, getQuestionResult and clickAnswer directly.
        val page = testScreen.supportFragmentManager.findFragmentByTag("caseStudiesFragmentTag") as CaseStudiesTestFragment
        val question = page.getQuestion(0)
        val result = page.getQuestionResult(0)
        // Taps the answer slots that show the correct answers.
        (0 until question.answers.size).filter { question.answers[result.getAnswerId(it)].isCorrect }.forEach { page.clickAnswer(it) }
        // A result of 1 is what a correctly answered question records here.
        assertEquals(1, result.result)
        // The screen turns before the finish: the results still get the answered test.
        testScreen = controller.recreate().get()
        HostActivity.idle()
        // Finish starts the results screen, with the answered test in the "test" extra.
        testScreen.findViewById<View>(R.id.finish_button).performClick()

        val resultsIntent = shadowOf(testScreen).nextStartedActivity
        val finished = resultsIntent.getParcelableExtra<CaseStudiesTest>("test")!!
        // One correct answer gives 20 percent, that is, one in five.
        assertEquals(20, TestResult(finished, 0).percentOfCorrectAnswers)
        // The results screen is set up before the statistics are read, after which the answered
        // question's stat is 1.
        Robolectric.buildActivity(CaseStudyResultsActivity::class.java, resultsIntent).setup()
        assertEquals(1, Statistics.instance(app).getQuestionResult(question.identifier))
    }

    @Test
    fun starsCountCorrectQuestionsWhicheverComesFirst() {
        val statistics = Statistics.instance(app)
        val questions = CaseStudies(app, app.appModule().accessService).getCaseStudyById(0).questions
        // Not attempted, then two correct (one twice in a row), then wrong: 2 stars.
        statistics.setQuestionsStat(source.getQuestion(questions[1].questionId), 1)
        statistics.setQuestionsStat(source.getQuestion(questions[2].questionId), 1)
        statistics.setQuestionsStat(source.getQuestion(questions[2].questionId), 1)
        statistics.setQuestionsStat(source.getQuestion(questions[3].questionId), -1)
        val row = listRows()[0]
        val filled = listOf(R.id.star_ic_1, R.id.star_ic_2, R.id.star_ic_3, R.id.star_ic_4, R.id.star_ic_5)
            .count { row.findViewById<ImageView>(it).imageAlpha != 51 }
        assertEquals(2, filled)
        // With results recorded, the not-attempted label is hidden.
        assertEquals(View.INVISIBLE, row.findViewById<View>(R.id.not_attempted_text).visibility)
        // The second case study shows its lock, and the next test relies on that lock too.
        assertEquals(View.VISIBLE, listRows()[1].findViewById<View>(R.id.lock).visibility)
    }

    @Test
    fun lockedCaseStudyOpensUpgradeAndStaysUnselected() {
        val (host, fragment) = HostActivity.show(CaseStudiesFragment.newInstance())
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.questions_list)
        list.layout(0, 0, 1000, 4000)
        // Tapping the locked second row asks the host for the upgrade screen, which host.calls
        // records.
        list.getChildAt(1).performClick()
        assertEquals(listOf("upgrade"), host.calls)
        // Start with no case study selected launches nothing.
        fragment.requireView().findViewById<View>(R.id.btn_start).performClick()
        assertEquals(null, shadowOf(host).nextStartedActivity)
    }

    /**
     * Shows a fresh fragment on each call, so the rows reflect statistics written before the call.
     * Only rows laid out within 4000 pixels are returned.
     */
    private fun listRows(): List<View> {
        val (_, fragment) = HostActivity.show(CaseStudiesFragment.newInstance())
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.questions_list)
        list.layout(0, 0, 1000, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }
}
