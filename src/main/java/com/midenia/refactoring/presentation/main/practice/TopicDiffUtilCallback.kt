/*
 * Tells DiffUtil which rows of two TopicListItem snapshots match and whether their shown contents
 * changed. Topics match by TopicInfo id and compare by full data equality, while a footer matches
 * any other footer.
 */
package com.midenia.refactoring.presentation.main.practice

import androidx.recyclerview.widget.DiffUtil

class TopicDiffUtilCallback(
        private val oldList: List<TopicListItem>,
        private val newList: List<TopicListItem>
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        // Rows of different view types are never the same item, so a topic is never paired with
        // the footer below.
        if (oldItem.viewType != newItem.viewType) {
            return false
        }
        return when (oldItem) {
            is Topic -> {
                val oldTopic = oldList[oldItemPosition] as Topic
                // The safe cast makes a non-topic new row yield false instead of throwing.
                val newTopic = newList[newItemPosition] as? Topic
                oldTopic.data.id == newTopic?.data?.id
            }
            EmptyFooter -> {
                true
            }
        }
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        return when (oldItem) {
            is Topic -> {
                val oldTopic = oldList[oldItemPosition] as Topic
                // DiffUtil calls this only for pairs that areItemsTheSame accepted, so both rows
                // are normally topics; the safe cast still gives false on a mismatch.
                val newTopic = newList[newItemPosition] as? Topic
                oldTopic.data == newTopic?.data
            }
            EmptyFooter -> {
                return true
            }
        }
    }
}
