/*
 * Drives the main screen for its view: the menu list, a subscription check and a step-by-step menu
 * intro. In onCreate it fills the menu, opens the first item on a fresh start and shows the
 * current intro step. On resume it checks the subscription, with a wait screen shown until the
 * check ends. Menu clicks record the selection, refresh the list and pass the item to MenuRouter.
 * Intro items come from IntroInteractor, are matched to a menu position and are shown with a text
 * resource. The CompositeDisposable is recreated in onStart and disposed in onDestroy, so the
 * check started in onResume belongs to the current container.
 */
package com.midenia.refactoring.presentation.main.activity

import androidx.annotation.StringRes
import com.midenia.carlite.R
import com.midenia.refactoring.data.config.Config
import com.midenia.refactoring.data.config.InAppPurchase
import com.midenia.refactoring.data.intro.IntroItem
import com.midenia.refactoring.data.intro.MenuIntroItem
import com.midenia.refactoring.data.intro.NoItem
import com.midenia.refactoring.data.menu.MenuRepository
import com.midenia.refactoring.data.menu.model.Action
import com.midenia.refactoring.data.menu.model.MenuItem
import com.midenia.refactoring.data.purchase.InAppProducts
import com.midenia.refactoring.interactor.intro.IntroInteractor
import com.midenia.refactoring.utils.plusAssign
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class MainPresenter(val view: MainContract.View, private val inAppProducts: InAppProducts,
                    private val menuRepository: MenuRepository, val config: Config,
                    private val menuRouter: MenuRouter,
                    private val introInteractor: IntroInteractor) :
    MainContract.Presenter {
    /**
     * Holds the subscription check's subscription; onStart replaces it with a new container and
     * onDestroy disposes it.
     */
    private var disposable = CompositeDisposable()
    override fun onCreate(hasSavedState: Boolean) {
        val items = setMenuItems()
        // An item is opened only when there is no saved state and the menu is not empty; otherwise
        // no menu item is opened here.
        if (!hasSavedState && items.isNotEmpty()) {
            menuRouter.handleClick(items.first())
        }

        showIntro()
    }

    override fun onStart() {
        inAppProducts.start()
        disposable = CompositeDisposable()
    }

    override fun onResume() {
        val topicsType = config.topicsType
        // Only an InAppPurchase topics type with a defined subscription is checked; in every other
        // case the wait screen is never shown.
        if (topicsType is InAppPurchase && topicsType.subscription.isDefined()) {
            view.showWaitScreen(true)
            // Results are observed on the Android main thread because both callbacks update the
            // view.
            disposable += inAppProducts.checkSubscription()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        view.showWaitScreen(false)
                    },
                    {
                        view.showWaitScreen(false)
                        if (it is InAppProducts.SubscriptionExpiredException) {
                            // The !! relies on the isDefined check above. Errors other than these
                            // two exception types only hide the wait screen.
                            view.showSubscriptionExpiredMessage(topicsType.subscription.orNull()!!.days)
                        } else if (it is InAppProducts.DateManipulationException) {
                            view.showDateManipulationMessage()
                        }
                    }
                )
        }
    }

    override fun onDestroy() {
        inAppProducts.destroy()
        disposable.dispose()
    }

    override fun onItemClick(item: MenuItem) {
        menuRepository.itemWasSelected(item)
        // The list is reloaded after recording the selection so the view shows any change the
        // repository made for the selected item.
        setMenuItems()
        menuRouter.handleClick(item)
    }

    override fun onUpdateMenu() {
        setMenuItems()
    }

    override fun onSwitchChanged(item: MenuItem, isChecked: Boolean) {
        menuRouter.handleSwitchChange(item, isChecked)
    }

    override fun handleMenuIntroItem(item: MenuIntroItem) {
        // Each item is paired with its index so the intro can point at the item's position in the
        // displayed list, e.g. the third item gives position 2.
        val menuItem = menuRepository.getItems()
            .mapIndexed { index, menuItem -> index to menuItem }
            .firstOrNull { it.second.action == item.menuAction }
        // With no menu item carrying the intro's action, this step is skipped by closing it, which
        // moves on to the interactor's next intro item.
        if (menuItem == null) {
            onIntroClosed()
            return
        }
        // An introId not listed here shows nothing.
        when (item.introId) {
            "menuHighwayCode" -> showMenuItem(menuItem.first, R.string.Intro_Menu_Highway_Code)
            "menuCoach" -> showMenuItem(menuItem.first, R.string.Intro_Menu_Coach)
            "menuIntro" -> showMenuItem(menuItem.first, R.string.Intro_Menu_Intro)
            "menuCaseStudy" -> showMenuItem(menuItem.first, R.string.Intro_Menu_Case_Study)
            "menuMock" -> showMenuItem(menuItem.first, R.string.Intro_Menu_Mock)
            "menuSearch" -> showMenuItem(menuItem.first, R.string.Intro_Menu_Search)
            "menuNightMode" -> showMenuItem(menuItem.first, R.string.Intro_Menu_Night_Mode)
            "menuHPT" -> showMenuItem(menuItem.first, R.string.Intro_Menu_HPT)
            "menuUpgrade" -> showMenuItem(menuItem.first, R.string.Intro_Menu_Upgrade)
        }
    }

    private fun showMenuItem(position: Int, @StringRes text: Int) {
        // On the last intro step the view also gets the Intro_Finish label along with the step
        // text.
        if (introInteractor.isLastItem()) {
            view.showMenuIntroItem(position, R.string.Intro_Finish, text)
        } else {
            view.showMenuIntroItem(position, text)
        }
    }

    /**
     * The interactor returns the next intro item on close, and that item is shown or the intro is
     * closed.
     */
    override fun onIntroClosed() {
        handleIntroItem(introInteractor.onIntroClosed())
    }

    override fun startIntro() {
        introInteractor.startIntro()
        // After the intro starts, the practice topics screen is opened if the menu has an item
        // with that action.
        val topicsItem = menuRepository.getItems()
            .firstOrNull { it.action == Action.ShowPractice }
        if (topicsItem != null) {
            menuRouter.handleClick(topicsItem)
        }
    }

    private fun showIntro() {
        handleIntroItem(introInteractor.getCurrentIntroItem())
    }

    private fun handleIntroItem(item: IntroItem?) {
        // A null item or any other IntroItem type does nothing.
        when (item) {
            is MenuIntroItem -> handleMenuIntroItem(item)
            NoItem -> view.closeIntro()
        }
    }

    /**
     * The loaded list is also returned so onCreate can open its first item.
     */
    private fun setMenuItems(): List<MenuItem> {
        val items = menuRepository.getItems()
        view.setMenuItems(items)
        return items
    }
}
