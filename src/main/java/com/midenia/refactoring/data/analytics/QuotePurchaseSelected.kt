/*
 * Throttles the quote purchase event through shared state; lastSendTime starts at zero, so the
 * first check passes.
 */
package com.midenia.refactoring.data.analytics

object QuotePurchaseSelected :
        SimpleEvent(name = "quote_purchaseselected ") {

        private const val stepSeconds = 5
        private var lastSendTime = 0L;

        fun wasSent() {
                lastSendTime = System.currentTimeMillis()
        }

        fun isUnique(): Boolean {
                val duration =
                        System.currentTimeMillis() - (lastSendTime)
                // Integer division truncates, so 5.9 seconds gives 5, which fails the
                // greater-than-5 check.
                val diffSeconds = duration / 1000
                return diffSeconds > stepSeconds
        }
}
