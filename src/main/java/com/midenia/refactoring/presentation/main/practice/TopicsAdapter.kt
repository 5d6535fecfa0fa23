/*
 * Shows a list of topic rows plus a spacer footer in a RecyclerView. getItemViewType passes each
 * item's viewType to onCreateViewHolder, which inflates the topic layout for 1 and the footer for
 * 2. onBindViewHolder then fills topic rows from their TopicInfo and leaves the footer untouched.
 * Tapping a topic row hands its TopicInfo to the listener given at construction.
 */
package com.midenia.refactoring.presentation.main.practice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.midenia.carlite.R
import com.midenia.refactoring.interactor.practice.topics.model.TopicInfo
import com.midenia.theorytest.ui.utils.ResHelper
import com.midenia.theorytest.utils.Utils

class TopicsAdapter(val listener: (TopicInfo) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: List<TopicListItem> = emptyList()

    /**
     * Only swaps the list reference; no notify call is made here, so a refresh has to be
     * dispatched separately.
     */
    fun setData(items: List<TopicListItem>) {
        this.items = items
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // Any viewType other than 1 or 2 throws.
        return when (viewType) {
            1 -> {
                val view = layoutInflater.inflate(R.layout.topic_item, parent, false)
                TopicHolder(view)
            }
            2 -> {
                val view = layoutInflater.inflate(R.layout.empty_footer, parent, false)
                val layoutParams = view.layoutParams
                // Sizes the footer to the bottom bar dimension, leaving that much blank space
                // after the last topic.
                layoutParams.height = view.resources.getDimensionPixelSize(R.dimen.practice_menu_fragment_bottom_bar_height)
                view.layoutParams = layoutParams
                // The footer binds no data, so a bare anonymous holder is enough.
                object : androidx.recyclerview.widget.RecyclerView.ViewHolder(view){}
            }
            else -> throw RuntimeException("Wrong view type $viewType")
        }
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (item) {
            is Topic -> onBindTopicHolder(holder as TopicHolder, item.data)
            EmptyFooter -> {
                //NO OP
            }
        }
    }

    private fun onBindTopicHolder(viewHolder: TopicHolder, topic: TopicInfo) {
        val context = viewHolder.root.context
        viewHolder.icon.setImageResource(ResHelper.getTopicIcon(context, topic.isSelected, topic.picture))
        // Selected topics draw at full alpha 255 and unselected ones at 153, which is 60% of 255,
        // across every label and icon.
        Utils.setTextViewAlpha(viewHolder.name, if (topic.isSelected) 255 else 153)
        Utils.setTextViewAlpha(viewHolder.numberOfQuestions, if (topic.isSelected) 255 else 153)
        Utils.setTextViewAlpha(viewHolder.correctPercent, if (topic.isSelected) 255 else 153)
        Utils.setTextViewAlpha(viewHolder.scoreLabel, if (topic.isSelected) 255 else 153)
        Utils.setTextViewAlpha(viewHolder.correctLabel, if (topic.isSelected) 255 else 153)
        viewHolder.icon.setAlpha(if (topic.isSelected) 255 else 153)
        viewHolder.checkIcon.setAlpha(if (topic.isSelected) 255 else 153)
        viewHolder.root.setBackgroundResource(ResHelper.getListItemBackground(context, topic.isSelected))

        viewHolder.numberOfQuestions.text = context.getString(R.string.N_questions, topic.numberOfQuestions)

        // A correctPercent of 75 shows as "75 %".
        viewHolder.correctPercent.text = "${topic.correctPercent} %"
        Utils.setImageResourceFromAttr(viewHolder.checkIcon, context, if (topic.isSelected) R.attr.themedRadioButtonSelected else R.attr.themedRadioButtonUnselected)
        // A locked topic shows the lock and hides both the radio check and the score block; an
        // unlocked topic shows the reverse.
        viewHolder.lockIcon.visibility = if (topic.isLocked) View.VISIBLE else View.GONE
        viewHolder.checkIcon.visibility = if (topic.isLocked) View.GONE else View.VISIBLE
        viewHolder.scoreContainer.visibility = if (topic.isLocked) View.GONE else View.VISIBLE
        // Both branches set the balloon's visibility because recycled holders may still carry a
        // previous row's state.
        if (topic.isUnlockedForFree) {
            viewHolder.balloon.setText(R.string.Free)
            viewHolder.balloon.visibility = View.VISIBLE
        } else {
            viewHolder.balloon.visibility = View.GONE
        }

        viewHolder.name.text = topic.name
        // The listener is set again on each bind so a recycled holder reports the topic it now
        // shows.
        viewHolder.itemView.setOnClickListener {
            listener(topic)
        }
    }

    /**
     * Looks up every child view once per inflated row, so binds avoid repeated findViewById calls.
     */
    class TopicHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val root: View = itemView.findViewById(R.id.root)
        val name: TextView = itemView.findViewById(R.id.text)
        val icon: ImageView = itemView.findViewById(R.id.icon)
        val checkIcon: ImageView = itemView.findViewById(R.id.check_icon)
        val lockIcon: ImageView = itemView.findViewById(R.id.lock)
        val correctPercent: TextView = itemView.findViewById(R.id.correct_percent)
        val numberOfQuestions: TextView = itemView.findViewById(R.id.number_of_questions)
        val scoreLabel: TextView = itemView.findViewById(R.id.score_label)
        val correctLabel: TextView = itemView.findViewById(R.id.correct_label)
        val scoreContainer: View = itemView.findViewById(R.id.score_container)
        val balloon: TextView = itemView.findViewById(R.id.balloon)
    }

}
