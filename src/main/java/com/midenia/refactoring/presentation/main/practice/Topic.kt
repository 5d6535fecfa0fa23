/*
 * Wraps one TopicInfo as a list row with view type 1, the adapter's topic layout.
 */
package com.midenia.refactoring.presentation.main.practice

import com.midenia.refactoring.interactor.practice.topics.model.TopicInfo

data class Topic(val data: TopicInfo) : TopicListItem() {

    override val viewType: Int = 1
}
