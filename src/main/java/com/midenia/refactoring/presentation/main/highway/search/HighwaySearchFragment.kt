/*
 * Shows a searchable list of highway rules. Every edit in the search field goes to the presenter,
 * which calls showSearchResults to refresh the adapter. Tapping a result goes back through the
 * presenter to openSearchPage, which starts HighwayPageActivity. The presenter is built in
 * onCreate, before any view exists, so view callbacks reach it through safe calls. onResume and
 * onPause are forwarded so the presenter can stop delivering results while the screen is paused.
 */
package com.midenia.refactoring.presentation.main.highway.search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.midenia.carlite.R
import com.midenia.refactoring.data.highway.model.Rule
import com.midenia.refactoring.presentation.main.highway.page.HighwayPageActivity
import com.midenia.theorytest.Injection
import com.midenia.theorytest.ui.views.CustomEditText
import com.midenia.theorytest.utils.AndroidUtils

class HighwaySearchFragment : Fragment(), HighwaySearchContract.View {

    private var presenter: HighwaySearchContract.Presenter? = null
    private var adapter: HighwaySearchAdapter? = null

    companion object {
        val TAG = "searchFragment"
        fun newInstance() = HighwaySearchFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val interactor = Injection.provideHighwayInteractor(context)
        // Built once per fragment instance, so the same presenter serves every view the fragment
        // recreates.
        presenter = HighwaySearchPresenter(this, interactor)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_highway_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = context!!
        // The click is routed to the presenter, not handled here, so navigation always goes
        // through the contract.
        adapter = HighwaySearchAdapter(context) { searchPage ->
            presenter?.onSearchPageClicked(searchPage)
        }
        view.findViewById<RecyclerView>(com.midenia.theorytest.R.id.results_list).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            // The qualifier is required because inside apply a bare adapter would mean the
            // RecyclerView's own property.
            adapter = this@HighwaySearchFragment.adapter
        }

        view.findViewById<CustomEditText>(com.midenia.theorytest.R.id.search_field).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Fires on every change, so each keystroke starts a separate search with the full
                // current text.
                presenter?.search(s.toString())
            }
        })

        // Returning false after hiding the keyboard leaves the search action unconsumed; any other
        // action returns true and is treated as handled.
        view.findViewById<CustomEditText>(com.midenia.theorytest.R.id.search_field)?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                AndroidUtils.hideKeyboard(this@HighwaySearchFragment.context!!, v)
                false
            } else {
                true
            }
        }
        view.findViewById<CustomEditText>(com.midenia.theorytest.R.id.search_field)?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            val id = v.id
            val searchField = requireView().findViewById<CustomEditText>(com.midenia.theorytest.R.id.search_field)
            if (searchField != null && id == searchField.id) {
                // The keyboard is hidden only when the field loses focus.
                if (!hasFocus) {
                    AndroidUtils.hideKeyboard(this@HighwaySearchFragment.context!!, v)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        presenter?.onResume()
    }

    override fun onPause() {
        super.onPause()
        presenter?.onPause()
    }

    override fun showSearchResults(results: List<Rule>, searchText: String) {
        adapter?.update(results, searchText)
    }

    override fun openSearchPage(rule: Rule) {
        val context = this.context!!
        // Only the rule's paragraph, section and pageNumber are passed on.
        context.startActivity(HighwayPageActivity.intent(context, rule.paragraph, rule.section, rule.pageNumber))
    }
}
