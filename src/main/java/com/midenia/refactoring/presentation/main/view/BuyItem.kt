/*
 * Compound view that inflates a buy-item layout into itself and fills the button text, balloon,
 * description and icon from BuyItem styled attributes. The setters below can later replace these
 * values at runtime.
 */
package com.midenia.refactoring.presentation.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.midenia.refactoring.utils.fromHtml
import com.midenia.theorytest.R
import com.midenia.theorytest.ui.views.CustomTextView

class BuyItem(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(com.midenia.carlite.R.layout.view_buy_item, this, true)
        // The TypedArray must stay open until every attribute is read, then be released by the
        // recycle call at the end of init.
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.BuyItem, 0, 0)

        //buy button text
        array.getString(R.styleable.BuyItem_buyItemButton)?.let { findViewById<CustomTextView>(R.id.item_text)
                .text = it.fromHtml() }

        //marketing balloon views
        val balloonText = array.getString(R.styleable.BuyItem_buyItemBalloon)
        // The balloon is hidden only when the attribute is missing; an empty string still leaves
        // it visible.
        findViewById<TextView>(R.id.item_balloon).apply {
            text = balloonText ?: ""
            visibility = if (balloonText != null) View.VISIBLE else View.GONE
        }

        //description text
        val descriptionText = array.getString(R.styleable.BuyItem_buyItemDescription)
        findViewById<CustomTextView>(R.id.item_description).apply {
            text = (descriptionText ?: "").fromHtml()
            visibility = if (descriptionText != null) View.VISIBLE else View.GONE
        }

        //icon views
        val iconRes = array.getResourceId(R.styleable.BuyItem_buyItemIcon, 0)
        findViewById<ImageView>(R.id.item_icon).apply {
            // A resource id of 0 means no icon attribute was set, so the image view is hidden.
            visibility = if (iconRes == 0) View.GONE else View.VISIBLE
            setImageResource(iconRes)
        }
        array.recycle()
    }

    /**
     * The text argument is a string resource id, not literal text, and it is not passed through
     * the HTML conversion.
     */
    fun setButton(text: Int) {
        findViewById<CustomTextView>(R.id.item_text).setText(text)
    }

    /**
     * Showing the balloon unconditionally undoes the GONE state set in init when no balloon
     * attribute was given.
     */
    fun setBalloonText(text: String){
        findViewById<TextView>(R.id.item_balloon).apply {
            this.text = text
            visibility = View.VISIBLE
        }
    }

    fun setDescription(text: Int){
        findViewById<CustomTextView>(R.id.item_description).apply {
            setText(text)
            visibility = View.VISIBLE
        }
    }

    /**
     * The listener is attached to the inner item_button, not to this layout, so only taps on the
     * button fire it.
     */
    fun setOnClickListener(listener: () -> Unit) {
        findViewById<RelativeLayout>(R.id.item_button).setOnClickListener { listener() }
    }

}
