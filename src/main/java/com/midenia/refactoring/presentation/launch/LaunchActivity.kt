/*
 * Entry activity that handles an incoming dynamic link, then lets LaunchPresenter choose between a
 * download screen and a splash screen before MainActivity opens. The activity acts as the
 * presenter's navigator, swapping fragments in its single container; both download outcomes lead
 * to the splash fragment.
 */
package com.midenia.refactoring.presentation.launch

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.midenia.carlite.R
import com.midenia.refactoring.presentation.BaseActivity
import com.midenia.refactoring.presentation.launch.download.DownloadFragment
import com.midenia.refactoring.presentation.launch.splash.SplashFragment
import com.midenia.refactoring.presentation.main.activity.MainActivity

class LaunchActivity : BaseActivity(), LaunchContract.Navigator {

    private lateinit var presenter: LaunchContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        appModule.referralService.handleDynamicLink(intent, this)
        // Launched from the launcher into an existing task: finish and let that task resume
        // instead of starting a second launch flow.
        if (!isTaskRoot) {
            val action = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action == Intent.ACTION_MAIN) {
                finish()
                return
            }
        }
        presenter = LaunchPresenter(
            appModule.config,
            this,
            appModule.introInteractor
        )
        // On recreation the fragment manager restores the current fragment, so the presenter runs
        // only on first creation.
        if (savedInstanceState == null) {
            presenter.onCreate(this)
        }
    }

    override fun startApp() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes this activity, so back from MainActivity does not return here.
        finish()
    }

    override fun onExpansionDownloadFinished() {
        showSplashFragment()
    }

    override fun onExpansionDownloadRejected() {
        showSplashFragment()
    }

    override fun showSplashFragment() {
        replaceFragment(SplashFragment())
    }

    override fun showDownloadFragment() {
        replaceFragment(DownloadFragment())
    }

    private fun replaceFragment(fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.fragment,
                fragment
            )
            .commit()
    }
}
