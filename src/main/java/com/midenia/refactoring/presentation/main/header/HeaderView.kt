/*
 * Lays out the shared header and exposes setters for its title, buttons and action icon, plus
 * click hooks that HeaderFragment connects to the presenter. The child references are bound in
 * onFinishInflate, so the view must be inflated from XML and no setter may run before then; all
 * six ids must exist among the children, because binding a missing one to a non-null property
 * throws.
 */
package com.midenia.refactoring.presentation.main.header

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.midenia.carlite.R

/**
 * The common header: menu or back button, title, and an action button with an optional icon.
 * Its children come from view_header, unless the layout declares them inside it.
 */
class HeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs) {

    private lateinit var menuButton: View
    private lateinit var backButton: View
    private lateinit var titleText: TextView
    private lateinit var actionButton: View
    private lateinit var actionIcon: ImageView
    private lateinit var actionText: TextView

    /**
     * Runs after the XML children are added, so childCount tells whether the layout supplied its
     * own.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        if (childCount == 0) {
            inflate(context, R.layout.view_header, this)
        }
        menuButton = findViewById(R.id.header_menu_button)
        backButton = findViewById(R.id.header_back_button)
        titleText = findViewById(R.id.header_title)
        actionButton = findViewById(R.id.action_button)
        actionIcon = findViewById(R.id.header_action_icon)
        actionText = findViewById(R.id.header_action_text)
    }

    fun setTitle(title: String) {
        titleText.text = title
    }

    fun setTextColor(@ColorRes color: Int) {
        // The argument is a color resource id, resolved against this view's context, not a color
        // value.
        titleText.setTextColor(ContextCompat.getColor(context, color))
    }

    fun hideMenuButton() {
        menuButton.visibility = View.GONE
    }

    /**
     * The back button takes the menu button's place.
     */
    fun showBackButton() {
        menuButton.visibility = View.GONE
        backButton.visibility = View.VISIBLE
    }

    fun hideActionButton() {
        actionButton.visibility = View.GONE
    }

    fun setActionButton(text: String, isActive: Boolean) {
        actionText.text = text
        actionText.visibility = View.VISIBLE
        // The button takes taps in both states; isActive is only the look of its text.
        actionText.isEnabled = isActive
        // An inactive label is drawn at alpha 0.5, half as opaque as an active one at 1.
        actionText.alpha = if (isActive) 1f else 0.5f
        actionButton.visibility = View.VISIBLE
    }

    /**
     * Only the icon's visibility changes; the action button itself stays as it was set before.
     */
    fun showActionIcon(@DrawableRes icon: Int) {
        actionIcon.setImageResource(icon)
        actionIcon.visibility = View.VISIBLE
    }

    fun hideActionIcon() {
        actionIcon.visibility = View.GONE
    }

    /**
     * Each of these setters replaces its button's earlier listener rather than adding one.
     */
    fun setOnMenuClickListener(listener: OnClickListener) = menuButton.setOnClickListener(listener)

    fun setOnBackClickListener(listener: OnClickListener) = backButton.setOnClickListener(listener)

    fun setOnActionClickListener(listener: OnClickListener) = actionButton.setOnClickListener(listener)
}
