/*
 * Mutable result of a purchase check: subscription bought, full version bought, and optional
 * subscription length in days.
 */
package com.midenia.refactoring.data.purchase

import arrow.core.None
import arrow.core.Option

data class PurchaseResult(var isSubscriptionPurchased: Boolean = false,
                          var isFullVersionPurchased: Boolean = false,
                          var subscriptionDays: Option<Int> = None)
