package com.midenia.refactoring.presentation.base

/**
 * Receives the lifecycle of the Fragment that holds it (see BaseFragmentImpl).
 */
interface BasePresenter {
    fun onStart()
    fun onResume()
    fun onPause()
    fun onStop()
    fun onDestroy()
    fun onDestroyView()
}
