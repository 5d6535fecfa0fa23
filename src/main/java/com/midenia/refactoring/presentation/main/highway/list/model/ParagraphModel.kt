/*
 * Wraps a paragraph's id, name and sections as an expandable list parent whose children are those
 * sections, always starting collapsed.
 */
package com.midenia.refactoring.presentation.main.highway.list.model

import com.bignerdranch.expandablerecyclerview.model.Parent
import com.midenia.refactoring.data.highway.model.Section

data class ParagraphModel(val id: Int, val name: String, val sections: List<Section>) : Parent<Section> {

    override fun getChildList() = sections

    override fun isInitiallyExpanded() = false

}
