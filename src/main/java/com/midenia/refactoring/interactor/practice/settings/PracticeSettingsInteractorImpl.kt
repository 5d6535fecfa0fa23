/*
 * Works out which question identifiers a practice session can use for a set of topic ids, and
 * orders them for a test. getQuestionsByTypes loads all questions, then the stored results, and
 * filterQuestions sorts identifiers into four groups by score. getAvailableQuestions reports the
 * group sizes. generateQuestionsForTest reuses those groups and fetches the results again to
 * shuffle or interleave one group.
 */
package com.midenia.refactoring.interactor.practice.settings

import com.midenia.refactoring.data.questions.QuestionsRepository
import com.midenia.refactoring.data.questions.model.TopicItem
import com.midenia.refactoring.data.statistics.StatisticsRepository
import com.midenia.refactoring.data.statistics.model.QuestionStatisticsModel
import com.midenia.refactoring.interactor.practice.settings.model.AvailableQuestionsModel
import com.midenia.refactoring.interactor.practice.settings.model.QuestionsByTypesModel
import com.midenia.refactoring.interactor.practice.settings.model.Type
import com.midenia.theorytest.model.Question

import io.reactivex.Single

import java.util.Random
import kotlin.math.min

class PracticeSettingsInteractorImpl(
    private val questionsRepository: QuestionsRepository,
    private val statisticsRepository: StatisticsRepository
) : PracticeSettingsInteractor {

    override fun getAvailableQuestions(topics: Set<Int>): Single<AvailableQuestionsModel> {
        return getQuestionsByTypes(topics).map {
            AvailableQuestionsModel(it.all.size, it.wrong.size, it.new.size, it.newWrong.size)
        }
    }

    private fun getQuestionsByTypes(topics: Set<Int>): Single<QuestionsByTypesModel> {
        return questionsRepository.getQuestions().flatMap { questions ->
            statisticsRepository.getResults().map { results ->
                filterQuestions(topics, questions, results)
            }
        }
    }

    /**
     * A question counts if its topic is selected, or if it is flagged and TopicItem.flaggedTopicId
     * is in topics. The sets drop duplicate identifiers.
     */
    private fun filterQuestions(
        topics: Set<Int>,
        questions: List<Question>,
        results: Map<String, QuestionStatisticsModel>
    ): QuestionsByTypesModel {
        val all = mutableSetOf<String>()
        val wrong = mutableSetOf<String>()
        val new = mutableSetOf<String>()
        val newWrong = mutableSetOf<String>()
        questions.forEach { question ->
            val questionTopic = question.topicId
            val questionResult = results[question.identifier]
            if (topics.contains(questionTopic) ||
                (questionResult?.isFlagged == true && topics.contains(TopicItem.flaggedTopicId))
            ) {
                all.add(question.identifier)
                // A question with no stored result is scored 0, so it counts as new. A score of -2
                // goes into both wrong and newWrong, and 0 goes into both new and newWrong.
                // Positive scores only reach all.
                val questionScore = questionResult?.result ?: 0
                if (questionScore < 0) wrong.add(question.identifier)
                if (questionScore == 0) new.add(question.identifier)
                if (questionScore <= 0)newWrong.add(question.identifier)
            }
        }
        return QuestionsByTypesModel.from(all, wrong, new, newWrong)
    }

    /**
     * Wrong and New come back in random order. All and NewWrong go through
     * smartGeneratedQuestions, which needs the per-question scores.
     */
    override fun generateQuestionsForTest(topics: Set<Int>, type: Type): Single<List<String>> {
        return getQuestionsByTypes(topics).flatMap { questionsByTypes ->
            statisticsRepository.getResults().map { results ->
                when (type) {
                    Type.All -> allQuestions(questionsByTypes, results)
                    Type.Wrong -> wrongQuestions(questionsByTypes)
                    Type.New -> newQuestions(questionsByTypes)
                    Type.NewWrong -> wrongAndNewQuestions(questionsByTypes, results)
                }
            }
        }
    }

    private fun allQuestions(
        questionsByTypes: QuestionsByTypesModel,
        results: Map<String, QuestionStatisticsModel>
    ): List<String> = smartGeneratedQuestions(questionsByTypes.all, results)

    private fun wrongAndNewQuestions(
        questionsByTypes: QuestionsByTypesModel,
        results: Map<String, QuestionStatisticsModel>
    ): List<String> = smartGeneratedQuestions(questionsByTypes.newWrong, results)

    private fun newQuestions(questionsByTypes: QuestionsByTypesModel): List<String> {
        return questionsByTypes.new.toMutableList().apply { shuffle() }
    }

    private fun wrongQuestions(questionsByTypes: QuestionsByTypesModel): List<String> {
        return questionsByTypes.wrong.toMutableList().apply { shuffle() }
    }

    /**
     * Mixes incorrectly answered questions (score below 0) with an equal number of other
     * questions. Any other questions left over go at the end. For NewWrong input the other
     * questions all score 0, so scorePositiveQuestions stays empty.
     */
    private fun smartGeneratedQuestions(
        availableQuestions: Set<String>,
        results: Map<String, QuestionStatisticsModel>
    ): List<String> {
        val availableQuestionsList = availableQuestions.toMutableList().apply { shuffle() }

        val generatedQuestions = mutableListOf<String>()
        val wrongQuestions = mutableListOf<String>()
        val oldQuestions = mutableListOf<String>()
        availableQuestionsList.forEach {
            if ((results[it]?.result ?: 0) < 0) {
                wrongQuestions.add(it)
            } else {
                oldQuestions.add(it)
            }
        }
        // The count of wrong questions sets how many non-wrong questions are mixed in. With 3
        // wrong and 10 others, the first 3 of the shuffled others are taken and 7 stay in
        // oldQuestions. With 5 wrong and 2 others, both others are taken and oldQuestions is
        // emptied.
        val newQuestionsCount = wrongQuestions.size
        val newQuestions = mutableListOf<String>()

        if (newQuestionsCount > oldQuestions.size) {
            newQuestions.addAll(oldQuestions)
            oldQuestions.clear()
        } else {
            newQuestions.addAll(oldQuestions.subList(0, newQuestionsCount))
            // removeAll matches by value, which works because identifiers come from a set and are
            // unique.
            oldQuestions.removeAll(newQuestions)
        }
        val scorePositiveQuestions = mutableListOf<String>()
        val scoreZeroQuestions = mutableListOf<String>()
        newQuestions.forEach {
            if ((results[it]?.result ?: 0) == 0) scoreZeroQuestions.add(it)
            else scorePositiveQuestions.add(it)
        }

        // Interleave random-sized chunks (0..3) from each group until all are used up
        val random = Random()
        // Each pass takes between 0 and 3 items from the front of each group, so a pass can add
        // nothing. The loop only stops once all three groups are empty.
        while (wrongQuestions.size > 0 || scoreZeroQuestions.size > 0 || scorePositiveQuestions.size > 0) {
            for (i in 0 until min(random.nextInt(4), wrongQuestions.size)) {
                generatedQuestions.add(wrongQuestions.removeAt(0))
            }
            for (i in 0 until min(random.nextInt(4), scoreZeroQuestions.size)) {
                generatedQuestions.add(scoreZeroQuestions.removeAt(0))
            }
            for (i in 0 until min(random.nextInt(4), scorePositiveQuestions.size)) {
                generatedQuestions.add(scorePositiveQuestions.removeAt(0))
            }
        }
        // Only the interleaved part is reversed. The leftover questions are appended afterwards,
        // in their shuffled order. For example, 3 wrong and 10 others give 6 mixed identifiers
        // followed by the 7 leftovers.
        generatedQuestions.reverse()
        generatedQuestions.addAll(oldQuestions)
        return generatedQuestions
    }
}
