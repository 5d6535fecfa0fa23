/*
 * Receives drawer row clicks and switch toggles, each with its item.
 */
package com.midenia.refactoring.presentation.main.menu

import com.midenia.refactoring.data.menu.model.MenuItem

interface MenuListener {
    fun onItemClick(item: MenuItem)
    fun onItemSwitchChanged(item: MenuItem, isChecked: Boolean)
}
