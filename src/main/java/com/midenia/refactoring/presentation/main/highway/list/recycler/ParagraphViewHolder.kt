/*
 * Draws a paragraph row as its name plus a text arrow, "v" when expanded and ">" when collapsed,
 * redrawn on bind and on each expansion toggle.
 */
package com.midenia.refactoring.presentation.main.highway.list.recycler

import android.view.View
import android.widget.TextView
import com.bignerdranch.expandablerecyclerview.ParentViewHolder
import com.midenia.refactoring.data.highway.model.Section
import com.midenia.refactoring.presentation.main.highway.list.model.ParagraphModel
import com.midenia.carlite.R

class ParagraphViewHolder(view: View) : ParentViewHolder<ParagraphModel, Section>(view) {

    private val name = view.findViewById<View>(R.id.text) as TextView
    private val arrow = view.findViewById<View>(R.id.arrow) as TextView

    fun bind(paragraphModel: ParagraphModel, expanded: Boolean) {
        name.text = paragraphModel.name
        setArrow(expanded)
    }

    /**
     * The flag is inverted before drawing: receiving false draws "v" and receiving true draws ">".
     */
    override fun onExpansionToggled(expanded: Boolean) = setArrow(!expanded)

    private fun setArrow(expanded: Boolean) {
        arrow.text = if (expanded) {
            "v"
        } else {
            ">"
        }
    }

}
