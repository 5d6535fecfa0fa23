/*
 * Shows the case studies list with a progress value per item and a bottom bar for starting a test
 * on the selected ones. onViewCreated loads the case studies, statistics and question source, then
 * builds the adapter from them, so the three must be set before setList runs. Clicks on locked
 * items go to the presenter. Clicks on other items re-check the adapter's selection and slide the
 * bar in or out. onResume recomputes progress so results from a finished test appear on return.
 */
package com.midenia.refactoring.presentation.main.casestudies

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.recyclerview.widget.LinearLayoutManager
import com.midenia.carlite.R
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.main.header.HeaderFragment
import com.midenia.refactoring.presentation.main.header.HeaderView
import com.midenia.theorytest.Injection
import com.midenia.theorytest.casestudies.CaseStudies
import com.midenia.theorytest.casestudies.CaseStudiesTest
import com.midenia.theorytest.questions.QuestionsSource
import com.midenia.theorytest.statistics.Statistics
import com.midenia.theorytest.ui.activities.CaseStudiesTestActivity
import com.midenia.theorytest.ui.adapters.CaseStudiesAdapter
import com.midenia.theorytest.ui.adapters.DividerItemDecoration
import com.midenia.theorytest.ui.dialogs.HelpDialogFragment
import kotlinx.android.synthetic.main.case_studies_menu_fragment.*

class CaseStudiesFragment : HeaderFragment<CaseStudiesPresenter>(), CaseStudiesContract.View {

    companion object {
        fun newInstance(): CaseStudiesFragment {
            return CaseStudiesFragment()
        }
    }

    // Holds the selection state; it stays null until setList, and updateBottomBar and startTest
    // dereference it with !!.
    private var qAdapter: CaseStudiesAdapter? = null
    private var caseStudies: CaseStudies? = null
    // Tracks the bar's animated position so show and hide run only on a change between none and
    // some selected.
    private var isBottomBarVisible = false

    /* The instance of statistics */
    private var statistics: Statistics? = null

    // Source of the questions which we currently use
    private var questionsSource: QuestionsSource? = null

    override fun createPresenter(navigator: Navigator): CaseStudiesPresenter {
        return CaseStudiesPresenter(navigator)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): android.view.View? {
        return inflater.inflate(R.layout.case_studies_menu_fragment, container, false)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set the pageTitle
        val header: HeaderView = requireView().findViewById(com.midenia.theorytest.R.id.header)
        header.setTitle(getString(R.string.Case_Studies))

        // setList below calls getCaseStudyStatistics, which dereferences these three fields with
        // !!, so they must be assigned first.
        caseStudies = CaseStudies(context, Injection.provideAccessService(context))
        statistics = Statistics.instance(context)
        questionsSource = QuestionsSource.instance(context)

        questions_list.setHasFixedSize(true)
        questions_list.layoutManager = LinearLayoutManager(context)
        questions_list.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        setList()

        // On start test button action.
        btn_start.setOnClickListener {
            startTest()
        }

        // On deselected all
        btn_deselect_all.setOnClickListener {
            onBtnDeselect()
        }
        // A zero duration moves the bar off screen at once, so the screen opens with no bar and
        // disabled buttons until something is selected.
        hideBottomBar(0)
    }

    override fun onResume() {
        super.onResume()
        // Update only statistics information.
        qAdapter?.updateData(getCaseStudyStatistics())
    }

    override fun onActionButtonClicked() {
        HelpDialogFragment.show(
            context!!,
            childFragmentManager,
            resources.getStringArray(R.array.CaseStudyHelp),
            resources.getStringArray(R.array.CaseStudyHelp),
            resources.getStringArray(R.array.CaseStudyHelpTitles)
        )
    }

    // Gives one progress value per case study, in list order. -1 is kept only when no question is
    // attempted and none has a positive result. Otherwise the value is the count of questions with
    // a positive result, whichever question comes first. Example: three questions, the first not
    // attempted, two with positive results gives 2.
    private fun getCaseStudyStatistics(): IntArray {
        // Every slot starts at -1, meaning the case study has not been started.
        val csProgress = IntArray(caseStudies!!.caseStudies.size)
        for (i in csProgress.indices)
            csProgress[i] = -1
        for (i in 0 until caseStudies!!.caseStudies.size) {
            val caseStudy = caseStudies!!.caseStudies[i]
            for (j in 0 until caseStudy.questions.size) {

                // Find question
                val currentQuestion = questionsSource!!.getQuestion(caseStudy.questions[j].questionId)

                // Check statistics to find out progress
                val questionResult = statistics!!.getQuestionResult(currentQuestion.identifier)

                // The value is raised to 0 only while still negative, so a later attempted question
                // never wipes counts already added.
                if (statistics!!.getCaseStudyStatistics(caseStudy.questions[j].questionId)
                    && csProgress[i] < 0
                )
                    csProgress[i] = 0
                // Each positive result adds one on top of at least 0, so a first success on a -1
                // slot gives 1, not 0.
                if (questionResult > 0)
                    csProgress[i] = maxOf(csProgress[i], 0) + 1
            }
        }

        return csProgress
    }

    private fun setList() {
        // Set adapter
        qAdapter = CaseStudiesAdapter(activity, caseStudies, getCaseStudyStatistics(), CaseStudiesAdapter.OnItemClickListener { itemId ->
            val caseStudy = caseStudies!!.getCaseStudyById(itemId)
            if (caseStudy.isLocked)
                presenter.onLockCaseStudyClick()
            else
                updateBottomBar()
        })
        questions_list.adapter = qAdapter
    }

    private fun updateBottomBar() {
        val selectedItems = qAdapter!!.selectedItems
        val count = selectedItems.size
        // Only changes of state animate: going from one to two selected items leaves a visible bar
        // untouched.
        if (count > 0 && !isBottomBarVisible) {
            showBottomBar(300)
        }
        if (count == 0 && isBottomBarVisible) {
            hideBottomBar(300)
        }
    }

    private fun hideBottomBar(animTime: Int) {
        // Moves the bar down by its own height, from y offset 0 to the bar height in pixels,
        // pushing it out of view.
        val bottomAnimation: Animation = TranslateAnimation(
            0f, 0f, 0f,
            resources.getDimensionPixelSize(R.dimen.practice_menu_fragment_bottom_bar_height).toFloat()
        )
        bottomAnimation.duration = animTime.toLong()
        // Keeps the bar at its end position once the animation finishes; without it the bar would
        // jump back into view.
        bottomAnimation.fillAfter = true
        bottom_bar.startAnimation(bottomAnimation)
        isBottomBarVisible = false
        // A view animation moves only where the bar is drawn, not where it takes touches, so the
        // buttons are made unclickable while the bar is hidden.
        btn_start.isClickable = false
        btn_deselect_all.isClickable = false
    }

    private fun showBottomBar(animTime: Int) {
        // The reverse of hideBottomBar: starts one bar height below and ends at offset 0.
        val bottomAnimation: Animation = TranslateAnimation(
            0f, 0f,
            resources.getDimensionPixelSize(R.dimen.practice_menu_fragment_bottom_bar_height).toFloat(), 0f
        )
        bottomAnimation.duration = animTime.toLong()
        bottomAnimation.fillAfter = true
        bottom_bar.startAnimation(bottomAnimation)
        isBottomBarVisible = true
        btn_start.isClickable = true
        btn_deselect_all.isClickable = true
    }

    private fun onBtnDeselect() {
        qAdapter?.deselectAll()
        // After deselecting everything the count is 0, so a visible bar slides out.
        updateBottomBar()
    }

    private fun startTest() {
        val selectedItems = qAdapter!!.selectedItems
        // Check if there is no selected case studies
        if (selectedItems.size == 0) {
            return
        }
        val intentTest = Intent(activity, CaseStudiesTestActivity::class.java)
        // The selected items are handed to the test activity in the intent under the key below.
        val theoryTest = CaseStudiesTest(0, selectedItems)
        // The receiving activity must read the same key.
        intentTest.putExtra("caseStudyTest", theoryTest)
        startActivity(intentTest)
    }
}
