/*
 * Builds the questions repository over the shipped JSON questions, a statistics repository over
 * the app's statistics service, and the app module's access service. Each test records results and
 * flags through the service, then reads them back through the practice interactors. Topic id -1 is
 * the pseudo-topic of flagged questions; topic 0 holds the T01 questions, as the assertions show.
 */
package com.midenia.refactoring.interactor.practice

import org.robolectric.RuntimeEnvironment
import com.midenia.refactoring.DeepRiverApplication
import com.midenia.refactoring.data.preferences.PreferencesImpl
import com.midenia.refactoring.data.questions.QuestionsRepositoryImpl
import com.midenia.refactoring.data.questions.provider.legacy.LegacyJsonQuestionsProvider
import com.midenia.refactoring.data.statistics.StatisticsRepositoryImpl
import com.midenia.refactoring.interactor.practice.settings.PracticeSettingsInteractorImpl
import com.midenia.refactoring.interactor.practice.settings.model.AvailableQuestionsModel
import com.midenia.refactoring.interactor.practice.settings.model.Type
import com.midenia.refactoring.interactor.practice.topics.PracticeTopicsInteractorsImpl
import com.midenia.theorytest.statistics.StatisticsServiceImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The question-type counts of the practice settings and the flagged pseudo-topic, over the
 * shipped questions and the stored statistics.
 */
@RunWith(RobolectricTestRunner::class)
class PracticeQuestionsTest {
    /**
     * The app module's access service decides which topics are locked.
     */
    private val app = RuntimeEnvironment.getApplication() as DeepRiverApplication
    private val service = StatisticsServiceImpl(app)
    private val statistics = StatisticsRepositoryImpl(service)
    private val questions = QuestionsRepositoryImpl(app, LegacyJsonQuestionsProvider(app), statistics, app.appModule.accessService)

    @Test
    fun countsQuestionTypesOfTheSelectedTopics() {
        // T01Q1 gets result -1 and T01Q2 gets result 2. Type.Wrong then returns only T01Q1.
        service.setQuestionResult("T01Q1", -1)
        service.setQuestionResult("T01Q2", 2)
        // Flags a question from another topic, which shows up only through pseudo-topic -1.
        service.setFlagged("T02Q1", true)
        val interactor = PracticeSettingsInteractorImpl(questions, statistics)

        assertEquals(AvailableQuestionsModel(5, 1, 3, 4), interactor.getAvailableQuestions(setOf(0)).blockingGet())
        // Adding -1 to topic 0 adds the one flagged question: three counts rise by one (5 to 6, 3
        // to 4, 4 to 5), and the second stays at 1.
        assertEquals(AvailableQuestionsModel(6, 1, 4, 5), interactor.getAvailableQuestions(setOf(0, -1)).blockingGet())
        assertEquals(listOf("T01Q1"), interactor.generateQuestionsForTest(setOf(0), Type.Wrong).blockingGet())
        // Compared as a set because the order of the generated questions isn't fixed by the test.
        assertEquals(setOf("T02Q1"), interactor.generateQuestionsForTest(setOf(-1), Type.All).blockingGet().toSet())
    }

    @Test
    fun flaggedTopicIsListedOnlyWithFlaggedQuestions() {
        val topics = PracticeTopicsInteractorsImpl(questions, statistics, PreferencesImpl(app))
        // With nothing flagged, no topic with id -1 is listed.
        assertFalse(topics.getTopics().blockingGet().any { it.id == -1 })

        service.setFlagged("T02Q2", true)
        // Once a question is flagged, the pseudo-topic is listed first and counts 1 question.
        val flagged = topics.getTopics().blockingGet().first()
        assertEquals(-1, flagged.id)
        assertEquals(1, flagged.numberOfQuestions)
        // The two topics after it are the ones the access service leaves unlocked.
        assertTrue(topics.getTopics().blockingGet().drop(1).take(2).none { it.isLocked })
    }
}
