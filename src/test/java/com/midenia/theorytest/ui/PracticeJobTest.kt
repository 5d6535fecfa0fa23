/*
 * These end-to-end Robolectric tests start from MainActivity. They cover practising a topic
 * through to reviewing a question, finding the correct answer row on a scrolled list, practising
 * flagged questions, and searching with a result filter. setUp clears the static repositories in
 * Injection through reflection, so each case starts without the previous case's statistics. It
 * then loads the shipped questions, skips the intro and binds billing. The screens fill in
 * asynchronously, so the steps poll with waitFor or drain the looper with idle. The helpers launch
 * and finish build screens and pass on the intents they start, and topicRows lays out the topics
 * list to read its rows.
 */
package com.midenia.theorytest.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.midenia.carlite.AppRunner
import com.midenia.refactoring.DeepRiverApplication
import com.midenia.refactoring.presentation.main.activity.MainActivity
import com.midenia.refactoring.presentation.main.search.SearchFragment
import com.midenia.theorytest.Injection
import com.midenia.theorytest.R
import com.midenia.theorytest.model.Answer
import com.midenia.theorytest.model.Test
import com.midenia.theorytest.questions.QuestionsSource
import com.midenia.theorytest.statistics.Statistics
import com.midenia.theorytest.ui.activities.ResultQuestionActivity
import com.midenia.theorytest.ui.activities.ResultsActivity
import com.midenia.theorytest.ui.adapters.QuestionPageAdapter
import com.midenia.theorytest.ui.fragments.QuestionTestPageFragment
import com.midenia.theorytest.ui.practicetest.PracticeTestActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test as JTest
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import com.midenia.carlite.R as CarR

/**
 * The practice, flagged-topic and search jobs from the main screen (which opens Practice first),
 * on the shipped questions. The lite build unlocks the first two topics.
 */
@RunWith(RobolectricTestRunner::class)
class PracticeJobTest {
    private val app = RuntimeEnvironment.getApplication() as DeepRiverApplication

    @Before
    fun setUp() {
        // Each test is a new app process: Injection must not keep the last one's statistics.
        listOf("questionsRepository", "statisticsService", "statisticsRepository").forEach {
            // The fields are static, so set takes a null receiver, and each field is cleared to
            // null.
            Injection::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        QuestionsSource.instance(app).loadQuestionsCompletable().blockingAwait()
        // With the intro skipped, the main screen opens Practice straight away.
        app.appModule.introInteractor.skipIntro()
        AppRunner.bindBillingService()
    }

    @JTest
    fun practisesATopicFromTheTopicsListToTheReviewOfAQuestion() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Finds the topic row by its title. Its count line shows the topic's five questions.
        val attitude = topicRows(main).first { it.text(CarR.id.text) == "Attitude" }
        assertEquals("5 questions", attitude.text(CarR.id.number_of_questions))
        attitude.performClick()
        // The count after the slash is one higher in the flagged case, where the Flagged questions
        // row joins the list.
        waitFor { main.findViewById<TextView>(CarR.id.header_title).text.toString() == "Practice (1/14)" }
        main.findViewById<View>(CarR.id.btn_next).performClick()
        // all_number may be missing until the next step shows, hence the safe call.
        waitFor { main.findViewById<TextView>(CarR.id.all_number)?.text.toString() == " (5)" }
        main.findViewById<View>(CarR.id.start_button).performClick()
        // peekNextStartedActivity does not remove the intent, so nextStartedActivity can still
        // take it below.
        waitFor { shadowOf(main).peekNextStartedActivity() != null }

        val practice = launch(PracticeTestActivity::class.java, shadowOf(main).nextStartedActivity)
        val pages = practice.findViewById<ViewPager>(R.id.pager).adapter as QuestionPageAdapter
        // Picks every correct answer (the question may ask for two).
        val answers = (pages.getRegisteredFragment(0) as QuestionTestPageFragment).list
        (1..answers.adapter.count - 2).filter { (answers.adapter.getItem(it) as Answer).isCorrect }
                .forEach { answers.performItemClick(null, it, 0) }
        // After every correct answer is picked, the header ends in CORRECT.
        assertTrue(header(practice).endsWith("CORRECT"))
        practice.findViewById<View>(CarR.id.next_button).performClick()
        idle()
        practice.findViewById<View>(R.id.answer_button).performClick()
        // Opening the answer on question 2 without a pick shows it as not answered.
        assertEquals("QUESTION 2\nNOT ANSWERED", header(practice))

        val resultsScreen = Robolectric.buildActivity(ResultsActivity::class.java, finish(practice)).setup().also { idle() }
        val results = resultsScreen.get()
        // Two questions were shown, one right and one not answered, so the result is 50 %.
        assertEquals("50% correct", results.findViewById<TextView>(R.id.result_percent).text.toString())
        results.findViewById<View>(CarR.id.btn_wrong).performClick()
        val list = results.findViewById<ListView>(R.id.ResultListView)
        // count - 2 leaves out the list's first and last rows. With the wrong filter, one question
        // row remains.
        assertEquals(1, list.adapter.count - 2)
        // The only question row sits at position 1, and it opens ResultQuestionActivity.
        list.performItemClick(null, 1, 0)
        val review = launch(ResultQuestionActivity::class.java, shadowOf(results).nextStartedActivity)
        assertEquals("QUESTION 1\nNOT ANSWERED", header(review))

        // Turned on the wrong filter, the results list all the questions again.
        val turned = resultsScreen.recreate().get().also { idle() }
        turned.findViewById<View>(CarR.id.btn_all).performClick()
        val all = turned.findViewById<ListView>(R.id.ResultListView)
        all.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        all.layout(0, 0, 480, 4000)
        // Two question rows plus the list's two extra rows make four children once all are laid
        // out.
        assertEquals(4, all.childCount)
    }

    @JTest
    fun correctAnswerRowIsFoundOnAScrolledList() {
        val test = Test.createTest(app, com.midenia.theorytest.model.TestType.Practice, listOf("T01Q1"))
        val practice = launch(PracticeTestActivity::class.java, Intent(app, PracticeTestActivity::class.java).putExtra("test", test))
        val page = (practice.findViewById<ViewPager>(R.id.pager).adapter as QuestionPageAdapter).getRegisteredFragment(0) as QuestionTestPageFragment
        val answers = page.list
        // Positions 1 to count-2 hold the answers. The first correct one is the row the page must
        // find.
        val correct = (1..answers.adapter.count - 2).map { answers.adapter.getItem(it) as Answer }.first { it.isCorrect }
        fun layOut() {
            // Only about a row's height shows, so the question scrolls away for the answer.
            answers.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
            answers.layout(0, 0, 480, 100)
        }
        layOut()
        // The tutorial asks for the row, and asks again once the list has scrolled to it.
        page.correctAnswerView
        // Lays out again after the first request, so the scroll position takes effect.
        layOut()
        // A first visible position above 0 shows that the list scrolled.
        assertTrue(answers.firstVisiblePosition > 0)
        assertEquals(correct.text, page.correctAnswerView.findViewById<TextView>(R.id.answer_txt_1).text.toString())
    }

    @JTest
    fun flaggedQuestionsBecomeATopicThatAsksExactlyThem() {
        // The flag button applies to the page on screen, so only T02Q3, the first question, gets
        // flagged.
        val test = Test.createTest(app, com.midenia.theorytest.model.TestType.Practice, listOf("T02Q3", "T01Q2"))
        val practice = launch(PracticeTestActivity::class.java, Intent(app, PracticeTestActivity::class.java).putExtra("test", test))
        practice.findViewById<View>(R.id.flagged_button).performClick()
        // After the tap, the button text changes to Flagged.
        assertEquals("Flagged", practice.findViewById<TextView>(R.id.flagged_button).text.toString())

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With a flagged question stored, the Flagged questions row is the first topic row.
        val flagged = topicRows(main).first()
        assertEquals("Flagged questions", flagged.text(CarR.id.text))
        assertEquals("1 questions", flagged.text(CarR.id.number_of_questions))
        flagged.performClick()
        waitFor { main.findViewById<TextView>(CarR.id.header_title).text.toString() == "Practice (1/15)" }
        main.findViewById<View>(CarR.id.btn_next).performClick()
        waitFor { main.findViewById<TextView>(CarR.id.all_number)?.text.toString() == " (1)" }
        main.findViewById<View>(CarR.id.start_button).performClick()
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val started = shadowOf(main).nextStartedActivity.getParcelableExtra<Test>("test")!!
        // The started test asks exactly the one flagged question.
        assertEquals(listOf("T02Q3"), started.questionResults.map { QuestionsSource.instance(app).getQuestion(it.id).identifier })
    }

    @JTest
    fun searchesTheQuestionsWithAResultFilterAndOpensAReview() {
        // Stores T01Q1 as wrong and T01Q2 as right, which the wrong filter then uses.
        Statistics.instance(app).apply {
            setQuestionsStat(QuestionsSource.instance(app).getQuestion("T01Q1"), -1)
            setQuestionsStat(QuestionsSource.instance(app).getQuestion("T01Q2"), 1)
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Puts the search screen in MainActivity's content.
        main.replaceFragment(SearchFragment.newInstance())
        idle()
        val list = main.findViewById<ListView>(CarR.id.questions_list)
        main.findViewById<EditText>(CarR.id.search_field).setText("MOBILE")
        // The query "MOBILE" matches three questions.
        waitFor { list.adapter?.count == 3 }
        main.findViewById<View>(CarR.id.btn_wrong).performClick()
        // None of those three has a wrong result, so the wrong filter hides the list.
        waitFor { list.visibility == View.GONE }
        main.findViewById<EditText>(CarR.id.search_field).setText("")
        // Clearing the query keeps the wrong filter, and the list comes back with two rows, led by
        // the U-turn question.
        waitFor { list.visibility == View.VISIBLE && list.adapter.count == 2 }
        assertTrue((list.adapter.getItem(0) as com.midenia.theorytest.model.Question).text.startsWith("What should you do before making a U-turn"))

        // The first row opens its review in ResultQuestionActivity.
        list.performItemClick(null, 0, 0)
        val review = launch(ResultQuestionActivity::class.java, shadowOf(main).nextStartedActivity)
        assertEquals("What should you do before making a U-turn?",
                review.findViewById<TextView>(R.id.question_text).text.toString())
    }

    /**
     * Builds and sets up the activity from the intent, then idles so its posted work has run
     * before the test reads its views.
     */
    private fun <T : Activity> launch(type: Class<T>, intent: Intent): T =
            Robolectric.buildActivity(type, intent).setup().get().also { idle() }

    // Finishes the test from its finish button and returns the results screen's intent.
    private fun finish(practice: Activity): Intent {
        practice.findViewById<View>(R.id.finish_button).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idles so the results activity that the confirmation starts is recorded.
        idle()
        return shadowOf(practice).nextStartedActivity
    }

    private fun topicRows(main: Activity): List<View> {
        val list = main.findViewById<RecyclerView>(CarR.id.topics_list)
        // The adapter fills in asynchronously, so this waits for more than one item before laying
        // out.
        waitFor { (list.adapter?.itemCount ?: 0) > 1 }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        // Keeps only children that have a text view. Any row without one is left out.
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(CarR.id.text) != null }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun header(activity: Activity) = activity.findViewById<TextView>(CarR.id.header_text).text.toString()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * check throws IllegalStateException with "timed out" when AppRunner.waitFor returns false.
     */
    private fun waitFor(condition: () -> Boolean) = check(AppRunner.waitFor(condition)) { "timed out" }
}
