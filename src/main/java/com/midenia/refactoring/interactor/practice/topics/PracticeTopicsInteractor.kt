/*
 * Contract for practice topics: load them with selection and progress, change one topic's
 * selection, or clear every selection.
 */
package com.midenia.refactoring.interactor.practice.topics

import com.midenia.refactoring.interactor.practice.topics.model.TopicInfo

import io.reactivex.Single

interface PracticeTopicsInteractor {
    fun getTopics(): Single<List<TopicInfo>>
    fun onTopicSelectionChanged(isSelected: Boolean, topic: TopicInfo)
    fun deselectAllTopics()
}
