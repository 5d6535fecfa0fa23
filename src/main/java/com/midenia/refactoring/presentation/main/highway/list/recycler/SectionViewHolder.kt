/*
 * Shows a section's name and reports taps on the whole row as its parent and child adapter
 * positions.
 */
package com.midenia.refactoring.presentation.main.highway.list.recycler

import android.view.View
import android.widget.TextView
import com.bignerdranch.expandablerecyclerview.ChildViewHolder
import com.midenia.refactoring.data.highway.model.Section
import com.midenia.carlite.R

class SectionViewHolder(view: View, listener: (Int, Int) -> Unit) : ChildViewHolder<Section>(view) {

    private val name = view.findViewById<View>(R.id.text) as TextView

    init {
        // Positions are read at tap time rather than bind time, so they reflect the row's current
        // place.
        view.setOnClickListener {
            listener(parentAdapterPosition, childAdapterPosition)
        }
    }

    fun bind(section: Section) {
        name.text = section.name
    }

}
