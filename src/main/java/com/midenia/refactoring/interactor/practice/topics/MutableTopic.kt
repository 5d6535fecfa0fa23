/*
 * Pairs a topic with a correct-answer counter that is raised by one per qualifying question while
 * statistics are tallied.
 */
package com.midenia.refactoring.interactor.practice.topics

import com.midenia.refactoring.data.questions.model.TopicItem

internal class MutableTopic(
    val topicItem: TopicItem,
    var numberOfCorrectAnswers: Int
) {
    fun incrementNumberOfCorrectAnswers() {
        ++numberOfCorrectAnswers
    }
}
