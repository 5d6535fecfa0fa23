/*
 * Builds a three-part mock test and supplies per-question timing, flagging and part-boundary
 * rules. createTest groups every question id by topic and fills each part from its topic list.
 * Each part's question count is split across its topics using each topic's total size as the
 * weight. The growing id set is passed on so later parts skip ids already chosen. For topics that
 * AccessService reports as unavailable, the selection is saved in preferences per topic and part,
 * so the same questions come back on later tests. Zero-based positions 0–24 form part one, 25–36
 * part two and the rest part three.
 */
package com.midenia.dutch

import android.content.Context

import com.midenia.refactoring.data.access.AccessService
import com.midenia.refactoring.data.config.Config
import com.midenia.theorytest.mock.Mock
import com.midenia.theorytest.model.Question
import com.midenia.theorytest.model.QuestionType
import com.midenia.theorytest.model.Test
import com.midenia.theorytest.model.TestType
import com.midenia.theorytest.questions.QuestionsSource
import com.midenia.theorytest.utils.Utils

object DutchMock {

    /**
     * Prefix of the preferences key, so topic 5 in part 2 is stored under
     * "generatedQuestionsForLockedTopicV2_5_2".
     */
    private const val GENERATED_QUESTION_FOR_LOCKED_TOPIC = "generatedQuestionsForLockedTopicV2"

    /**
     * Question counts for parts one to three, 65 in total.
     */
    const val hazardPerceptionNumberOfQuestions = 25
    const val kennisNumberOfQuestions = 12
    const val inzichtNumberOfQuestions = 28
    /**
     * Each percent is its pass mark over the part size, truncated: 13/25 is 52, 10/12 is 83 and
     * 25/28 is 89.
     */
    const val correctPercentPart1 = 52 // 13
    const val correctPercentPart2 = 83 // 10
    const val correctPercentPart3 = 89 // 25

    /**
     * Minimum correct answers needed to pass each part, checked by DutchMockResult.
     */
    const val hptCorrectMark = 13
    const val kennisCorrectMark = 10
    const val inzichtCorrectMark = 25

    private const val YES_NO_QUESTION_TIME_LIMIT = 22000
    private const val OPEN_QUESTION_TIME_LIMIT = 27000
    private const val REGULAR_QUESTION_TIME_LIMIT = 30000
    private const val HAZARD_QUESTION_TIME_LIMIT = 8000

    /**
     * Each of the three calls sees the ids added by the earlier parts, but topics within one part
     * only exclude ids from previous parts.
     */
    fun createTest(context: Context, accessService: AccessService, config: Config): Test {
        val questions = QuestionsSource.instance(context)
        val topicsIdsToQuestions = questions.getQuestions().groupBy({ it.topicId }, { it.globalId })
        val generatedQuestionIds = mutableSetOf<Int>()

        generatedQuestionIds.addAll(generateQuestionsForTopics(context, DutchTopics.hazardPerceptionTopics, topicsIdsToQuestions, questions.getNumberOfQuestions(),
            hazardPerceptionNumberOfQuestions, accessService, generatedQuestionIds, 1))
        generatedQuestionIds.addAll(generateQuestionsForTopics(context, DutchTopics.kennisTopics, topicsIdsToQuestions, questions.getNumberOfQuestions(),
            kennisNumberOfQuestions, accessService, generatedQuestionIds, 2))
        generatedQuestionIds.addAll(generateQuestionsForTopics(context, DutchTopics.inzichtTopics, topicsIdsToQuestions, questions.getNumberOfQuestions(),
            inzichtNumberOfQuestions, accessService, generatedQuestionIds, 3))

        // mutableSetOf keeps insertion order, so part one's ids come first, then part two's, then
        // part three's, which matches partNumber.
        return Test.create(context, TestType.Mock, generatedQuestionIds
            .toList())
            .apply { timeUntilFinished = config.mockTestTime.toLong() }
    }

    private fun generateQuestionsForTopics(context: Context, topicIds: List<Int>, topicsIdsToQuestions: Map<Int, List<Int>>,
                                           numberOfQuestionsInTopics: IntArray, requiredNumberOfQuestions: Int, am: AccessService,
                                           alreadyGeneratedIds: Set<Int>, part: Int
    ): List<Int> {
        // The weights are each topic's total question count, looked up by topic id. The result is
        // read by the same index as topicIds.
        val numberOfQuestionsInTopicsRounded = Mock.largestRemainderMethod(
            topicIds.map { numberOfQuestionsInTopics[it].toDouble() }.toDoubleArray(), requiredNumberOfQuestions
        )
        return topicIds
            .mapIndexed { index, topicId ->
                generateQuestionsForTopic(
                    context,
                    am,
                    topicId,
                    topicsIdsToQuestions[topicId].orEmpty(),
                    numberOfQuestionsInTopicsRounded[index].toInt(),
                    alreadyGeneratedIds, part)
            }
            .flatten()
            .shuffled()
    }

    private fun generateQuestionsForTopic(
        context: Context,
        am: AccessService,
        topicId: Int,
        allQuestions: List<Int>,
        requiredNumberOfQuestions: Int,
        alreadyGeneratedIds: Set<Int>, part: Int
    ): List<Int> {
        // For an available topic, a fresh random draw is made on every test. take returns fewer
        // ids when the topic has too few left.
        return if (am.isTopicAvailable(topicId)) {
            allQuestions
                .filter { q -> !alreadyGeneratedIds.contains(q) }
                .shuffled()
                .take(requiredNumberOfQuestions)
        } else {
            // A stored list is returned as it is, with no filtering against alreadyGeneratedIds
            // and no resizing to requiredNumberOfQuestions.
            var questions = getGeneratedQuestionsForLockedTopic(context, topicId, part)
            // Only an empty stored list triggers a new draw. If that draw is also empty, the next
            // call draws again.
            if (questions.isEmpty()) {
                questions = allQuestions.filter { q -> !alreadyGeneratedIds.contains(q) }
                    .shuffled().take(requiredNumberOfQuestions)
                saveGeneratedQuestionsForLockedTopic(context, topicId, part, questions)
            }
            questions
        }
    }

    private fun saveGeneratedQuestionsForLockedTopic(context: Context, topicId: Int, part: Int, questions: List<Int>) {
        Utils.setArrayListToPrefs(context, "${GENERATED_QUESTION_FOR_LOCKED_TOPIC}_${topicId}_${part}", questions)
    }

    private fun getGeneratedQuestionsForLockedTopic(context: Context, topicId: Int, part: Int): List<Int> {
        return Utils.getIntArrayListFromPrefs(context, "${GENERATED_QUESTION_FOR_LOCKED_TOPIC}_${topicId}_${part}")
    }

    /**
     * Only hazard-topic questions carry a per-question limit.
     */
    fun hasQuestionDutchLimit(question: Question): Boolean {
        return when {
            isHazardQuestion(question) -> true
            else -> false
        }
    }

    fun getQuestionDutchLimit(question: Question): Int {
        // The hazard check comes before the type switch, so a hazard question always gets the
        // hazard limit, whatever its type.
        if (isHazardQuestion(question)) {
            return HAZARD_QUESTION_TIME_LIMIT
        }
        return when (question.questionType) {
            QuestionType.YesNo -> YES_NO_QUESTION_TIME_LIMIT
            QuestionType.EnterValue -> OPEN_QUESTION_TIME_LIMIT
            else -> REGULAR_QUESTION_TIME_LIMIT
        }
    }

    /**
     * Hazard-topic questions cannot be flagged; all others can.
     */
    fun canFlagQuestion(question: Question): Boolean {
        if (isHazardQuestion(question)) {
            return false
        }
        return true
    }

    private fun isHazardQuestion(question: Question): Boolean {
        return isHazardTopic(question.topicId)
    }

    private fun isPart1Topic(topicId: Int): Boolean {
        return isHazardTopic(topicId)
    }

    private fun isPart2Topic(topicId: Int): Boolean {
        return !isHazardTopic(topicId)
    }

    private fun isPart3Topic(topicId: Int): Boolean {
        return DutchTopics.inzichtTopics.contains(topicId)
    }

    /**
     * Topic id 0 alone is treated as the hazard topic.
     */
    private fun isHazardTopic(topicId: Int): Boolean {
        return topicId == 0
    }

    /**
     * questionNumber is zero-based, so 24 is the last question of part one.
     */
    fun isLastQuestionInPartOne(questionNumber: Int): Boolean {
        return questionNumber + 1 == hazardPerceptionNumberOfQuestions
    }

    /**
     * True for zero-based position 36, which is 25 + 12 − 1.
     */
    fun isLastQuestionInPartTwo(questionNumber: Int): Boolean {
        return questionNumber + 1 == hazardPerceptionNumberOfQuestions + kennisNumberOfQuestions
    }

    /**
     * For example, 24 gives 1, 25 gives 2 and 37 gives 3.
     */
    fun partNumber(questionNumber: Int): Int {
        return when {
            questionNumber < hazardPerceptionNumberOfQuestions -> 1
            questionNumber < hazardPerceptionNumberOfQuestions + kennisNumberOfQuestions -> 2
            else -> 3
        }
    }
}
