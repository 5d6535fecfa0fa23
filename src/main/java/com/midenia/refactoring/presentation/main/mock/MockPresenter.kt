/*
 * Mock menu presenter that adds nothing to HeaderPresenter, which receives the navigator.
 */
package com.midenia.refactoring.presentation.main.mock

import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.main.header.HeaderPresenter

class MockPresenter(navigator: Navigator) : HeaderPresenter(navigator), MockContract.Presenter
