/*
 * Holds the section title text view for header rows, found once when the holder is created.
 */
package com.midenia.refactoring.presentation.hpt.videos

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.midenia.carlite.R

class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val name: TextView = itemView.findViewById(R.id.section_name)
}
