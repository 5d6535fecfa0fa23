package com.midenia.refactoring.data.questions

import com.midenia.refactoring.data.questions.model.TopicItem
import com.midenia.theorytest.model.Question

import io.reactivex.Single

interface QuestionsRepository {

    /**
     *
     * Returns all available questions.
     *
     * @return a list of questions.
     */
    fun getQuestions(): Single<List<Question>>

    /**
     *
     * Returns question by id.
     *
     * @param id id of question.
     * @return question which corresponds to provided id.
     */
    fun getQuestion(id: QuestionIdentifier): Single<Question>

    /**
     *
     * Returns a list of topic items which references available topics.
     *
     * @return a list of topic items.
     */
    fun getTopics(): Single<List<TopicItem>>

    /**
     *
     * Returns a topic name.
     *
     * @param topicId an identifier of topic.
     * @return a name of topic.
     */
    fun getTopicName(topicId: TopicIdentifier): Single<String>
}
