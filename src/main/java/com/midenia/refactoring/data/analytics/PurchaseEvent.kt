/*
 * Holds purchase details; AnalyticsImpl forwards only the item name, item id and success flag to
 * Answers.
 */
package com.midenia.refactoring.data.analytics

data class PurchaseEvent(
    val itemName: String,
    val itemId: String,
    val purchaseSucceeded: Boolean
) : Event {
    override val name: String
        get() = "purchase"
    override val attributes: Map<String, String>
        get() = emptyMap()

}
