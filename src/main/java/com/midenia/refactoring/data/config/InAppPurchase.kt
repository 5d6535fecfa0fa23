/*
 * Topics type sold as a purchase SKU, optionally paired with a subscription.
 */
package com.midenia.refactoring.data.config

import arrow.core.Option

data class InAppPurchase(val purchase: Purchase, val subscription: Option<Subscription>) :
    TopicsType()
