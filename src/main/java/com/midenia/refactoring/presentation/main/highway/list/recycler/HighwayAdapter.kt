/*
 * Feeds paragraphs and their sections to an expandable list, inflating one row layout for
 * paragraphs and another for sections. Expansion state is tracked here by parent position, so a
 * rebound paragraph row draws the right arrow. Section taps go to the supplied listener with their
 * parent and child positions.
 */
package com.midenia.refactoring.presentation.main.highway.list.recycler

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter
import com.midenia.carlite.R
import com.midenia.refactoring.data.highway.model.Section
import com.midenia.refactoring.presentation.main.highway.list.model.ParagraphModel

class HighwayAdapter(
    context: Context,
    val data: List<ParagraphModel>,
    val listener: (Int, Int) -> Unit
) : ExpandableRecyclerAdapter<ParagraphModel, Section, ParagraphViewHolder, SectionViewHolder>(data) {

    /**
     * Holds the parent positions of currently expanded paragraphs, kept current by the library's
     * expand and collapse callbacks. It starts empty, which matches ParagraphModel never starting
     * expanded.
     */
    private val expanded = HashSet<Int>()

    init {
        setExpandCollapseListener(object : ExpandableRecyclerAdapter.ExpandCollapseListener {
            override fun onParentExpanded(position: Int) {
                expanded.add(position)
            }

            override fun onParentCollapsed(position: Int) {
                expanded.remove(position)
            }
        })
    }

    private val inflater = LayoutInflater.from(context)

    override fun onCreateParentViewHolder(parentViewGroup: ViewGroup, viewType: Int): ParagraphViewHolder {
        return ParagraphViewHolder(inflater.inflate(R.layout.view_paragraph_item, parentViewGroup, false))
    }

    override fun onCreateChildViewHolder(childViewGroup: ViewGroup, viewType: Int): SectionViewHolder {
        val view = inflater.inflate(R.layout.view_section_item, childViewGroup, false)
        // Each section row gets the listener so that a tap can report which paragraph and section
        // it belongs to.
        return SectionViewHolder(view, listener)
    }

    override fun onBindParentViewHolder(parentViewHolder: ParagraphViewHolder, parentPosition: Int, paragraphModel: ParagraphModel) {
        parentViewHolder.bind(paragraphModel, expanded.contains(parentPosition))
    }

    override fun onBindChildViewHolder(
        childViewHolder: SectionViewHolder,
        parentPosition: Int,
        childPosition: Int,
        section: Section
    ) {
        childViewHolder.bind(section)
    }

}
