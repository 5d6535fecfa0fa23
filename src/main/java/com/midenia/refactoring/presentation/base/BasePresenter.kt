package com.midenia.refactoring.presentation.base

/**
 * The fragment's lifecycle, as BaseFragmentImpl forwards it.
 */
interface BasePresenter {
    fun onStart()
    fun onResume()
    fun onPause()
    fun onStop()
    fun onDestroy()
    fun onDestroyView()
}
