/*
 * The schools screen's view and presenter, adding nothing to the common header contract.
 */
package com.midenia.refactoring.presentation.camrider.schools

import com.midenia.refactoring.presentation.main.header.HeaderContract

interface SchoolsContract {

    interface View : HeaderContract.View

    interface Presenter : HeaderContract.Presenter
}
