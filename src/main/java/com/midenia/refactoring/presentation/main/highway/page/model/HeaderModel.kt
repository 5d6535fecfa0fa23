/*
 * Carries a page title and whether previous and next are enabled.
 */
package com.midenia.refactoring.presentation.main.highway.page.model

data class HeaderModel(
        val pageTitle: String,
        val prevEnabled: Boolean,
        val nextEnabled: Boolean
)
