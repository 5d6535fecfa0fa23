package com.midenia.refactoring.presentation.base

import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import com.midenia.refactoring.DeepRiverApplication
import com.midenia.refactoring.di.AppModule

/**
 * Base class for implementations of Fragments in this app. It handles the lifecycle of the Presenter that makes up most
 * of the logic of the child Fragment.
 *
 * The [BasePresenter] lifecycle follows this Fragment's lifecycle - each lifecycle callback of this Fragment is
 * forwarded to the Presenter.
 */
abstract class BaseFragmentImpl<T : BasePresenter> : Fragment(), BaseView {

    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: T

    /**
     * Resolved on every read through requireActivity, so it throws when the Fragment is not
     * attached, and the cast fails unless the application is a DeepRiverApplication.
     */
    protected val appModule: AppModule
        get() = (requireActivity().application as DeepRiverApplication).appModule

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A new presenter is built on every onCreate, so a recreated Fragment never reuses an old
        // one.
        presenter = createPresenter()
    }

    @CallSuper
    override fun onStart() {
        super.onStart()
        // Every callback calls super before forwarding, so the presenter is told only after the
        // Fragment's own handling.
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
    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    @CallSuper
    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDestroyView()
    }

    abstract fun createPresenter(): T
}
