/*
 * The mock screen's contract adds nothing to the header contract.
 */
package com.midenia.refactoring.presentation.main.mock

import com.midenia.refactoring.presentation.main.header.HeaderContract

interface MockContract {
    interface View : HeaderContract.View

    interface Presenter : HeaderContract.Presenter
}
