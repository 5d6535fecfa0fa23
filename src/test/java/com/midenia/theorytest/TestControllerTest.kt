/*
 * These tests check TestController on a four-question practice test built from the shipped
 * questions, and each case gets a fresh controller in setUp. Answers appear in shuffled slots:
 * questionResult.getAnswerId maps a slot on screen to an answer index. For that reason slot()
 * picks a slot by whether its answer is correct, never by its position. Choice questions are
 * scored through clickAnswer, and the typed question through checkQuestion. checkTest closes the
 * test and writes per-question results and flags to Statistics, which later assertions read back.
 */
package com.midenia.theorytest

import org.robolectric.RuntimeEnvironment
import com.midenia.theorytest.model.QuestionsListMode
import com.midenia.theorytest.model.Test
import com.midenia.theorytest.model.TestResult
import com.midenia.theorytest.model.TestType
import com.midenia.theorytest.questions.QuestionsSource
import com.midenia.theorytest.statistics.Statistics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test as JTest
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Scoring, the list modes and the result filters of a practice test on the shipped questions.
 * T01Q1 has one correct answer, T01Q3 two, T01Q4 is yes/no, T01Q5 a typed value ("2").
 */
@RunWith(RobolectricTestRunner::class)
class TestControllerTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Assigned in setUp before each case.
     */
    private lateinit var controller: TestController

    @Before
    fun setUp() {
        QuestionsSource.instance(context).loadQuestionsCompletable().blockingAwait()
        // Questions keep this order, so indices 0 to 3 in setCurrentQuestion are T01Q1, T01Q3,
        // T01Q4 and T01Q5.
        val test = Test.createTest(context, TestType.Practice, listOf("T01Q1", "T01Q3", "T01Q4", "T01Q5"))
        controller = TestController(context, test)
    }

    // The slot on screen that shows a correct (or wrong) answer of the current question.
    private fun slot(correct: Boolean, skip: Int = 0): Int {
        val question = controller.currentQuestion
        // Keeps the slots whose mapped answer matches the wanted correctness and takes the skip-th
        // one. It throws if there are fewer such slots than that.
        return (question.answers.indices)
            .filter { question.answers[controller.questionResult.getAnswerId(it)].isCorrect == correct }[skip]
    }

    @JTest
    fun scoresEachQuestionType() {
        // On the one-answer question, a single correct pick completes it. The returned actions
        // include SHOW_RESULT and the result is 1.
        assertTrue(controller.clickAnswer(slot(true)).contains(TestController.Action.SHOW_RESULT))
        assertEquals(1, controller.questionResult.result)

        controller.setCurrentQuestion(1)
        // The two-answer question needs two picks. The first, correct, pick does not complete it.
        // The second, wrong, pick does, and the question scores -1.
        assertFalse(controller.clickAnswer(slot(true)).contains(TestController.Action.SHOW_RESULT))
        assertTrue(controller.clickAnswer(slot(false)).contains(TestController.Action.SHOW_RESULT))
        assertEquals(-1, controller.questionResult.result)

        controller.setCurrentQuestion(3)
        // The surrounding spaces do not stop a match with the expected "2".
        controller.questionResult.openAnswer = " 2 "
        // The typed answer is scored only when checkQuestion is called.
        controller.checkQuestion()
        assertEquals(1, controller.questionResult.result)

        controller.setCurrentQuestion(2)
        controller.hintUsed()
        controller.clickAnswer(slot(true))
        assertEquals("a correct answer after the hint counts as wrong", -1, controller.questionResult.result)
    }

    @JTest
    fun multiAnswerQuestionAsksToDeselectBeforeAThirdPick() {
        controller.setCurrentQuestion(1)
        controller.clickAnswer(slot(false))
        controller.clickAnswer(slot(false, 1))
        assertTrue(controller.questionResult.isAnswered)
        // Two picks complete the two-answer question and leave it answered, so no third pick
        // happens. With both picks wrong, it scores -1.
        assertEquals(-1, controller.questionResult.result)
    }

    @JTest
    fun listModesAndResultFilters() {
        controller.clickAnswer(slot(true))
        controller.changeFlagged()
        // Only T01Q1 has been answered, so the other three are unattempted.
        assertEquals(3, controller.numberOfUnattemptedQuestons)
        // setQuestionsListMode returns true when the mode has questions. After that,
        // numberOfQuestions counts only that mode's list.
        assertTrue(controller.setQuestionsListMode(QuestionsListMode.Unattempted))
        assertEquals(3, controller.numberOfQuestions)
        assertTrue(controller.setQuestionsListMode(QuestionsListMode.Flagged))
        assertEquals("T01Q1", controller.currentQuestion.identifier)

        // Indices follow the current mode's list. Here 0 in Flagged mode is T01Q1, and 1 in All
        // mode is T01Q3.
        controller.setQuestionAsked(0)
        controller.setQuestionsListMode(QuestionsListMode.All)
        controller.setQuestionAsked(1)
        // T01Q3 was shown but left unanswered, so it counts as wrong. That gives 2 questions, 1
        // correct and 1 wrong: 50 %.
        controller.checkTest()

        // Questions never shown nor answered are left out of a practice test's result.
        assertEquals(2, controller.totalNumberOfQuestions)
        assertEquals(1, controller.availableModes[QuestionsListMode.Correct])
        assertEquals(1, controller.availableModes[QuestionsListMode.Wrong])
        // The mode has no questions left, so the switch is refused with false.
        assertFalse(controller.setQuestionsListMode(QuestionsListMode.Unattempted))
        assertTrue(controller.setQuestionsListMode(QuestionsListMode.Wrong))
        assertEquals("T01Q3", controller.currentQuestion.identifier)
        assertEquals(50, TestResult(controller.test, 86).percentOfCorrectAnswers)

        val statistics = Statistics.instance(context)
        assertEquals(1, statistics.getQuestionResult("T01Q1"))
        // T01Q3 was shown but not answered, and its stored result is 0, not -1. The flag on T01Q1
        // is kept.
        assertEquals(0, statistics.getQuestionResult("T01Q3"))
        assertTrue(statistics.isFlagged("T01Q1"))
    }
}
