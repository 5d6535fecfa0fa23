/*
 * Presents the case studies screen; a click on a locked case study opens the upgrade screen
 * through the navigator.
 */
package com.midenia.refactoring.presentation.main.casestudies

import com.midenia.refactoring.presentation.Navigator
import com.midenia.refactoring.presentation.main.header.HeaderPresenter

class CaseStudiesPresenter(navigator: Navigator) : HeaderPresenter(navigator), CaseStudiesContract.Presenter {
    override fun onLockCaseStudyClick() {
        navigator.showUpgradeFragment()
    }

}
