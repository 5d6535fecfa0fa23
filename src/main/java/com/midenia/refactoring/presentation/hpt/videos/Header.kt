/*
 * List row showing a section title, with view type 1.
 */
package com.midenia.refactoring.presentation.hpt.videos

data class Header(val name: String) : Item() {
    override val viewType: Int get() = 1
}
