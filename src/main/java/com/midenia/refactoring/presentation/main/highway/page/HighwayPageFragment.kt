/*
 * Shows a run of highway pages in a ViewPager and forwards button clicks, page changes and
 * resume/pause to a presenter, which answers through the View methods. newInstance packs
 * paragraph, section, page and anchor into arguments, and onCreate turns them into a PageModel and
 * builds the presenter. onViewCreated wires the controls, showPages installs the pager adapter,
 * and updateHeader refreshes the title and buttons. The selected item survives recreation through
 * saved state.
 */
package com.midenia.refactoring.presentation.main.highway.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.midenia.refactoring.presentation.main.highway.page.model.HeaderModel
import com.midenia.refactoring.presentation.main.highway.page.model.PageModel
import com.midenia.refactoring.presentation.main.highway.page.model.PagesModel
import com.midenia.refactoring.presentation.main.highway.page.viewpager.HighwayPageAdapter
import com.midenia.theorytest.Injection
import com.midenia.theorytest.R
import com.midenia.theorytest.ui.views.CustomTextView

class HighwayPageFragment : Fragment(), HighwayPageContract.View {

    private var presenter: HighwayPageContract.Presenter? = null
    private var adapter: HighwayPageAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments!! throws unless the fragment was created through newInstance or given
        // equivalent arguments; a missing anchor reads back as null.
        val model = arguments!!.run {
            PageModel(getInt(PARAGRAPH), getInt(SECTION), getInt(PAGE), getString(ANCHOR))
        }
        // The saved pager position, or -1 on a first creation, lets the presenter return to the
        // page the user was on. The host activity must implement Navigator or the cast throws.
        presenter = HighwayPagePresenter(
            model,
            savedInstanceState?.getInt(CURRENT_ITEM, -1) ?: -1,
            this,
            activity as Navigator,
            Injection.provideHighwayInteractor(context)
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(com.midenia.carlite.R.layout.fragment_highway_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        requireView().findViewById<LinearLayout>(R.id.backButton).setOnClickListener { presenter?.onBackClick() }
        requireView().findViewById<LinearLayout>(R.id.prev_button).setOnClickListener { presenter?.onPrevClick() }
        requireView().findViewById<LinearLayout>(R.id.next_button).setOnClickListener { presenter?.onNextClick() }

        // Swipes and the prev/next methods below both end up here, so the presenter hears of page
        // changes however they happen.
        requireView().findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                presenter?.onPageOpened(position)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        presenter?.onResume()
    }

    override fun onPause() {
        super.onPause()
        presenter?.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate as the presenter's starting item after recreation.
        outState.putInt(CURRENT_ITEM, requireView().findViewById<ViewPager>(R.id.view_pager).currentItem)
    }

    override fun showPages(model: PagesModel) {
        // Pages are child fragments of this fragment, so they are managed by its
        // childFragmentManager.
        adapter = HighwayPageAdapter(childFragmentManager, model.pages)
        requireView().findViewById<ViewPager>(R.id.view_pager).apply {
            this.adapter = this@HighwayPageFragment.adapter
            currentItem = model.currentItem
        }
        // ViewPager reports onPageSelected only when the position actually changes, so an
        // unchanged start, such as 0 on a fresh pager, would go unreported. Calling the presenter
        // directly covers that case, though it may hear the same position twice when the position
        // did change.
        presenter?.onPageOpened(model.currentItem)
    }

    override fun updateHeader(header: HeaderModel) {

        requireView().findViewById<CustomTextView>(R.id.title).text = header.pageTitle

        requireView().findViewById<LinearLayout>(R.id.prev_button).isEnabled = header.prevEnabled
        // Disabled buttons dim their icon to alpha 153 of 255, which is 60% opacity; enabled ones
        // are fully opaque.
        requireView().findViewById<ImageView>(R.id.prev_button_icon)
            .setAlpha(if (header.prevEnabled) 255 else 153)

        requireView().findViewById<LinearLayout>(R.id.next_button).isEnabled = header.nextEnabled
        requireView().findViewById<ImageView>(R.id.next_button_icon)
            .setAlpha(if (header.nextEnabled) 255 else 153)

    }

    override fun showPrevPage() {
        requireView().findViewById<ViewPager>(R.id.view_pager).apply {
            // The resulting onPageSelected reaches presenter.onPageOpened through the listener set
            // in onViewCreated.
            currentItem -= 1
        }
    }

    override fun showNextPage() {
        requireView().findViewById<ViewPager>(R.id.view_pager).apply {
            currentItem += 1
        }
    }

    companion object Factory {
        private const val PARAGRAPH = "paragraph"
        private const val SECTION = "section"
        private const val PAGE = "page"
        private const val ANCHOR = "anchor"
        private const val CURRENT_ITEM = "currentItem"

        fun newInstance(paragraph: Int, section: Int, page: Int, anchor: String? = null) =
            HighwayPageFragment().apply {
                arguments = Bundle().apply {
                    putInt(PARAGRAPH, paragraph)
                    putInt(SECTION, section)
                    putInt(PAGE, page)
                    putString(ANCHOR, anchor)
                }
            }

    }

}
