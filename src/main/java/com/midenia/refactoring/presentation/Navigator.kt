/*
 * Declares the navigation actions presentation code can request, such as opening screens, going
 * back, switching theme and restarting. How they are carried out is left to implementations.
 */
package com.midenia.refactoring.presentation

import com.midenia.refactoring.data.intro.MenuIntroItem

interface Navigator {
  fun handleMenuIntroItem(item: MenuIntroItem)
  fun showInAppPurchase()
  fun back()
  fun updateMenu()
  fun switchTheme(dark: Boolean)
  fun restartApp()
  fun showMenu()
  fun showHelpIntro()
  fun showPracticeSettings(selectedTopics: List<Int>)
  fun inviteFriendByFacebook()
  fun showTutorial()
  fun showPrivacyPolicy()
  fun showQuestionsResults(testId: Int)
  fun showShareFragment()
  fun showUpgradeFragment()
  fun showIntroductionHptFragment()
}
