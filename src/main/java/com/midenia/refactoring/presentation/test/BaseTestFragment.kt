package com.midenia.refactoring.presentation.test

import com.midenia.refactoring.presentation.base.BaseFragmentImpl
import com.midenia.refactoring.presentation.base.BasePresenter

/**
 * A test screen fragment: a BaseFragmentImpl whose presenter is made with the hosting activity as
 * its TestNavigator.
 */
abstract class BaseTestFragment<P : BasePresenter> : BaseFragmentImpl<P>() {

    override fun createPresenter(): P = createPresenter(requireActivity() as TestNavigator)

    abstract fun createPresenter(navigator: TestNavigator): P
}
