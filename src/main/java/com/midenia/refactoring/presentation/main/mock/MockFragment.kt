/*
 * Drives the mock-test menu screen, which shows either an explanation text or one of two result
 * plots (overall or by topic). On each resume it checks the stored mock statistics and restores
 * the plot choice, which is saved as the "BarPlotDisplay" boolean through Utils. The two mode
 * buttons switch plots, save the choice and call setContentHeight. setContentHeight waits for the
 * next global layout, then caps the plots container at the space left after the fixed bars. The
 * start button builds a Test and launches MockTestActivity, sometimes after a notice dialog.
 * preferences is created in onViewCreated, and showByTopicsPlot depends on it, so that method must
 * not run before it.
 */
package com.midenia.refactoring.presentation.main.mock

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import com.midenia.carlite.R
import com.midenia.refactoring.data.preferences.legacy.Preferences
import com.midenia.refactoring.data.preferences.legacy.PreferencesImpl
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.main.header.HeaderFragment
import com.midenia.refactoring.utils.fromHtml
import com.midenia.theorytest.Options
import com.midenia.theorytest.mock.Mock
import com.midenia.theorytest.model.Test
import com.midenia.theorytest.statistics.Statistics
import com.midenia.theorytest.ui.activities.MockTestActivity
import com.midenia.theorytest.ui.dialogs.HelpDialogFragment
import com.midenia.theorytest.utils.Utils
import kotlinx.android.synthetic.main.mock_menu_fragment.*

class MockFragment : HeaderFragment<MockContract.Presenter>(), MockContract.View {

    // Tracks which plot is selected and is mirrored to the "BarPlotDisplay" boolean, so onResume
    // and the mode buttons agree on the current mode.
    private var isBarPlotDisplayed = false
    // Lets setContentHeight's layout listener apply the height at most once for each call.
    private var isContentHeightSetup = false

    // Nullable because it is only created in onViewCreated; showByTopicsPlot dereferences it with
    // !!, so it throws if called earlier.
    private var preferences: Preferences? = null

    companion object {
        fun newInstance() = MockFragment()
    }

    // HeaderFragment calls this with its navigator to obtain the presenter for this view.
    override fun createPresenter(navigator: Navigator): MockContract.Presenter = MockPresenter(navigator)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.mock_menu_fragment, container, false)
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Fragment Lifecycle
    ////////////////////////////////////////////////////////////////////////////////////////////////

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        header.setTitle(getString(R.string.MockTest))

        preferences = PreferencesImpl(context)

        btn_overall.setOnClickListener { onBtnOverallClick() }
        btn_by_topic.setOnClickListener { onBtnByTopicClick() }
        start_button.setOnClickListener { startMockTest() }
        // The listener is attached before isChecked is restored, so restoring the value also
        // writes the same value back to Options.
        auto_move_switch.setOnCheckedChangeListener { _, isChecked -> Options.instance(context).autoMoveOptionMock = isChecked }
        auto_move_switch.isChecked = Options.instance(context).autoMoveOptionMock
        // Tapping the whole row flips the switch, which fires the listener above and saves the
        // option.
        auto_move.setOnClickListener { auto_move_switch.isChecked = !auto_move_switch.isChecked }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // User Interface
    ////////////////////////////////////////////////////////////////////////////////////////////////

    override fun onResume() {
        super.onResume()
        // Re-read on every resume, so a value written elsewhere takes effect on return;
        // startMockTest, for example, forces it to true.
        isBarPlotDisplayed = Utils.getBool(activity, "BarPlotDisplay", false)

        plot_bar.updateNumberOfUnlockTopics()

        val stats = Statistics.instance(activity)
        // With no mock results yet, all plots are hidden and the explanation text takes their
        // place.
        if (stats.getMockStatistics().size == 0) {
            bottom_bar.visibility = View.INVISIBLE
            plot_bar.visibility = View.GONE
            plot.visibility = View.GONE
            bar_plot_title.visibility = View.GONE

            mock_explanation.visibility = View.VISIBLE

            // The placeholders are filled with the configured question count and the test time
            // string.
            val mockExplanationText = getString(R.string.mock_explanation_text, resources.getInteger(R.integer.number_of_questions_in_mock), getString(R.string.mock_test_time))
            // When locked topics exist, a second paragraph is appended after a blank line.
            val fullExplanationText = if (getAppModule().accessService.hasLockedTopics())
                mockExplanationText + "\n\n" + getString(R.string.mock_explanation_text_lite)
            else
                mockExplanationText

            mock_explanation.text = fullExplanationText

            // The container goes back to wrap-content, which undoes any fixed height that
            // setContentHeight applied earlier, so the explanation sets its own height.
            plots_container.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            mock_explanation.visibility = View.GONE
            bottom_bar.visibility = View.VISIBLE

            if (isBarPlotDisplayed)
                showByTopicsPlot()
            else
                showOverAllPlot()

            // Each plot is sized to its own preferred height, and setContentHeight then caps only
            // the surrounding container.
            plot_bar.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, plot_bar.plotHeight)
            plot.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, plot.plotHeight)

            setContentHeight()
        }
    }

    override fun onActionButtonClicked() {
        // context!! throws if the fragment is no longer attached when the action button fires.
        HelpDialogFragment.show(
            context!!, childFragmentManager,
            resources.getStringArray(R.array.MockHelpLite),
            resources.getStringArray(R.array.MockHelp),
            resources.getStringArray(R.array.MockHelpTitles)
        )
    }

    // Does nothing when the overall plot is already shown, which avoids a redundant save and
    // layout pass.
    private fun onBtnOverallClick() {
        if (isBarPlotDisplayed) {
            isBarPlotDisplayed = false
            Utils.setBool(activity, "BarPlotDisplay", isBarPlotDisplayed)
            showOverAllPlot()
            setContentHeight()
        }
    }

    private fun onBtnByTopicClick() {
        if (!isBarPlotDisplayed) {
            isBarPlotDisplayed = true
            Utils.setBool(activity, "BarPlotDisplay", isBarPlotDisplayed)
            showByTopicsPlot()
            setContentHeight()
        }
    }

    private fun showByTopicsPlot() {
        // The flag is stored before the dialog is shown, so this info message appears only the
        // first time the by-topic plot is displayed.
        if (!preferences!!.isMockByTopicStatisticsInfoShowed()) {
            preferences?.mockByTopicStatisticsInfoShowed()
            val explanation = getString(R.string.MockByTopicStatisticsInfoMessage)
            // An empty title makes showMessage skip setTitle, so the dialog shows only a message.
            val title = ""
            val okButton = getString(R.string.OK)
            showMessage(title, explanation, okButton)
        }

        plot_bar.visibility = View.VISIBLE
        plot.visibility = View.GONE
        bar_plot_title.visibility = View.VISIBLE
        btn_overall.setTextColor(Utils.getColor(activity, R.attr.results_mode_button_text_color))
        btn_by_topic.setTextColor(Utils.getColor(activity, R.attr.results_mode_button_selected_text_color))
    }

    private fun showOverAllPlot() {
        plot_bar.visibility = View.GONE
        plot.visibility = View.VISIBLE
        bar_plot_title.visibility = View.GONE
        btn_overall.setTextColor(Utils.getColor(activity, R.attr.results_mode_button_selected_text_color))
        btn_by_topic.setTextColor(Utils.getColor(activity, R.attr.results_mode_button_text_color))
    }

    private fun setContentHeight() {
        // Content height is applied only once per call; the flag is reset on each call, and the
        // listener removes itself on the layout it handles.
        isContentHeightSetup = false

        // The listener runs after the next layout, when root.height has been measured. It removes
        // itself first, so the relayout caused by the new layoutParams does not trigger it again.
        root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener { override fun onGlobalLayout() {
            root.viewTreeObserver.removeOnGlobalLayoutListener(this)
            if (!isContentHeightSetup) {
                isContentHeightSetup = true
                val rootHeight = root.height

                // excess is computed as sum of view heights, that are needed to display other then plots elements of MockFragment
                val excess = resources.getDimensionPixelSize(R.dimen.toolbar_height) +
                        resources.getDimensionPixelSize(R.dimen.practice_menu_fragment_bottom_bar_height) +
                        resources.getDimensionPixelSize(R.dimen.start_button_height) +
                        2 * resources.getDimensionPixelSize(R.dimen.mock_menu_vertical_padding) +
                        auto_move_container.height + resources.getDimensionPixelSize(R.dimen.mock_plots_top_margin)

                // The displayed plot's height is capped by the space left over for plots.
                val plotHeight = if (isBarPlotDisplayed) plot_bar.plotHeight else plot.plotHeight
                val desiredContentHeight = rootHeight - excess
                // The smaller of the two heights wins. For example, with rootHeight 1800 and
                // excess 700 the limit is 1100, so a 900 plot keeps 900 and a 1400 plot is cut to
                // 1100.
                val contentHeight = if (plotHeight <= desiredContentHeight) plotHeight else desiredContentHeight

                plots_container.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight)
            }
        } })
    }

    private fun startMockTest() {
        // The Test is built from the app config and access service and passed as the "test" extra,
        // so it must be a type an Intent can carry.
        val test: Test = Mock.create(activity, getAppModule().config, getAppModule().accessService)
        val mockIntent = Intent(activity, MockTestActivity::class.java)
        mockIntent.putExtra("test", test)
        // Saved before launch, so the by-topic plot is selected when the user comes back to this
        // menu.
        Utils.setBool(activity, "BarPlotDisplay", true)

        // For the Dutch mock a notice is shown before starting the test while topics are locked.
        if (resources.getBoolean(R.bool.is_dutch_mock) && getAppModule().accessService.hasLockedTopics()) {
            val dlgAlert = AlertDialog.Builder(activity)
            dlgAlert.setMessage(fromHtml(getString(R.string.Dutch_mock_start_message_if_hazard_locked)))
                .setPositiveButton(R.string.OK) { _, _ -> startActivity(mockIntent) }
            dlgAlert.create().show()
        } else
            startActivity(mockIntent)
    }

    private fun showMessage(title: String, message: String, button: String) {
        val dlgAlert = AlertDialog.Builder(activity)
        // The empty handler makes the button simply dismiss the dialog.
        dlgAlert.setMessage(message).setPositiveButton(button) { _, _ -> }
        if (title.isNotEmpty())
            dlgAlert.setTitle(title)
        dlgAlert.create().show()
    }
}
