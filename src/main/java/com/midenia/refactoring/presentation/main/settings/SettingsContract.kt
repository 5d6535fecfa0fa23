/*
 * Defines the settings screen's view and presenter roles, extending the header contract with a
 * privacy-policy click.
 */
package com.midenia.refactoring.presentation.main.settings

import com.midenia.refactoring.presentation.main.header.HeaderContract

interface SettingsContract {

    interface View : HeaderContract.View

    interface Presenter : HeaderContract.Presenter {

        fun onPrivacyPolicyClick()
    }
}
