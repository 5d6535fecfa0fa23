/*
 * Shows coach mode in the menu: CoachPresenter supplies the progress percent through
 * showCoachResult, the start button opens CoachModeActivity directly, and the header's action
 * button opens the coach help. Views are reached through the layout's synthetic properties, so
 * they exist only between onCreateView and onDestroyView.
 */
package com.midenia.refactoring.presentation.main.coach

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.midenia.carlite.R
import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.main.header.HeaderFragment
import com.midenia.theorytest.Injection
import com.midenia.theorytest.ui.coachtest.CoachModeActivity
import com.midenia.theorytest.ui.dialogs.HelpDialogFragment
import kotlinx.android.synthetic.main.coach_menu_fragment.*

/**
 * The menu's coach mode: the coach progress and the start of a coach session.
 */
class CoachFragment : HeaderFragment<CoachContract.Presenter>(), CoachContract.View {

    companion object {
        fun newInstance() = CoachFragment()
    }

    override fun createPresenter(navigator: Navigator): CoachContract.Presenter =
        CoachPresenter(this, navigator, Injection.provideCoachInteractor(context))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.coach_menu_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        header.setTitle(getString(R.string.CoachMode))
        // The session starts without going through the presenter; on return, the presenter's
        // onResume reloads the percent.
        start_button.setOnClickListener { startActivity(Intent(activity, CoachModeActivity::class.java)) }
    }

    override fun onActionButtonClicked() {
        // Overrides HeaderFragment's empty action handler; context!! throws if the fragment is no
        // longer attached.
        HelpDialogFragment.show(
            context!!, childFragmentManager,
            resources.getStringArray(R.array.CoachModeHelpLite),
            resources.getStringArray(R.array.CoachModeHelp),
            resources.getStringArray(R.array.CoachModeHelpTitles)
        )
    }

    override fun showCoachResult(percent: Int) {
        coach_progress.setProgress(percent)
        // invalidate forces a redraw with the new value.
        coach_progress.invalidate()
    }
}
