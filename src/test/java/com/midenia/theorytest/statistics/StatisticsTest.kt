/*
 * These tests check that per-question results and flags written through Statistics persist in
 * Statistics.db. A second StatisticsServiceImpl, opened on the same database, sees every change at
 * once. A result is the signed length of a run of equal answers. A reset of practice statistics
 * clears the results but keeps the flags.
 */
package com.midenia.theorytest.statistics

import org.robolectric.RuntimeEnvironment
import com.midenia.theorytest.questions.QuestionsSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatisticsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun resultsAreRunsOfEqualAnswersKeptInTheDatabase() {
        val source = QuestionsSource.instance(context)
        source.loadQuestionsCompletable().blockingAwait()
        val statistics = Statistics.instance(context)
        val question = source.getQuestion("T02Q1")

        statistics.setQuestionsStat(question, 1)
        statistics.setQuestionsStat(question, 1)
        statistics.starQuestion("T02Q1")
        // Two correct answers in a row give 2.
        assertEquals(2, statistics.getQuestionResult("T02Q1"))

        // A new connection to Statistics.db, as after a restart of the app's process.
        val reopened = StatisticsServiceImpl(context)
        assertEquals(2, reopened.getQuestionResult("T02Q1"))
        assertEquals(listOf("T02Q1"), reopened.flaggedQuestions)

        statistics.setQuestionsStat(question, -1)
        // One wrong answer breaks the run and starts a new one at -1. reopened reads this write at
        // once.
        assertEquals(-1, reopened.getQuestionResult("T02Q1"))

        statistics.resetPracticeStatistics()
        assertEquals(0, reopened.getQuestionResult("T02Q1"))
        // The reset sets results to 0 and leaves the flags, which only unflaggAllQuestions clears.
        assertTrue("a reset keeps the flags", reopened.isFlagged("T02Q1"))
        statistics.unflaggAllQuestions()
        assertFalse(reopened.isFlagged("T02Q1"))
    }
}
