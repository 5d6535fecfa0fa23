package com.midenia.refactoring.presentation.main.practice

import com.midenia.refactoring.interactor.practice.topics.model.TopicInfo

/**
 * A row of the topics list; viewType picks its layout in TopicsAdapter.
 */
sealed class TopicListItem(val topic: TopicInfo? = null) {
    abstract val viewType: Int
}
