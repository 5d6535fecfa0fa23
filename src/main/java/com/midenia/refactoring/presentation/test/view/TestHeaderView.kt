/*
 * Compound header view that inflates its own layout into itself and sets up a left button, a right
 * button and a title from the TestHeaderView styleable attributes. Each child shows its attribute
 * text when that attribute is given and is hidden otherwise. Button clicks go through the nullable
 * listener properties, which owners assign after construction. The title can also be read and
 * replaced from code.
 */
package com.midenia.refactoring.presentation.test.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.midenia.carlite.R
import com.midenia.theorytest.ui.views.CustomButton
import com.midenia.theorytest.ui.views.CustomTextView

class TestHeaderView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        RelativeLayout.inflate(context, R.layout.view_question_header, this)
        val typedArray = context.obtainStyledAttributes(attrs, com.midenia.theorytest.R.styleable.TestHeaderView)
        findViewById<CustomButton>(com.midenia.theorytest.R.id.leftButton).applyAttributes(typedArray.getString(com.midenia.theorytest.R.styleable.TestHeaderView_leftButtonText))
        findViewById<CustomButton>(com.midenia.theorytest.R.id.rightButton).applyAttributes(typedArray.getString(com.midenia.theorytest.R.styleable.TestHeaderView_rightButtonText))
        findViewById<CustomTextView>(com.midenia.theorytest.R.id.titleTextView).applyAttributes(typedArray.getString(com.midenia.theorytest.R.styleable.TestHeaderView_titleText))
        // The click lambdas read the listener properties at click time, so listeners assigned
        // after construction still take effect. With no listener set, a click does nothing.
        findViewById<CustomButton>(com.midenia.theorytest.R.id.leftButton).setOnClickListener { leftButtonListener?.invoke() }
        findViewById<CustomButton>(com.midenia.theorytest.R.id.rightButton).setOnClickListener { rightButtonListener?.invoke() }
        // The TypedArray is recycled only after every attribute has been read from it.
        typedArray.recycle()
    }

    var leftButtonListener: (() -> Unit)? = null
    var rightButtonListener: (() -> Unit)? = null

    fun setTitleText(text: String) {
        findViewById<CustomTextView>(com.midenia.theorytest.R.id.titleTextView).text = text
    }
    fun getTitleText(): String {
        return findViewById<CustomTextView>(com.midenia.theorytest.R.id.titleTextView).text.toString()
    }

    /**
     * A missing attribute arrives as null, which gives empty text and GONE, so that child takes no
     * space in the layout.
     */
    private fun TextView.applyAttributes(text: String?) {
        this.text = text ?: ""
        visibility = if (text != null) View.VISIBLE else View.GONE
    }
}
