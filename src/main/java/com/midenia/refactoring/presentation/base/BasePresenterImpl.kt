/*
 * Gives every BasePresenter lifecycle callback an empty body, so presenters override only the ones
 * they need.
 */
package com.midenia.refactoring.presentation.base

abstract class BasePresenterImpl : BasePresenter {
    override fun onStart() {}
    override fun onResume() {}
    override fun onPause() {}
    override fun onStop() {}
    override fun onDestroy() {}
    override fun onDestroyView() {}
}
