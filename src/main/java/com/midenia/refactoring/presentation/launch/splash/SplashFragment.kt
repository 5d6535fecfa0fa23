/*
 * Splash screen view that inflates its layout, forwards start-button clicks to the presenter and
 * reveals that button when the presenter asks. createPresenter wires the presenter to the host
 * activity as navigator, the app config and the shared questions source.
 */
package com.midenia.refactoring.presentation.launch.splash

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.midenia.carlite.R
import com.midenia.refactoring.data.config.Config
import com.midenia.refactoring.presentation.base.BaseFragmentImpl
import com.midenia.refactoring.presentation.launch.LaunchContract
import com.midenia.theorytest.questions.QuestionsSource
import com.midenia.theorytest.ui.views.CustomButton

class SplashFragment: BaseFragmentImpl<SplashContract.Presenter>(), SplashContract.View {

    override fun createPresenter(): SplashContract.Presenter {
        // The hosting activity must implement LaunchContract.Navigator, or this cast throws.
        val launchNavigator = activity as LaunchContract.Navigator
        val config: Config = appModule.config
        val questionsSource = QuestionsSource.instance(context)
        return SplashPresenter(this, launchNavigator, config, questionsSource)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<CustomButton>(com.midenia.theorytest.R.id.start_button).setOnClickListener {
            presenter.onStartButtonClicked()
        }
    }

    override fun showStartButton() {
        // Throws if called while the fragment has no view, so it may only run between view
        // creation and destruction.
        view!!.findViewById<CustomButton>(com.midenia.theorytest.R.id.start_button).visibility = View.VISIBLE
    }
}
