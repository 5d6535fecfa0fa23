/*
 * Contract for supplying the visible menu items and recording that one was selected.
 */
package com.midenia.refactoring.data.menu

import com.midenia.refactoring.data.menu.model.MenuItem

interface MenuRepository {
    fun getItems(): List<MenuItem>
    fun itemWasSelected(item: MenuItem)
}
