/*
 * Custom event that stores the count as the "topic" attribute string; Firebase receives the name
 * with its spaces removed.
 */
package com.midenia.refactoring.data.analytics

data class UserReceivedFreeReferralTopic(val count: Int) :
    Event {
    override val attributes = mapOf(
        "topic" to count.toString()
    )
    override val name = "User received free referral topic"
}
