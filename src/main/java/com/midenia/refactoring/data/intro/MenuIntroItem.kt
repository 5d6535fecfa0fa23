/*
 * Intro step tied to a menu action and kept only if that action is present in the menu.
 */
package com.midenia.refactoring.data.intro

import com.midenia.refactoring.data.menu.model.Action

class MenuIntroItem(introId: String, val menuAction: Action): IntroItem(introId) {
}
