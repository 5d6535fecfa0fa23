/*
 * Tests coach mode in four ways: the menu fragment's start button, the CoachModeActivity question
 * block, the CoachModeInteractorImpl level steps with no screen, and a full CoachTestActivity
 * block answered by taps. Each test loads the question source first. Statistics written through
 * Statistics.instance or StatisticsServiceImpl decide which questions a block picks and how a
 * result counts. Level changes are checked through PreferencesImpl.coachLevel and through the int
 * stored under CoachModeController.CURRENT_MODE_LEVEL. Messages are read from the latest
 * AlertDialog.
 */
package com.midenia.theorytest

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.midenia.carlite.R
import com.midenia.refactoring.data.preferences.legacy.PreferencesImpl
import com.midenia.refactoring.data.questions.QuestionsRepositoryImpl
import com.midenia.refactoring.data.questions.provider.legacy.LegacyJsonQuestionsProvider
import com.midenia.refactoring.data.statistics.StatisticsRepositoryImpl
import com.midenia.refactoring.presentation.main.coach.CoachFragment
import com.midenia.refactoring.utils.appModule
import com.midenia.theorytest.coachmode.AllQuestionsAnsweredCorrectlyException
import com.midenia.theorytest.coachmode.AllQuestionsAnsweredCorrectlyTwiceException
import com.midenia.theorytest.coachmode.CoachModeController
import com.midenia.theorytest.coachmode.CoachModeInteractorImpl
import com.midenia.theorytest.coachmode.CoachModeModel
import com.midenia.theorytest.coachmode.Level
import com.midenia.theorytest.questions.QuestionsSource
import com.midenia.theorytest.repository.CoachRepository
import com.midenia.theorytest.statistics.Statistics
import com.midenia.theorytest.statistics.StatisticsServiceImpl
import com.midenia.theorytest.ui.coachtest.CoachModeActivity
import com.midenia.theorytest.ui.coachtest.CoachTestActivity
import com.midenia.theorytest.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Coach mode from the menu and its levels. */
@RunWith(RobolectricTestRunner::class)
class CoachJobTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun loadQuestions() {
        QuestionsSource.instance(app).loadQuestionsCompletable().blockingAwait()
    }

    @Test
    fun menuScreenStartsCoachMode() {
        // HostActivity.show returns the host activity and the added fragment.
        val (host, fragment) = HostActivity.show(CoachFragment.newInstance())
        fragment.requireView().findViewById<View>(R.id.start_button).performClick()
        assertEquals(CoachModeActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    @Test
    fun coachBlockStartsWithTheWeakestQuestions() {
        val source = QuestionsSource.instance(app)
        // Takes the last question in the source and records it as wrong, so it ranks among the
        // weakest.
        val wrong = source.getQuestion(source.questions.size - 1)
        Statistics.instance(app).setQuestionsStat(wrong, -1)
        val coach = Robolectric.buildActivity(CoachModeActivity::class.java).setup().get()
        // A block of 30 takes the weakest questions first: the wrong one is in it.
        val block = (0 until coach.count).map { coach.getQuestion(it).identifier }
        assertEquals(30, block.size)
        assertTrue(wrong.identifier in block)

        val question = coach.getQuestion(0)
        val result = coach.getQuestionResult(0)
        // Reads the stat before answering, because the expected stat afterwards depends on it.
        val before = Statistics.instance(app).getQuestionResult(question.identifier)
        result.openAnswer = question.answers[0].text // typed, for a question that takes a value
        (0 until question.answers.size).filter { question.answers[result.getAnswerId(it)].isCorrect }.forEach { coach.clickAnswer(it) }
        assertEquals("Correct", coach.findViewById<TextView>(R.id.header_text).text.toString())
        // A correct answer adds one to a positive count and otherwise sets it to 1. For example, 2
        // becomes 3, while 0 or -1 becomes 1.
        assertEquals(if (before > 0) before + 1 else 1, Statistics.instance(app).getQuestionResult(question.identifier))
        coach.findViewById<View>(R.id.next_button).performClick()
        // Next moves the pager from page 0 to page 1.
        assertEquals(1, coach.findViewById<ViewPager>(R.id.pager).currentItem)
    }

    @Test
    fun levelRisesAtTheEndOfEachBlockAndStopsAtThird() {
        // Builds the statistics, questions and preferences objects by hand so the interactor runs
        // without an activity.
        val statistics = StatisticsServiceImpl(app)
        val questions = QuestionsRepositoryImpl(app, LegacyJsonQuestionsProvider(app), StatisticsRepositoryImpl(statistics), app.appModule().accessService)
        val preferences = PreferencesImpl(app)
        // Three blocks in a row: the first ends on SECOND and the next two end on THIRD, which
        // shows that the level stops rising at THIRD.
        val steps = listOf(Level.SECOND to AllQuestionsAnsweredCorrectlyException::class.java,
            Level.THIRD to AllQuestionsAnsweredCorrectlyTwiceException::class.java,
            Level.THIRD to AllQuestionsAnsweredCorrectlyTwiceException::class.java)
        for ((level, error) in steps) {
            // A new interactor for each block shares the same statistics and preferences, so the
            // level carries over from block to block.
            val interactor = CoachModeInteractorImpl(CoachRepository(questions, statistics, CoachModeModel()), statistics, preferences)
            val last = interactor.testModel.blockingGet().numberOfQuestions - 1
            // Moving to the second-to-last question and then one further lands on the last
            // position.
            assertEquals(last, interactor.moveToQuestion(last - 1).flatMap { interactor.moveToNextQuestion() }.blockingGet().currentQuestionModel.position)
            // Moving past the last question fails with the expected exception type instead of
            // emitting a model, and by then the level has been stored.
            interactor.moveToNextQuestion().test().assertError(error)
            assertEquals(level, preferences.coachLevel)
        }
    }

    @Test
    fun coachBlockMovesALevel() {
        val coach = Robolectric.buildActivity(CoachTestActivity::class.java).setup().get()
        // Lets posted work finish so the first page is ready before the taps.
        HostActivity.idle()
        // Next waits for an answer.
        coach.findViewById<View>(R.id.next_button).performClick()
        assertEquals(app.getString(R.string.CoachModeNextBeforeAnsweringMessage), latestMessage())
        // Each page gets one answer and one next, with idling after each so dialogs and page
        // changes settle.
        repeat(coach.findViewById<ViewPager>(R.id.pager).adapter!!.count) {
            coach.findViewById<View>(R.id.answer_button).performClick()
            HostActivity.idle()
            coach.findViewById<View>(R.id.next_button).performClick()
            HostActivity.idle()
        }
        // After the last page the first-cycle message is shown, and the level is stored as the
        // ordinal of SECOND.
        assertEquals(app.getString(R.string.CoachMessageAfterFirstCycle), latestMessage())
        assertEquals(Level.SECOND.ordinal, Utils.getIntFromPrefs(app, CoachModeController.CURRENT_MODE_LEVEL, 0))
        // Pressing the dialog's positive button ends the block and finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        HostActivity.idle()
        assertTrue(coach.isFinishing)
    }

    private fun latestMessage() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
}
