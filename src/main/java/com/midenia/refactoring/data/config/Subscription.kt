/*
 * Holds a subscription name and a day count, kept optional inside InAppPurchase.
 */
package com.midenia.refactoring.data.config

data class Subscription(val name: String, val days: Int)
