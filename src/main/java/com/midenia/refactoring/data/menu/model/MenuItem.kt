/*
 * Immutable description of one menu row: its label, icon resource, balloon text, switch flags and
 * the Action it triggers.
 */
package com.midenia.refactoring.data.menu.model

data class MenuItem(
        val text: String,
        val iconRes: Int,
        val balloonText: String,
        val isSwitch: Boolean,
        val isSwitchSelected: Boolean,
        val action: Action
)
