/*
 * Adapter for a RecyclerView that mixes sticky section headers, clip tiles and an advertisement
 * row. Each row's viewType picks its layout and holder in onCreateViewHolder, and onBindViewHolder
 * then dispatches on the row's class. Clips and the advertisement report clicks through the
 * constructor's listener. setData stores the rows and the statistics used to draw star ratings. It
 * replaces both without notifying the RecyclerView, so a redraw depends on a later notify call or
 * diff dispatch.
 */
package com.midenia.refactoring.presentation.hpt.videos

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.midenia.carlite.R
import com.midenia.hpt.Statistics
import com.facebook.drawee.backends.pipeline.Fresco
import com.jay.widget.StickyHeaders

import java.util.Locale

import kotlin.math.roundToInt

class VideosAdapter(val listener: (item: Item) -> Unit) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaders {

    /**
     * Stays null until setData runs, and clips bound before then show zero stars.
     */
    private var statistics: Statistics? = null
    var items = emptyList<Item>()

    /**
     * Values 1, 2 and 3 match the viewType of Header, Clip and Advertisement; any other value
     * throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        when (viewType) {
            1 -> {
                val view = inflater.inflate(R.layout.section, parent, false)
                return HeaderViewHolder(view)
            }
            2 -> {
                val view = inflater.inflate(R.layout.clip_layout, parent, false)
                return VideosViewHolder(view)
            }
            3 -> {
                val view = inflater.inflate(R.layout.buy_item, parent, false)
                // The advertisement row binds nothing but a click, so a plain anonymous holder is
                // enough.
                return object : RecyclerView.ViewHolder(view) {}
            }
            else -> throw RuntimeException("Wrong view type " + viewType)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        when (item) {
            is Header -> onBindHeaderHolder(holder as HeaderViewHolder, item)
            is Clip -> onBindVideoHolder(holder as VideosViewHolder, item)
            is Advertisement -> onBindAdvertisementHolder(holder, item)
        }
    }

    private fun onBindVideoHolder(holder: VideosViewHolder, clip: Clip) {
        holder.clipNumber.text = clip.id.toString()
        val resources = holder.itemView.resources
        // The clip's animation is found by name, for example "Clip-07" becomes drawable "clip_07".
        // getIdentifier returns 0 when no such drawable exists.
        val resourceName = clip.data.name.lowercase(Locale.getDefault()).replace("-", "_")
        val res = resources.getIdentifier(resourceName, "drawable", holder.itemView.context.packageName)
        val uri = Uri.Builder().scheme("res")
                .path(res.toString())
                .build()
        val controller = Fresco.newDraweeControllerBuilder().setUri(uri)
                .setAutoPlayAnimations(true)
                .build()
        holder.clipImage.controller = controller
        val result = statistics?.getResult(clip.data.name)
        val lastScore = result?.lastScore
        val numberOfHazards = result?.numberOfHazards
        // Stars are the last score divided by the hazard count, rounded: 12 over 4 gives 3.
        // Missing statistics give 0.
        val stars = if (lastScore != null && numberOfHazards != null) (lastScore.toFloat() / numberOfHazards).roundToInt() else 0
        // The first `stars` icons are white and opaque, and the rest are dark at alpha 100. Every
        // icon is set, so recycled holders lose their old state.
        for (i in holder.starIcons.indices) {
            if (stars > i) {
                holder.starIcons[i].setImageResource(R.drawable.star_white)
                holder.starIcons[i].setAlpha(255)
            } else {
                holder.starIcons[i].setImageResource(R.drawable.star_dark_blue)
                holder.starIcons[i].setAlpha(100)
            }
        }

        holder.checkImage.visibility = if (clip.data.isSelected) View.VISIBLE else View.GONE
        holder.lockImage.visibility = if (clip.data.isLocked) View.VISIBLE else View.GONE
        holder.lockBg.visibility = if (clip.data.isLocked) View.VISIBLE else View.GONE
        // The listener is set on every bind, so a recycled holder reports the clip it now shows.
        holder.itemView.setOnClickListener { listener(clip) }
    }

    private fun onBindHeaderHolder(holder: HeaderViewHolder, headerItem: Header) {
        holder.name.text = headerItem.name
    }

    private fun onBindAdvertisementHolder(holder: RecyclerView.ViewHolder, item: Item) {
        holder.itemView.setOnClickListener { listener(item) }
    }

    fun setData(items: List<Item>, statistics: Statistics) {
        this.statistics = statistics
        this.items = items
    }

    /**
     * The sticky-headers layout asks this for each position, and only Header rows stick.
     */
    override fun isStickyHeader(position: Int): Boolean {
        return items[position] is Header
    }
}
