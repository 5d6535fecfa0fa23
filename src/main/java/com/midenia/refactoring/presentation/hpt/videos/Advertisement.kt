/*
 * Singleton list row for the advertisement entry, using view type 3.
 */
package com.midenia.refactoring.presentation.hpt.videos

object Advertisement : Item() {
    override val viewType: Int get() = 3
}
