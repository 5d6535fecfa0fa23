/*
 * Navigation for Hpt screens, with back as its only action.
 */
package com.midenia.refactoring.presentation.hpt

interface HptNavigator {
    fun back()
}
