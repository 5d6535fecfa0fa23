/*
 * Builds the visible menu from a resource-ordered list of MenuItemInfo entries. Entries that fail
 * their access checks are dropped, and each remaining entry is resolved into a MenuItem with its
 * text, balloon and switch state. The ordered list is read once and cached, but filtering and text
 * resolution run on every getItems call, so access and theme changes appear on the next call.
 * Selections are saved per action in Preferences and used to hide new-item balloons.
 */
package com.midenia.refactoring.data.menu

import android.content.Context

import com.midenia.carlite.R
import com.midenia.refactoring.data.access.AccessService
import com.midenia.refactoring.data.menu.model.Action
import com.midenia.refactoring.data.menu.model.MenuItem
import com.midenia.refactoring.data.preferences.Preferences
import com.midenia.theorytest.app.AppTheme
import com.midenia.theorytest.utils.Utils

class MenuRepositoryImpl(
    val context: Context,
    val accessService: AccessService,
    val preferences: Preferences
) : MenuRepository {

    /**
     * Empty also means "not loaded yet", so an array that matches no names is read again on every
     * call.
     */
    private var nonFilteredItems: List<MenuItemInfo> = emptyList()

    override fun getItems(): List<MenuItem> {
        if (nonFilteredItems.isEmpty()) {
            nonFilteredItems = getNonFilteredItems()
        }

        return nonFilteredItems.filter {
            filterItem(it)
        }.map {
            MenuItem(
                menuText(it),
                it.icon,
                balloonText(it),
                it.isSwitch,
                isSwitchSelected(it),
                it.action
            )
        }
    }

    private fun getNonFilteredItems(): List<MenuItemInfo> {
        val names = MenuItemInfo.values().associateBy { it.name }
        val items = context.resources.getStringArray(R.array.menu_items)
        // Strings with no matching constant are skipped, and duplicate strings produce duplicate
        // entries in array order.
        return items.mapNotNull { names[it] }
    }

    override fun itemWasSelected(item: MenuItem) {
        preferences.changeValue(itemWasSelectedKey(item.action), true)
    }

    private fun wasItemSelected(action: Action): Boolean {
        return preferences.booleanValue(itemWasSelectedKey(action))
    }

    /**
     * The key is built from the action's string form, so entries that share an action also share
     * the flag.
     */
    private fun itemWasSelectedKey(action: Action) = "itemWasSelected_$action"

    private fun filterItem(menuItemInfo: MenuItemInfo): Boolean {
        return when(menuItemInfo) {
            // Only these three entries depend on access checks; every other entry is always kept.
            MenuItemInfo.Unlock -> accessService.isUnlockFreeContentOptionAvailable()
            MenuItemInfo.Upgrade -> accessService.hasLockedTopics()
            MenuItemInfo.UnlockVideos -> accessService.isUnlockVideosForFreeOptionAvailable()

            else -> true
        }
    }

    private fun menuText(menuItem: MenuItemInfo): String {
        return context.getString(menuItem.text)
    }

    private fun balloonText(menuItem: MenuItemInfo): String {
        // A fixed balloon takes priority. The new-badge text needs isNew, a resource and no
        // recorded selection; otherwise the result is an empty string.
        return when {
            menuItem.balloonText != 0 -> context.getString(menuItem.balloonText)
            menuItem.isNew && menuItem.newBalloonText != 0 && !wasItemSelected(menuItem.action) -> context.getString(menuItem.newBalloonText)
            else -> ""
        }
    }

    private fun isSwitchSelected(menuItem: MenuItemInfo): Boolean {
        return when(menuItem) {
            // Only NightMode reports a selected state, which is true when the current theme is
            // dark.
            MenuItemInfo.NightMode -> Utils.getTheme(context) == AppTheme.DarkTheme

            else -> false
        }
    }
}
