/*
 * Presenter for the other-apps screen that adds nothing to HeaderPresenter beyond passing its
 * navigator.
 */
package com.midenia.refactoring.presentation.main.otherapps

import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.main.header.HeaderPresenter

class OtherAppsPresenter(navigator: Navigator) : OtherAppsContract.Presenter, HeaderPresenter(navigator = navigator)
