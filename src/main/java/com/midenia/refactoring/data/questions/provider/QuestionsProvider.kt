/*
 * Returns questions and topics as RxJava Singles, either as full lists or as one item looked up by
 * question id string or topic id number.
 */
package com.midenia.refactoring.data.questions.provider

import com.midenia.refactoring.data.questions.provider.model.Topic
import com.midenia.theorytest.model.Question
import io.reactivex.Single

/**
 * Source of the questions and topics of questions.json.
 */
interface QuestionsProvider {
    fun getQuestions(): Single<List<Question>>
    fun getQuestion(id: String): Single<Question>
    fun getTopics(): Single<List<Topic>>
    fun getTopic(topicId: Int): Single<Topic>
}
