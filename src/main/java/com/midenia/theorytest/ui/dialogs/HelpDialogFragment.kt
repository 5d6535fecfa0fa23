/*
 * Shows help as a dialog of swipeable HTML pages, one per item string, each with its own title and
 * up to five page dots. The static show methods replace any fragment already tagged "dialog" and
 * pick lite or full items from the app's theory type and topic locks. Each page renders its text
 * in its own WebView, and a page change listener keeps the title and dots in step with the current
 * page. The pager height is set from the display height on creation and on each configuration
 * change, and closing notifies the hosting activity if it listens.
 */
package com.midenia.theorytest.ui.dialogs

import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.midenia.refactoring.data.config.TheoryType
import com.midenia.refactoring.utils.appModule
import com.midenia.refactoring.utils.createWebView
import com.midenia.theorytest.R
import com.midenia.theorytest.utils.Utils

class HelpDialogFragment : DialogFragment() {
    companion object {
        /**
         * Argument bundle keys; ITEMS and TITLES hold the dialog's page texts and titles, TEXT one
         * page's text.
         */
        const val TITLE = "title"
        const val TEXT = "text"
        const val ITEMS = "items"
        const val TITLES = "titles"

        @JvmStatic
        fun newInstance(items: Array<String>?, titles: Array<String>?): HelpDialogFragment {
            val fragment = HelpDialogFragment()
            val args = Bundle()
            args.putStringArray(ITEMS, items)
            args.putStringArray(TITLES, titles)
            fragment.arguments = args
            return fragment
        }

        /**
         * Removes any fragment tagged "dialog" in the same transaction that shows the new one, so
         * a repeat call replaces the earlier dialog, and Back reverses the transaction.
         */
        fun show(fm: FragmentManager, items: Array<String>?, titles: Array<String>?) {
            val ft = fm.beginTransaction()
            val prev = fm.findFragmentByTag("dialog")
            if (prev != null) {
                ft.remove(prev)
            }
            ft.addToBackStack(null)
            newInstance(items, titles).show(ft, "dialog")
        }

        @JvmStatic
        fun show(context: Context, fm: FragmentManager, liteItems: Array<String>?, fullItems: Array<String>?, titles: Array<String>?) {
            val appModule = appModule(context)
            // Lite help is shown only without a theory type while topics are still locked
            val items = when (appModule.config.theoryType) {
                TheoryType.None -> if (appModule.accessService.hasLockedTopics()) {
                    liteItems
                } else {
                    fullItems
                }
                else -> fullItems
            }
            show(fm, items, titles)
        }
    }

    class PageFragment : Fragment() {
        companion object {
            fun newInstance(text: String?): PageFragment {
                val fragment = PageFragment()
                val args = Bundle()
                args.putString(TEXT, text)
                fragment.arguments = args
                return fragment
            }
        }

        /**
         * Created in onCreateView and destroyed in onDestroyView, so each view of the page gets a
         * fresh WebView.
         */
        private var webView: WebView? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            webView = context.createWebView()
            return inflater.inflate(R.layout.help_dialog_fragment_page_layout, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            val text = arguments!!.getString(TEXT)
            // Loads the text as inline HTML in a body with justified alignment; a null text is
            // inserted as the string "null" by the template.
            webView?.loadDataWithBaseURL(null, "<body  style=\"text-align:justify;\">$text</body>", "text/html", "utf-8", null)
            view.findViewById<FrameLayout>(R.id.web_view_container).addView(webView)

        }

        override fun onDestroyView() {
            super.onDestroyView()
            // The page's WebView is cleared and destroyed with the page's view, which a stop
            // keeps for the return.
            webView?.clearCache(true)
            webView?.destroy()
        }
    }

    /**
     * Set in onCreateView and read by setViewPagerHeight, which therefore relies on the view
     * having been created.
     */
    private var viewPager: ViewPager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_CustomDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.help_dialog_fragment, container, false)
        viewPager = rootView.findViewById(R.id.view_pager)
        rootView.findViewById<LinearLayout>(R.id.close_icon).setOnClickListener {
            dismiss()
        }

        // Requires ITEMS and TITLES in the arguments, with at least as many titles as items, since
        // both are dereferenced with !! and titles are indexed by page position.
        val args = arguments!!
        val items = args.getStringArray(ITEMS)
        val titles = args.getStringArray(TITLES)
        // The state adapter creates a PageFragment per position on demand, and only the current
        // page is resumed.
        viewPager!!.adapter = object : FragmentStatePagerAdapter(childFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return PageFragment.newInstance(items!![position])
            }

            override fun getCount(): Int {
                return items!!.size
            }
        }
        val imageViews = arrayOf(
                rootView.findViewById<ImageView>(R.id.ic_1),
                rootView.findViewById(R.id.ic_2),
                rootView.findViewById(R.id.ic_3),
                rootView.findViewById(R.id.ic_4),
                rootView.findViewById(R.id.ic_5)
        )
        // Shows one dot per page among the five: with three items, ic_1 to ic_3 are visible and
        // ic_4 and ic_5 are gone.
        for (i in imageViews.indices) {
            imageViews[i].visibility = if (i <= items!!.size - 1) View.VISIBLE else View.GONE
        }
        // A single page needs no dots, so the whole dots row is hidden.
        if (items!!.size == 1) {
            rootView.findViewById<View>(R.id.dots).visibility = View.GONE
        }
        val title = rootView.findViewById<TextView>(R.id.title)
        title.text = titles!![0]
        // On each page change the title follows the page, and the dot at the selected position
        // gets the theme's filled icon while every other dot gets the outline icon.
        viewPager!!.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                title.text = titles[position]
                for (i in imageViews.indices) {
                    imageViews[i].setImageResource(Utils.getResId(context, if (i == position) R.attr.ic_help_page_fill_dot else R.attr.ic_help_page_outline_dot))
                }
            }
        })
        setViewPagerHeight()
        return rootView
    }

    /**
     * The display height can change here, so the pager height is recomputed.
     */
    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
        setViewPagerHeight()
    }

    /**
     * Notifies the hosting activity only when it implements OnHelpClosedListener.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val activity = activity
        if (activity is OnHelpClosedListener) {
            activity.onHelpClosed()
        }
    }

    interface OnHelpClosedListener {
        fun onHelpClosed()
    }

    private fun setViewPagerHeight() {
        val displayMetrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Fixes the pager at 60% of the display height, truncated to whole pixels: a 1920-pixel
        // display gives a 1152-pixel pager.
        viewPager!!.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (displayMetrics.heightPixels * .60f).toInt())
    }
}
