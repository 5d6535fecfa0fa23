/*
 * The other-apps screen uses the header contract without additions of its own.
 */
package com.midenia.refactoring.presentation.main.otherapps

import com.midenia.refactoring.presentation.main.header.HeaderContract

interface OtherAppsContract {
    interface View : HeaderContract.View

    interface Presenter : HeaderContract.Presenter
}
