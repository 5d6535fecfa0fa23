/*
 * Binds the schools screen to HeaderPresenter's inherited behaviour, adding no members of its own.
 */
package com.midenia.refactoring.presentation.camrider.schools

import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.main.header.HeaderPresenter

class SchoolsPresenter(navigator: Navigator) : HeaderPresenter(navigator), SchoolsContract.Presenter
