/*
 * Builds a full-screen dimming overlay inside the activity's content frame and removes it again.
 * showIntroView first clears any earlier overlay, measures the target's on-screen rectangle and
 * converts it to content-frame coordinates. It then places the message above or below that
 * rectangle, and onDraw strokes a circle or rectangle round the same rectangle. The overlay's tag
 * is the shared state that lets closeIntroView and isIntroShowing find it later, so a new
 * showIntroView call replaces the old overlay instead of stacking on it.
 */
package com.midenia.refactoring.presentation.main.view.intro

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

/**
 * The tutorial overlay: dims the screen, outlines one target view and shows a message under or
 * over it (without a target view, only the message, centred). A tap anywhere closes it and calls
 * onClosed.
 */
@SuppressLint("ViewConstructor")
class IntroView(context: Context, private val target: Rect?, private val isCircleTarget: Boolean) : FrameLayout(context) {

    private val outline = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 6f
        color = Color.WHITE
    }

    init {
        // ViewGroups skip onDraw by default; without this the outline would never be drawn.
        setWillNotDraw(false)
        setBackgroundColor(Color.argb(170, 0, 0, 0))
        // Being clickable, the overlay takes every tap, so views underneath get none while it is
        // shown.
        isClickable = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (target == null) {
            return
        }
        if (isCircleTarget) {
            // Half the longer side, e.g. a 100 by 60 target gets radius 50, so the circle spans
            // the target's longer side.
            val radius = maxOf(target.width(), target.height()) / 2f
            canvas.drawCircle(target.exactCenterX(), target.exactCenterY(), radius, outline)
        } else {
            canvas.drawRect(target, outline)
        }
    }

    companion object {
        private const val TAG = "IntroView"

        fun showIntroView(activity: Activity, targetView: View?, message: String, isCircleTarget: Boolean, onClosed: () -> Unit) {
            closeIntroView(activity)
            val content = activity.findViewById<ViewGroup>(android.R.id.content)
            // The visible rectangle is in window-level coordinates; subtracting the content
            // frame's window origin makes it relative to the overlay, e.g. target top 300 with the
            // frame at y 80 becomes 220.
            val target = targetView?.let { Rect().apply { it.getGlobalVisibleRect(this) } }
            val origin = IntArray(2)
            content.getLocationInWindow(origin)
            target?.offset(-origin[0], -origin[1])

            val intro = IntroView(activity, target, isCircleTarget)
            intro.tag = TAG
            val text = TextView(activity).apply {
                text = message
                setTextColor(Color.WHITE)
                textSize = 18f
                gravity = Gravity.CENTER
                setPadding(32, 32, 32, 32)
            }
            // The message goes below the target when the target is in the upper half, else above.
            val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            if (target == null) {
                params.gravity = Gravity.CENTER_VERTICAL
            } else if (target.centerY() < content.height / 2) {
                // The text starts just under the target's bottom edge.
                params.topMargin = target.bottom
            } else {
                params.gravity = Gravity.BOTTOM
                // The margin lifts the text's bottom edge to the target's top, e.g. height 1600
                // and top 1200 give 400; a target starting below the frame gives 0.
                params.bottomMargin = maxOf(content.height - target.top, 0)
            }
            intro.addView(text, params)
            // A tap removes the overlay and then runs onClosed, unlike closeIntroView, which only
            // removes it.
            intro.setOnClickListener {
                content.removeView(intro)
                onClosed()
            }
            content.addView(intro, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }

        fun showIntroView(activity: Activity, targetView: View?, @StringRes message: Int, isCircleTarget: Boolean, onClosed: () -> Unit) =
            showIntroView(activity, targetView, activity.getString(message), isCircleTarget, onClosed)

        /**
         * This overload needs a non-null target and draws a rectangle unless told otherwise;
         * requireActivity throws when the fragment is not attached.
         */
        fun showIntroView(fragment: Fragment, targetView: View, @StringRes message: Int, isCircleTarget: Boolean = false, onClosed: () -> Unit) =
            showIntroView(fragment.requireActivity(), targetView, fragment.getString(message), isCircleTarget, onClosed)

        /**
         * Removes the overlay without calling its onClosed.
         */
        fun closeIntroView(activity: Activity) {
            // Returns quietly when the activity has no content frame.
            val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
            content.findViewWithTag<View>(TAG)?.let { content.removeView(it) }
        }

        fun closeIntroView(fragment: Fragment) {
            // A detached fragment has no activity, so nothing is removed.
            fragment.activity?.let { closeIntroView(it) }
        }

        fun isIntroShowing(activity: Activity): Boolean =
            activity.findViewById<ViewGroup>(android.R.id.content)?.findViewWithTag<View>(TAG) != null
    }
}
