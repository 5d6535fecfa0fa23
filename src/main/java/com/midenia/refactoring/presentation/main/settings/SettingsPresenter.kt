/*
 * Acts as the settings presenter on top of the header presenter, and sends privacy-policy clicks
 * straight to the navigator.
 */
package com.midenia.refactoring.presentation.main.settings

import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.main.header.HeaderPresenter

class SettingsPresenter(
        navigator: Navigator
) : HeaderPresenter(navigator), SettingsContract.Presenter {

    override fun onPrivacyPolicyClick() {
        navigator.showPrivacyPolicy()
    }

}
