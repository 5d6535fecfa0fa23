/*
 * Pairs a product id with its price, which is kept as text rather than a number.
 */
package com.midenia.refactoring.data.purchase

data class ProductInfo(val productId: String, val price: String)
