/*
 * A single shared topic-list entry, built with null, that reports view type 2.
 */
package com.midenia.refactoring.presentation.main.practice

object EmptyFooter : TopicListItem(null) {
    override val viewType: Int = 2
}
