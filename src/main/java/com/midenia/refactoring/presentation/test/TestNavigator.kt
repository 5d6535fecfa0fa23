package com.midenia.refactoring.presentation.test

import com.midenia.refactoring.data.intro.MenuIntroItem

/**
 * The navigation that the test screens ask of their host.
 */
interface TestNavigator {
    fun back()
    fun showTutorial()
    fun showHelpIntro()
    fun handleMenuIntroItem(item: MenuIntroItem)
}
