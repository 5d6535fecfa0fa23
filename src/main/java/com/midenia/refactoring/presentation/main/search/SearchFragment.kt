/*
 * Provides the question search screen and forwards every user action to a
 * SearchContract.Presenter, which calls back into the three View methods here. onViewCreated sets
 * up the header, the search field, the list and its footer, and the four result filter buttons,
 * then asks for a first search so the list is filled before any typing. showSearchResults puts
 * each question's stored result on it and swaps in a new adapter. setButtonQuestionResultTypeState
 * highlights the active filter. showQuestionsResults opens the clicked result inside a Search-type
 * test.
 */
package com.midenia.refactoring.presentation.main.search

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.midenia.carlite.R
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.main.header.HeaderFragment
import com.midenia.theorytest.Injection
import com.midenia.theorytest.model.Question
import com.midenia.theorytest.model.Test
import com.midenia.theorytest.model.TestType
import com.midenia.theorytest.questions.QuestionsSource
import com.midenia.theorytest.statistics.Statistics
import com.midenia.theorytest.ui.activities.ResultQuestionActivity
import com.midenia.theorytest.ui.adapters.ResultSearchListAdapter
import com.midenia.theorytest.utils.Utils
import kotlinx.android.synthetic.main.search_menu_fragment_phone.*

class SearchFragment : HeaderFragment<SearchContract.Presenter>(), SearchContract.View {

    companion object {
        fun newInstance() = SearchFragment()
    }

    // Builds the presenter with this fragment as its view; the question repository and the
    // statistics service come from Injection using the fragment's context.
    override fun createPresenter(navigator: Navigator): SearchContract.Presenter {
        return SearchPresenter(this,
                navigator,
                Injection.provideQuestionsRepository(context),
                Injection.provideStatisticsService(context),
                appModule.testRepository)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.search_menu_fragment_phone, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        header.setTitle(getString(R.string.Search))

        header.hideActionButton()

        // Only onTextChanged does anything: each edit sends the whole current text, and the
        // presenter reruns the full search with it.
        search_field.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                presenter.onSearchTextChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

        })


        // The footer added below also has a list position, equal to the number of results; the
        // presenter ignores any position at or past that count.
        questions_list.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            presenter.onQuestionClick(position)
        }

        // Adds an empty footer row whose height is taken from test_bottom_bar_height, leaving that
        // much blank space after the last result.
        val layoutInflater = LayoutInflater.from(context)
        val footerView = layoutInflater.inflate(R.layout.empty_footer, questions_list, false)
        val layoutParams = footerView.layoutParams
        layoutParams.height = resources.getDimensionPixelSize(R.dimen.test_bottom_bar_height)
        footerView.layoutParams = layoutParams
        questions_list.addFooterView(footerView)

        btn_all.setOnClickListener { presenter.onButtonAllClick() }
        btn_correct.setOnClickListener { presenter.onButtonCorrectClick() }
        btn_wrong.setOnClickListener { presenter.onButtonWrongClick() }
        btn_flagged.setOnClickListener { presenter.onButtonFlaggedClick() }

        // Runs the first search with whatever text the field holds; an empty string is contained
        // in every text, so with the default All filter every question is listed.
        presenter.onSearchTextChanged(search_field.text.toString())
    }

    override fun showSearchResults(questions: List<Question>) {

        // With no matches the list is hidden and the previous adapter is left in place.
        if (questions.isEmpty()) {
            questions_list.visibility = View.GONE
            return
        }

        // previouslyResult is set on each question before the adapter is built, so each row has
        // its stored result when it is drawn.
        questions.forEach {
            it.previouslyResult = Statistics.instance(context).getQuestionResult(it.identifier)
        }

        questions_list.visibility = View.VISIBLE

        val adapter = ResultSearchListAdapter(context,
                questions, 0,
                QuestionsSource.instance(context).topicNames)
        questions_list.adapter = adapter
    }

    // Every button is first reset to the normal colour and then only the matching one is
    // highlighted; a type not in the four cases, such as Unattempted, leaves all four
    // unhighlighted.
    override fun setButtonQuestionResultTypeState(questionResultType: QuestionResultType) {
        val textColor = Utils.getColor(activity, R.attr.results_mode_button_text_color)
        val selectedColor = Utils.getColor(activity, R.attr.results_mode_button_selected_text_color)

        btn_all.setTextColor(textColor)
        btn_correct.setTextColor(textColor)
        btn_wrong.setTextColor(textColor)
        btn_flagged.setTextColor(textColor)

        when {
            questionResultType == All -> btn_all.setTextColor(selectedColor)
            questionResultType == Correct -> btn_correct.setTextColor(selectedColor)
            questionResultType == Wrong -> btn_wrong.setTextColor(selectedColor)
            questionResultType == Flagged -> btn_flagged.setTextColor(selectedColor)
        }
    }

    // The test keeps the globalIds in list order, so currentQuestion = position opens the question
    // that was clicked; for example, position 2 opens the third result.
    override fun showQuestionsResults(questions: List<Question>, position: Int) {
        val intent = Intent(activity, ResultQuestionActivity::class.java)
        val test = Test.create(activity, TestType.Search, questions.map { it.globalId })
        test.currentQuestion = position
        intent.putExtra("test", test)

        for (questionResult in test.questionResults) {
            questionResult.isAnswered = true
        }
        startActivity(intent)
    }
}
