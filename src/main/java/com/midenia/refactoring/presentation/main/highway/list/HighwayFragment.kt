/*
 * Shows the Highway Code paragraphs in a RecyclerView and lets the header's action button toggle a
 * search child fragment. The presenter built in createPresenter pushes data back through
 * showParagraphs and asks for the rating dialog. Row taps go straight to openSectionPage, which
 * starts the page activity. chaptersList is set up in onCreateView, so a showParagraphs call made
 * before that is silently skipped by the safe call.
 */
package com.midenia.refactoring.presentation.main.highway.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.midenia.carlite.R
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.main.header.HeaderFragment
import com.midenia.refactoring.presentation.main.header.HeaderView
import com.midenia.refactoring.presentation.main.highway.list.model.ParagraphModel
import com.midenia.refactoring.presentation.main.highway.list.recycler.HighwayAdapter
import com.midenia.refactoring.presentation.main.highway.page.HighwayPageActivity
import com.midenia.refactoring.presentation.main.highway.search.HighwaySearchFragment
import com.midenia.theorytest.Injection
import com.midenia.theorytest.utils.Utils
import com.midenia.theorytest.R as TheoryTestR

class HighwayFragment : HeaderFragment<HighwayContract.Presenter>(), HighwayContract.View {

    companion object {
        fun newInstance() = HighwayFragment()
    }

    private var chaptersList: RecyclerView? = null

    override fun createPresenter(navigator: Navigator): HighwayContract.Presenter = HighwayPresenter(
        this, navigator,
        Injection.provideHighwayInteractor(context),
        appModule.config,
        Injection.provideLegacyPreferences(context)
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(R.layout.fragment_highway, container, false)
        chaptersList = layout?.findViewById<View>(R.id.paragraphs_list) as RecyclerView
        // Fixed size lets RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        chaptersList?.setHasFixedSize(true)
        chaptersList?.layoutManager = LinearLayoutManager(context)
        chaptersList?.itemAnimator = DefaultItemAnimator()
        chaptersList?.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The header starts in the idle state, with the search icon shown and Done inactive, which
        // is the same state hideSearch restores.
        view.findViewById<HeaderView>(TheoryTestR.id.header).setTitle(getString(R.string.Highway_Code))
        view.findViewById<HeaderView>(TheoryTestR.id.header).showActionIcon(R.drawable.ic_search_black_24dp)
        view.findViewById<HeaderView>(TheoryTestR.id.header).setActionButton(context!!.getString(R.string.Done), isActive = false)
    }

    override fun showRateMessage() {
        // The dialog cannot be dismissed by back or outside taps, so the user must pick a button.
        // "No thanks" does nothing. "Rate now" records the rating before opening the store listing
        // for this package.
        AlertDialog.Builder(context!!)
            .setMessage(R.string.RateMessage)
            .setTitle(R.string.please_rate_our_app)
            .setCancelable(false)
            .setNegativeButton(R.string.NoThanks) { _, _ -> }
            .setPositiveButton(R.string.RateNow) { _, _ ->
                presenter.appWasRated()
                Utils.launchMarket(context, context!!.packageName)
            }
            .create()
            .show()
    }

    override fun showParagraphs(paragraphs: List<ParagraphModel>) {
        // A new adapter replaces the old one on every call. Row clicks reach openSectionPage
        // through the function reference, with the paragraph and section values.
        val adapter = HighwayAdapter(context!!, paragraphs, ::openSectionPage)
        chaptersList?.adapter = adapter
    }

    override fun onActionButtonClicked() {
        // The tagged child fragment is the only record of whether search is open: if it is found,
        // search is closed, otherwise it is opened.
        val fragment = childFragmentManager.findFragmentByTag(HighwaySearchFragment.TAG)
        if (fragment != null) {
            hideSearch(fragment)
        } else {
            showSearch()
        }
    }

    override fun openSectionPage(paragraph: Int, section: Int) {
        context!!.startActivity(HighwayPageActivity.intent(context!!, paragraph, section))
    }

    private fun showSearch() {
        // The container is made visible and the search fragment is placed in it under TAG, which
        // is the tag onActionButtonClicked looks up on the next tap.
        view!!.findViewById<FrameLayout>(TheoryTestR.id.container).visibility = View.VISIBLE
        childFragmentManager
            .beginTransaction()
            .replace(R.id.container, HighwaySearchFragment.newInstance(), HighwaySearchFragment.TAG)
            .commit()
        // While search is open, the search icon is hidden and Done becomes active, so the button
        // acts as the way to close search.
        view!!.findViewById<HeaderView>(TheoryTestR.id.header).hideActionIcon()
        view!!.findViewById<HeaderView>(TheoryTestR.id.header).setActionButton(context!!.getString(R.string.Done), isActive = true)
    }

    private fun hideSearch(fragment: Fragment) {
        // Reverses showSearch step by step: it hides the container, removes the fragment and
        // restores the icon and the inactive Done button.
        view!!.findViewById<FrameLayout>(TheoryTestR.id.container).visibility = View.GONE
        childFragmentManager
            .beginTransaction()
            .remove(fragment)
            .commit()
        view!!.findViewById<HeaderView>(TheoryTestR.id.header).showActionIcon(R.drawable.ic_search_black_24dp)
        view!!.findViewById<HeaderView>(TheoryTestR.id.header).setActionButton(context!!.getString(R.string.Done), isActive = false)
    }

}
