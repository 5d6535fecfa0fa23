/*
 * Defines the view and presenter interfaces of the main screen; MainActivity implements View and
 * forwards its lifecycle and drawer events to the Presenter.
 */
package com.midenia.refactoring.presentation.main.activity

import com.midenia.refactoring.data.intro.MenuIntroItem
import com.midenia.refactoring.data.menu.model.MenuItem

interface MainContract {
    interface View {
        fun closeIntro()
        fun setMenuItems(items: List<MenuItem>)
        fun showSubscriptionExpiredMessage(subscriptionDays: Int)
        fun showMessage(message: String)
        fun showDateManipulationMessage()
        fun showWaitScreen(visible: Boolean)
        /**
         * arg defaults to 0, meaning the string is shown without a format argument.
         */
        fun showMenuIntroItem(index: Int, stringId: Int, arg: Int = 0)
    }

    interface Presenter {
        /**
         * hasSavedState is true when the screen is recreated from saved state.
         */
        fun onCreate(hasSavedState: Boolean)
        fun onStart()
        fun onResume()
        fun onDestroy()
        fun onItemClick(item: MenuItem)
        fun onSwitchChanged(item: MenuItem, isChecked: Boolean)
        fun onIntroClosed()
        fun onUpdateMenu()
        fun handleMenuIntroItem(item: MenuIntroItem)
        fun startIntro()
    }
}
