/*
 * Groups sections under a numbered, named paragraph; equality compares all three fields.
 */
package com.midenia.refactoring.data.highway.model

data class Paragraph(val id: Int, val name: String, val sections: List<Section>)
