/*
 * Serves questions and topic lists from a QuestionsProvider, applying access rules from
 * AccessService and flagged questions from StatisticsRepository. getQuestions drops questions
 * whose topic is not available, while getQuestion and getTopicName pass straight through to the
 * provider. getTopics merges topics, every question and the flagged identifiers into one list.
 * That list starts with the flagged topic, followed by one item per provider topic carrying its
 * access flags.
 */
package com.midenia.refactoring.data.questions

import android.content.Context

import com.midenia.refactoring.data.access.AccessService
import com.midenia.refactoring.data.questions.model.TopicItem
import com.midenia.refactoring.data.questions.provider.QuestionsProvider
import com.midenia.refactoring.data.questions.provider.model.Topic
import com.midenia.refactoring.data.statistics.StatisticsRepository
import com.midenia.theorytest.model.Question

import io.reactivex.Single
import io.reactivex.functions.Function3

class QuestionsRepositoryImpl(private val context: Context,
                              private val questionsProvider: QuestionsProvider,
                              private val statisticsRepository: StatisticsRepository,
                              private val accessService: AccessService) : QuestionsRepository {

    /**
     *
     * @see QuestionsRepository.getQuestions
     */
    override fun getQuestions(): Single<List<Question>> =
            questionsProvider.getQuestions()
                    .map { questions -> questions.filter { accessService.isTopicAvailable(it.topicId) } }

    /**
     *
     * @see QuestionsRepository.getQuestion
     */
    override fun getQuestion(id: QuestionIdentifier): Single<Question> = questionsProvider.getQuestion(id)

    /**
     *
     * @see QuestionsRepository.getTopics
     */
    override fun getTopics(): Single<List<TopicItem>> {

        // The three sources are joined with zip, which emits only after all succeed; an error from
        // any one fails the whole result.
        val topics: Single<List<Topic>> = questionsProvider.getTopics()

        // Unlike getQuestions, this uses the unfiltered list, so unavailable topics still carry
        // their question identifiers.
        val questions = questionsProvider.getQuestions()

        val flaggedQuestions = statisticsRepository.getFlaggedQuestions()

        return Single.zip(topics, questions, flaggedQuestions,
                Function3 { topics: List<Topic>, questions: List<Question>, flaggedQuestions: List<QuestionIdentifier> ->

                    // Topics by id, each collecting the identifiers of its questions.
                    val topicMap = topics.map { it.id to MutableTopic(it, mutableListOf()) }.toMap()

                    // Questions whose topic id matches no topic are dropped, and each topic keeps
                    // its questions in provider order.
                    questions.forEach { question ->
                        topicMap[question.topicId]?.let { topic -> topic.questions.add(question.identifier) }
                    }

                    // Remaining items follow the topic order, since toMap keeps insertion order.
                    // Example: topics [A, B] and questions q1(A), q2(C), q3(A) give [flagged, A
                    // with q1 and q3, B with none].
                    listOf(TopicItem.flaggedTopic(context, flaggedQuestions)) +
                            topicMap.values.map { topicItem(it.topic, it.questions) }
                })
    }

    /**
     *
     * @see QuestionsRepository.getTopicName
     */
    override fun getTopicName(topicId: TopicIdentifier): Single<String> =
            questionsProvider.getTopic(topicId)
                    .map { it.name }

    /**
     *
     * Creates topic item.
     *
     * Configures access to topic item.
     *
     */
    private fun topicItem(topic: Topic, questions: List<QuestionIdentifier>) =
            TopicItem.fromTopic(topic,
                    !accessService.isTopicAvailable(topic.id),
                    accessService.isTopicLockedForFree(topic.id),
                    questions)
}
