/*
 * Wraps the product SKU string that ConfigImpl passes into InAppPurchase.
 */
package com.midenia.refactoring.data.config

data class Purchase(val sku: String)
