/*
 * DiffUtil compares two lists of rows so the video list can be updated in place. A row keeps its
 * identity if its view type matches and, for clips and headers, its name matches. Content counts
 * as unchanged for headers and the advertisement. A clip is unchanged only if its data is equal
 * and neither clip has a recorded last score, so played clips are always rebound.
 */
package com.midenia.refactoring.presentation.hpt.videos

import androidx.recyclerview.widget.DiffUtil

import com.midenia.hpt.Statistics

class VideoDiffUtilCallback(
    private val oldList: List<Item>,
    private val newList: List<Item>,
    private val statistics: Statistics
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        // Rows of different kinds never match, so each branch below compares like with like.
        if (old.viewType != new.viewType) return false

        return when (old) {
            is Clip -> old.data.name == (new as? Clip)?.data?.name
            is Header -> old.name == (new as? Header)?.name
            Advertisement -> true
        }
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]

        // When the data differs or new is not a Clip, the comparison is false and the cast is
        // never reached.
        return if (old is Clip) old.data == (new as? Clip)?.data && compareStatistics(old.data.name, (new as Clip).data.name) else true
    }

    private fun compareStatistics(name1: String, name2: String): Boolean {
        // The stars a played clip was drawn with are not kept, so it is redrawn in case they changed.
        return statistics.getResult(name1).lastScore == null && statistics.getResult(name2).lastScore == null
    }
}
