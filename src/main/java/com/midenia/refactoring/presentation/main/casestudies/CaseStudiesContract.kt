/*
 * Defines the case studies view and presenter, extending the header contract with a locked-item
 * click.
 */
package com.midenia.refactoring.presentation.main.casestudies

import com.midenia.refactoring.presentation.main.header.HeaderContract

interface CaseStudiesContract {

    interface View : HeaderContract.View

    interface Presenter : HeaderContract.Presenter {
        fun onLockCaseStudyClick()
    }
}
