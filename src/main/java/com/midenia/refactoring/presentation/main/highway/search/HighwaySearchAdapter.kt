/*
 * Lists the Rule objects found by a search in a RecyclerView. Each row shows the page's long title
 * and its plain text, with the term highlighted and trimmed by CustomEllipsizeTextView. update
 * swaps the whole list and the term, then refreshes every row. A row click is turned back into its
 * Rule and passed to the listener.
 */
package com.midenia.refactoring.presentation.main.highway.search

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.midenia.carlite.R
import com.midenia.refactoring.data.highway.model.Rule

class HighwaySearchAdapter(val context: Context, val listener: Listener)
    : RecyclerView.Adapter<HighwaySearchAdapter.SearchViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val data = ArrayList<Rule>()
    private var searchText: String = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        val view = inflater.inflate(R.layout.view_highway_search_item, parent, false)
        // The position is mapped to a Rule at click time, so the click uses the current data.
        return SearchViewHolder(view) { position ->
            listener(data[position])
        }
    }

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        val page = data[position].page
        holder.title.setText(page.longTitle)
        // The two-argument setText colours the term; the view trims the text later when it is
        // measured.
        holder.text.setText(page.noHtml, searchText)
    }

    override fun getItemCount() = data.size

    fun update(newData: List<Rule>, searchText: String) {
        data.clear()
        data.addAll(newData)
        this.searchText = searchText
        // The list is replaced wholesale with no diffing, so every row is rebound.
        notifyDataSetChanged()
    }

    private fun coloredText(text: String, searchText: String): SpannableString {
        val spannableString = SpannableString(text)
        val startIndex = text.indexOf(searchText, ignoreCase = true)
        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.search_result_color)),
                startIndex, startIndex + searchText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    class SearchViewHolder(view: View, private val listener: (Int) -> Unit) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val text: CustomEllipsizeTextView = view.findViewById(R.id.text)

        init {
            view.setOnClickListener {
                // Clicks arriving while the holder has no adapter position, for example during
                // removal, are ignored.
                if (adapterPosition != RecyclerView.NO_POSITION) listener(adapterPosition)
            }
        }
    }
}

/**
 * Callback that receives the Rule of the tapped row.
 */
typealias Listener = (Rule) -> Unit
