/*
 * The privacy policy screen adds nothing to the common header contract.
 */
package com.midenia.refactoring.presentation.main.privacy

import com.midenia.refactoring.presentation.main.header.HeaderContract

interface PrivacyPolicyContract {
    interface View : HeaderContract.View

    interface Presenter : HeaderContract.Presenter
}
