package com.midenia.refactoring.presentation.test

import com.midenia.refactoring.presentation.base.BasePresenterImpl

/**
 * Presenter of a BaseTestFragment.
 */
open class BaseTestPresenter : BasePresenterImpl()
