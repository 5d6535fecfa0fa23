/*
 * Holds one list row's child views, looked up once when the holder is created, so binding can set
 * the clip number, thumbnail, star rating, check mark and lock overlay without searching the
 * layout again.
 */
package com.midenia.refactoring.presentation.hpt.videos

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.midenia.carlite.R
import com.facebook.drawee.view.SimpleDraweeView

class VideosViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val clipNumber: TextView = itemView.findViewById(R.id.clip_number)
    val clipImage: SimpleDraweeView = itemView.findViewById(R.id.clip_icon)
    /**
     * The list follows star order, so index i is star i+1, and five entries cover a full rating.
     */
    val starIcons = listOf(
        itemView.findViewById<ImageView>(R.id.star_ic_1),
        itemView.findViewById(R.id.star_ic_2),
        itemView.findViewById(R.id.star_ic_3),
        itemView.findViewById(R.id.star_ic_4),
        itemView.findViewById(R.id.star_ic_5)
    )

    val checkImage: ImageView = itemView.findViewById(R.id.check)
    val lockImage: ImageView = itemView.findViewById(R.id.lock_icon)
    val lockBg: View = itemView.findViewById(R.id.lock_bg)
}
