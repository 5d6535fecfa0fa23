/*
 * Inflates view_top_message into itself and lets a caller set the message and the two buttons'
 * labels and click actions, then show or hide the whole bar.
 */
package com.midenia.refactoring.presentation.main.practice

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.midenia.carlite.R

/**
 * A message with two buttons at the top of the topics page (rating and progress prompts).
 */
class TopMessageView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.view_top_message, this)
    }

    fun setMessage(@StringRes message: Int) {
        findViewById<TextView>(R.id.top_message_text).setText(message)
    }

    fun setMessage(message: String) {
        findViewById<TextView>(R.id.top_message_text).text = message
    }

    fun setPositiveButton(@StringRes text: Int, onClick: () -> Unit) {
        setButton(R.id.top_message_positive, text, onClick)
    }

    fun setNegativeButton(@StringRes text: Int, onClick: () -> Unit) {
        setButton(R.id.top_message_negative, text, onClick)
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        // GONE, not INVISIBLE, so the hidden bar takes no space in the layout.
        visibility = View.GONE
    }

    private fun setButton(id: Int, @StringRes text: Int, onClick: () -> Unit) {
        // Views are looked up on each call, so the ids must exist in view_top_message.
        findViewById<Button>(id).apply {
            setText(text)
            // Each call replaces the button's earlier click action; the lambda adapts the Kotlin
            // function to a click listener.
            setOnClickListener { onClick() }
        }
    }
}
