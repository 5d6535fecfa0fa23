/*
 * Names and numbers a section and lists its pages in their given order.
 */
package com.midenia.refactoring.data.highway.model

data class Section(val name: String, val id: Int, val pages: List<Page>)
