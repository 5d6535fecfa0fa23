package com.midenia.refactoring.presentation.base

/**
 * A presenter that does nothing on any lifecycle event unless a subclass overrides it.
 */
abstract class BasePresenterImpl : BasePresenter {
    override fun onStart() {}
    override fun onResume() {}
    override fun onPause() {}
    override fun onStop() {}
    override fun onDestroy() {}
    override fun onDestroyView() {}
}
