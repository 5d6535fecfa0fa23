/*
 * Presenter for the privacy policy screen that adds no behaviour beyond what HeaderPresenter
 * provides.
 */
package com.midenia.refactoring.presentation.main.privacy

import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.main.header.HeaderPresenter

class PrivacyPolicyPresenter(navigator: Navigator) : HeaderPresenter(navigator), PrivacyPolicyContract.Presenter {

}
