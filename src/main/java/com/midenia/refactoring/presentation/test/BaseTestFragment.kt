package com.midenia.refactoring.presentation.test

import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import com.midenia.refactoring.DeepRiverApplication
import com.midenia.refactoring.di.AppModule
import com.midenia.refactoring.presentation.base.BasePresenter
import com.midenia.refactoring.presentation.base.BaseView

/**
 * A test screen fragment. The hosting activity is its TestNavigator; the presenter is made in
 * onCreate and follows this fragment's lifecycle.
 */
abstract class BaseTestFragment<P : BasePresenter> : Fragment(), BaseView {

    lateinit var presenter: P

    protected val appModule: AppModule
        get() = (requireActivity().application as DeepRiverApplication).appModule

    abstract fun createPresenter(navigator: TestNavigator): P

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter(requireActivity() as TestNavigator)
    }

    @CallSuper
    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    @CallSuper
    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    @CallSuper
    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    @CallSuper
    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDestroyView()
    }

    @CallSuper
    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
