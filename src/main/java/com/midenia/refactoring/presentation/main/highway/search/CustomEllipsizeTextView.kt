/*
 * A text view that colours the first case-insensitive match of a search term and, if the text
 * wraps past three lines, cuts it to a window around that match with "..." at cut ends.
 * setText(text, searchText) stores the term and colours the match. The two-argument override
 * records each assigned text in originalText. onMeasure checks the line count after measuring;
 * when the text is too long it trims it, colours the match again, assigns it and measures again. A
 * text that is still too long is cut again in the following pass.
 */
package com.midenia.refactoring.presentation.main.highway.search

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.Log
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.midenia.carlite.R
import com.midenia.theorytest.ui.views.CustomTextView

class CustomEllipsizeTextView : CustomTextView {
    private var startIndex = 0
    private var endIndex = 0
    private var originalText: String = ""
    private val ellipsizeText = "..."
    private var searchText = ""

    fun setText(text: CharSequence, searchText: String) {
        this.searchText = searchText
        // This is -1 when the term is absent; coloredText then leaves the text uncoloured.
        startIndex = text.indexOf(searchText, ignoreCase = true)
        endIndex = startIndex + searchText.length
        super.setText(coloredText(text, startIndex, endIndex))
    }

    /**
     * Every assignment passes through here, including the trimmed text from onMeasure.
     */
    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        super.setText(text, type)
        originalText = text.toString()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (layout != null) {
            Log.v("Highway", "lineCount ${layout.lineCount}")
            if (layout.lineCount > 3) {
                originalText = text.toString()
                // The match is found again in the text shown, which an earlier pass may have cut.
                startIndex = originalText.indexOf(searchText, ignoreCase = true)
                endIndex = startIndex + searchText.length

                // Roughly three lines' worth of characters, minus the term, split over both sides.
                // For example, 300 chars on 6 lines with a 10-char term gives (900/6 - 10)/2 = 70.
                var windowSize = (((originalText.length * 3) / layout.lineCount) - searchText.length) / 2

                val (startSubstringIndex, startRemainingSize) = defineStartSubstringIndex(startIndex, windowSize)

                // An ellipsis is shown at the start only when the start bound had no leftover.
                val startEllipsize = startRemainingSize <= 0

                val (endSubstringIndex, endRemainingSize) = defineEndSubstringIndex(originalText.length, endIndex, windowSize, startRemainingSize)

                val endEllipsize = endRemainingSize <= 0

                // The variable now holds the start cut index. If the end had room left over, the
                // start window grows by that amount. From the helper's example, a match at 170–180
                // with a leftover of 50 gives a start of 170-120 = 50.
                windowSize = if (endRemainingSize > 0) {
                    val (startSearchIndex, _) = defineStartSubstringIndex(startIndex, windowSize + endRemainingSize)
                    startSearchIndex
                } else {
                    startSubstringIndex
                }

                originalText = originalText.substring(Math.max(windowSize, 0), Math.min(endSubstringIndex, originalText.length))

                val ellipsizeString = (if (startEllipsize) ellipsizeText else "") + originalText + (if (endEllipsize) ellipsizeText else "")

                // The match is searched again because a leading "..." shifts its position.
                val searchIndex = ellipsizeString.indexOf(searchText, ignoreCase = true)
                text = coloredText(ellipsizeString, searchIndex, searchIndex + searchText.length)

                // Measures the shortened text so the layout reflects it; if it still wraps past
                // three lines, onMeasure trims again.
                this.measure(widthMeasureSpec, heightMeasureSpec)
            }
        }
    }

    /**
     * Returns the start cut and how far the window overran position 0. For example, match start 30
     * with window 70 gives (0, 40).
     */
    private fun defineStartSubstringIndex(startSearchIndex: Int, windowSize: Int): Pair<Int, Int> {
        var searchIndex = startSearchIndex
        var remainingSize = 0

        searchIndex -= windowSize
        if (searchIndex < 0) {
            remainingSize = windowSize - startSearchIndex
            searchIndex = 0
        }

        return Pair(searchIndex, remainingSize)
    }

    /**
     * The end leftover is only reported when the start had none. Example: length 200, match end
     * 180, window 70 gives (200, 50).
     */
    private fun defineEndSubstringIndex(textLength: Int, endSearchIndex: Int, windowSize: Int, startRemainingSize: Int): Pair<Int, Int> {
        var searchIndex = endSearchIndex
        var remainingSize = 0

        searchIndex += (startRemainingSize + windowSize)
        if (searchIndex >= textLength) {
            remainingSize = when (startRemainingSize) {
                0 -> endSearchIndex + windowSize - textLength
                else -> 0
            }
            searchIndex = textLength
        }

        return Pair(searchIndex, remainingSize)
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)

    constructor(context: Context, attr: AttributeSet?, defStyleAttr: Int) : super(context, attr, defStyleAttr)

    init {
        // Turns off the view's own ellipsizing so only the trimming in onMeasure shortens the
        // text.
        this.ellipsize = null
    }

    private fun coloredText(text: CharSequence, startIndex: Int, endIndex: Int): CharSequence {
        if (startIndex >= 0) {
            val spannableString = SpannableString(text)
            // Exclusive-exclusive bounds keep the colour from spreading to text inserted at either
            // edge.
            spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.search_result_color)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spannableString
        }
        return text
    }
}
