/*
 * These Robolectric tests cover the mock test. The flow runs from MockFragment in HostActivity,
 * through MockTestActivity, to ResultsActivity. They also check the rules under it: how
 * Mock.create splits questions by topic, the pass marks in TestResult and MockTestResult, the
 * timer, the plots and the help dialog. The cases share state through the QuestionsSource
 * singleton, Statistics.instance and the preferences written with Utils. Cases that need stored
 * results therefore write those preferences before the fragment is shown. Before each case the
 * questions are loaded and the timer property is set, so the cases that advance the looper clock
 * see the mock timer react.
 */
package com.midenia.theorytest

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.midenia.carlite.R
import com.midenia.refactoring.data.config.ConfigImpl
import com.midenia.refactoring.presentation.main.mock.MockFragment
import com.midenia.refactoring.utils.appModule
import com.midenia.theorytest.mock.Mock
import com.midenia.theorytest.mock.MockTestResult
import com.midenia.theorytest.model.Test
import com.midenia.theorytest.model.TestResult
import com.midenia.theorytest.model.TestType
import com.midenia.theorytest.questions.QuestionsSource
import com.midenia.theorytest.statistics.Statistics
import com.midenia.theorytest.ui.activities.MockTestActivity
import com.midenia.theorytest.ui.activities.ResultsActivity
import com.midenia.theorytest.ui.dialogs.HelpDialogFragment
import com.midenia.theorytest.ui.views.MockPlotView
import com.midenia.theorytest.utils.Utils
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test as Case
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers

/** The mock test from the menu screen to a stored, plotted result, the rules under it, and help. */
@RunWith(RobolectricTestRunner::class)
class MockJobTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so each use calls QuestionsSource.instance(app) again rather than holding
     * one reference.
     */
    private val source get() = QuestionsSource.instance(app)

    @Before
    fun loadQuestions() {
        // The property is set before any MockTestActivity is built, so it is already in place when
        // that activity creates its timer. The time-up case and the paused-timer case both rely on
        // it.
        System.setProperty("robolectric.useRealCountDownTimer", "true")
        // blockingAwait waits until loading ends, so Mock.create and getQuestion in the cases see
        // the full question set.
        source.loadQuestionsCompletable().blockingAwait()
    }

    @Case
    fun mockFromStartToStoredPlottedResult() {
        val (host, fragment) = HostActivity.show(MockFragment.newInstance())
        val explanation = fragment.requireView().findViewById<TextView>(R.id.mock_explanation)
        assertTrue(explanation.text.contains("50 questions"))

        fragment.requireView().findViewById<View>(R.id.start_button).performClick()
        // nextStartedActivity takes the intent the start button launched. Its "test" extra carries
        // the 50 question results.
        val intent = shadowOf(host).nextStartedActivity
        val test = intent.getParcelableExtra<Test>("test")!!
        assertEquals(50, test.questionResults.size)

        // The mock screen is built from that same intent, so it runs exactly the test the fragment
        // created.
        val mock = Robolectric.buildActivity(MockTestActivity::class.java, intent).setup().get()
        mock.findViewById<View>(R.id.finish_button).performClick()
        // Finishing asks for confirmation first. clickPositive confirms it and idles, so the
        // results activity gets started.
        clickPositive()
        val results = shadowOf(mock).nextStartedActivity
        assertEquals(ResultsActivity::class.java.name, results.component!!.className)
        // Nothing was answered, so the one stored mock entry holds 0 at index 1. The seeded
        // entries in later cases fill that slot with 80, 90 and 70.
        assertEquals(0, Statistics.instance(app).mockStatistics.single()[1])

        // A fresh MockFragment rebuilds the screen now that a result is stored. It then shows
        // plots instead of the explanation.
        host.supportFragmentManager.beginTransaction().replace(android.R.id.content, MockFragment.newInstance()).commitNow()
        HostActivity.idle()
        val plots = host.supportFragmentManager.fragments.single().requireView()
        assertEquals(View.GONE, plots.findViewById<View>(R.id.mock_explanation).visibility)
        val byTopic = plots.findViewById<MockPlotView>(R.id.plot_bar)
        assertEquals(View.VISIBLE, byTopic.visibility)
        // A positive plotHeight shows that the by-topic plot has rows to draw.
        assertTrue(byTopic.plotHeight > 0)

        val resultScreen = Robolectric.buildActivity(ResultsActivity::class.java, results).setup().get()
        assertEquals("Failed", resultScreen.findViewById<TextView>(R.id.result).text.toString())
    }

    @Case
    fun questionCountsPerTopicByLargestRemainder() {
        // Three equal weights share 5. Each gets 1.67, which floors to 1, 1, 1 and a sum of 3. The
        // 2 units left go to the largest remainders, and since all three remainders tie, they go
        // to the first two: 2, 2, 1.
        assertEquals(listOf(2.0, 2.0, 1.0), Mock.largestRemainderMethod(doubleArrayOf(1.0, 1.0, 1.0), 5).toList())
        val test = Mock.create(app, ConfigImpl, app.appModule().accessService)
        val perTopic = IntArray(source.numberOfTopics)
        // Counts the drawn questions per topic, using each question's topicId.
        test.questionResults.forEach { perTopic[source.getQuestion(it.id).topicId]++ }
        // 14 topics of 5 questions share 50: 3.57 each, the 8 units left go to the first topics.
        assertEquals(List(8) { 4 } + List(6) { 3 }, perTopic.toList())
        // Fifty distinct ids means no question was drawn twice.
        assertEquals(50, test.questionResults.map { it.id }.toSet().size)
        // 3,420,000 ms is 57 minutes for the 50 questions.
        assertEquals(3420000L, test.timeUntilFinished)
    }

    @Case
    fun lockedTopicsRepeatTheirQuestions() {
        val access = app.appModule().accessService
        // These are the topics that this build's access service reports as unavailable.
        val locked = (0 until source.numberOfTopics).filter { !access.isTopicAvailable(it) }
        assertTrue(locked.isNotEmpty())
        // Collects the drawn ids that belong to locked topics, as a set, so their order does not
        // matter.
        fun lockedIds(test: Test) = test.questionResults.map { it.id }.filter { source.getQuestion(it).topicId in locked }.toSet()
        // Two separate draws give the same locked-topic questions, so those topics do not vary
        // from one mock to the next.
        assertEquals(lockedIds(Mock.create(app, ConfigImpl, access)), lockedIds(Mock.create(app, ConfigImpl, access)))
    }

    @Case
    fun passMarkAndMinimumPerTopic() {
        val ids = (0 until 50).toList()
        // Builds a mock test over question ids 0 to 49 and marks each one 1 or -1 by the
        // predicate.
        fun answered(correct: (Int) -> Boolean) = Test.create(app, TestType.Mock, ids).apply {
            questionResults.forEach { it.result = if (correct(it.id)) 1 else -1 }
        }
        // 86 is the pass mark in percent. This pair shows that the mark is inclusive: exactly 86 %
        // passes and 84 % fails.
        assertTrue(TestResult(answered { it >= 7 }, 86).isPassed)      // 43 of 50 = 86 %
        assertFalse(TestResult(answered { it >= 8 }, 86).isPassed)     // 42 of 50 = 84 %

        // Topic 0 (questions 0-4) all wrong: 90 % overall, but topic 0 is under its minimum.
        val result = MockTestResult(IntArray(source.numberOfTopics) { 50 }, answered { it >= 5 }, 86)
        // The first argument gives every topic a minimum of 50. With 45 of 50 right, the test is
        // at 90 %, which is above the overall mark.
        assertEquals(90, result.percentOfCorrectAnswers)
        assertFalse(result.isPassed)
        // Topic 0 scores 0 %, under its minimum of 50, so its flag is false and it fails the whole
        // test. Topic 1 scores 100 % and passes.
        assertFalse(result.topicResults[0])
        assertEquals(0, result.topicPercents[0])
        assertTrue(result.topicResults[1])
    }

    @Case
    fun timeUpOpensTheResults() {
        // With only 1000 ms left, the timer ends inside the 2 s idleFor below.
        val test = Mock.create(app, ConfigImpl, app.appModule().accessService).apply { timeUntilFinished = 1000 }
        // The cast picks the Parcelable overload of putExtra.
        val intent = Intent(app, MockTestActivity::class.java).putExtra("test", test as android.os.Parcelable)
        val mock = Robolectric.buildActivity(MockTestActivity::class.java, intent).setup().get()
        // No results screen opens before the clock moves.
        assertTrue(shadowOf(mock).nextStartedActivity == null)
        // Moves the looper clock forward by 2 s, which runs the timer past its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // When time runs out, a dialog with the TimeIsFinished text appears rather than the
        // results opening at once. Confirming the dialog opens them and stores one mock entry.
        assertEquals(app.getString(R.string.TimeIsFinished), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        clickPositive()
        assertEquals(ResultsActivity::class.java.name, shadowOf(mock).nextStartedActivity.component!!.className)
        assertEquals(1, Statistics.instance(app).mockStatistics.size)
    }

    @Case
    fun pausedTimerStaysPausedWhenTheScreenComesBack() {
        val test = Mock.create(app, ConfigImpl, app.appModule().accessService)
        val intent = Intent(app, MockTestActivity::class.java).putExtra("test", test as android.os.Parcelable)
        val controller = Robolectric.buildActivity(MockTestActivity::class.java, intent).setup()
        val mock = controller.get()
        // Tapping the timer pauses it, which shows resume_container.
        mock.findViewById<View>(R.id.timer_container).performClick()
        // A full trip to the background and back, as when the user leaves the app and returns.
        controller.pause().stop().restart().start().resume()
        assertEquals(View.VISIBLE, mock.findViewById<View>(R.id.resume_container).visibility)
        val shown = mock.findViewById<TextView>(R.id.timer_text).text.toString()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // After 3 s of looper time the text has not changed, so coming back did not restart the
        // paused timer.
        assertEquals(shown, mock.findViewById<TextView>(R.id.timer_text).text.toString())
    }

    @Case
    fun switchingPlotsLeavesNoLayoutListenerBehind() {
        // Seeds one stored result and one finish time, so the fragment shows its plots and the
        // plot buttons.
        Utils.setArrayListPref(app, "mockStatistics", arrayListOf(intArrayOf(0, 80)))
        Utils.setArrayListToPrefs(app, "mockItemsTime", listOf(1L))
        val (_, fragment) = HostActivity.show(MockFragment.newInstance())
        val view = fragment.requireView()
        fun layoutListeners(): Int {
            // Idles for 100 ms before counting, so layout work that is still pending can run
            // first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Reads the observer's private listener list through reflection and asks it for its
            // size. That size is the number of global layout listeners registered now.
            val listeners = ReflectionHelpers.getField<Any>(view.viewTreeObserver, "mOnGlobalLayoutListeners")
            return ReflectionHelpers.callInstanceMethod(listeners, "size")
        }
        val before = layoutListeners()
        view.findViewById<View>(R.id.btn_by_topic).performClick()
        view.findViewById<View>(R.id.btn_overall).performClick()
        // An equal count shows that each switch removes the layout listener it added.
        assertEquals(before, layoutListeners())
    }

    @Case
    fun overallPlotHasARowPerStoredResult() {
        // Results stored before the finish times were kept still get a row ("Prior to update").
        Utils.setArrayListPref(app, "mockStatistics", arrayListOf(intArrayOf(0, 80), intArrayOf(0, 90), intArrayOf(0, 70)))
        // Three results and only one finish time, so two of the rows come from results that have
        // no time.
        Utils.setArrayListToPrefs(app, "mockItemsTime", listOf(1L))
        val (_, fragment) = HostActivity.show(MockFragment.newInstance())
        val overall = fragment.requireView().findViewById<MockPlotView>(R.id.plot)
        val text = app.resources.getDimensionPixelSize(R.dimen.mock_bar_plot_text_size)
        // The height is rows × 2.5 × text size, plus the top padding. For example, with a 10 px
        // text size and 20 px of padding, 3 × 2.5 × 10 = 75, which gives 95.
        assertEquals((3 * 2.5f * text).toInt() + app.resources.getDimensionPixelSize(R.dimen.mock_plot_top_padding), overall.plotHeight)
    }

    @Case
    fun helpShowsTheScreensFullPages() {
        // The controller is kept so the host can be taken through a lifecycle cycle later.
        val controller = Robolectric.buildActivity(HostActivity::class.java).setup()
        val fragment = MockFragment.newInstance()
        controller.get().supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
        HostActivity.idle()
        // The action button opens a HelpDialogFragment in the child fragment manager, under the
        // tag "dialog".
        fragment.requireView().findViewById<View>(R.id.action_button).performClick()
        HostActivity.idle()
        val help = fragment.childFragmentManager.findFragmentByTag("dialog") as HelpDialogFragment
        // This build's theory type is Trial, so the full pages show even with topics locked.
        val pages = app.resources.getStringArray(R.array.MockHelp)
        // The pager has one page per MockHelp string.
        assertEquals(pages.size, help.requireView().findViewById<ViewPager>(R.id.view_pager).adapter!!.count)
        assertEquals("Mock test", help.requireView().findViewById<TextView>(R.id.title).text.toString())
        assertEquals(View.GONE, help.requireView().findViewById<View>(R.id.dots).visibility)
        val page = help.childFragmentManager.fragments.first()
        // Each page receives its text through the TEXT argument.
        assertEquals(pages[0], page.requireArguments().getString(HelpDialogFragment.TEXT))
        // Back from another app, the open page still shows its text.
        controller.pause().stop().restart().start().resume()
        HostActivity.idle()
        // The page's web view is the first child of its container.
        val web = page.requireView().findViewById<FrameLayout>(R.id.web_view_container).getChildAt(0) as WebView
        // The WebView was not destroyed by the background-and-back cycle.
        assertFalse(shadowOf(web).wasDestroyCalled())
    }

    /**
     * Confirms the latest alert dialog and idles, so the activity that the positive button starts
     * is recorded.
     */
    private fun clickPositive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        HostActivity.idle()
    }
}
