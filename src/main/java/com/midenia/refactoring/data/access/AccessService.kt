/*
 * Content-access contract: purchases, subscriptions, sharing, referrals and insurance quotes are
 * reported through the mutators, and the queries answer which topics, case studies and videos are
 * open or could be unlocked for free.
 */
package com.midenia.refactoring.data.access

interface AccessService {
    fun updateFullTopicsPurchased(isPurchased: Boolean)
    fun updateSubscription(isValid: Boolean)

    fun hasLockedTopics(): Boolean
    fun isTopicAvailable(topicId: Int): Boolean
    fun isTopicLockedForFree(topicId: Int): Boolean
    fun numberOfUnlockedTopics(): Int
    fun numberOfTopicsToUnlockForFree(): Int
    fun isCaseStudyAvailable(id: Int): Boolean
    fun isVideoUnlockedBySharing(name: String): Boolean

    fun isShareOptionForTopicsAvailable(): Boolean
    fun extraTopicWasUnlockedBySharing()
    fun isFirstInsuranceForTopicsAvailable(): Boolean
    fun firstInsuranceQuotesWasMade()

    fun isUnlockFreeContentOptionAvailable(): Boolean
    fun setNumberOfReferrals(number: Int)
    fun isReferralOptionAvailable(): Boolean

    fun isUnlockVideosForFreeOptionAvailable(): Boolean
    fun extraVideosWereUnlockBySharing()
}
