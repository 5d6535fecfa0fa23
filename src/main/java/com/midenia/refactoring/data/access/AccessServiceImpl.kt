/*
 * Decides which topics, case studies and videos a user may open, using Config and flags and counts
 * kept in Preferences. Derived values are cached in fields that are computed at construction.
 * updateInternalValues recomputes them after every preference write made through this class, so
 * most queries read only the cached fields. The fields depend on each other in order: the referral
 * count feeds the other counts, and the unlocked-topic count reads hasLockedTopics.
 */
package com.midenia.refactoring.data.access

import com.midenia.refactoring.data.config.Config
import com.midenia.refactoring.data.config.Full
import com.midenia.refactoring.data.config.InAppPurchase
import com.midenia.refactoring.data.hpt.video.Clips
import com.midenia.refactoring.data.preferences.Preferences

class AccessServiceImpl(
        val config: Config,
        val preferences: Preferences
) : AccessService {

    //cached
    //we need cached number of unlocked topics because number of unlocked topics
    //according to the rules may depend on number of referrals,
    //in this case we want to show user topics that were unlocked already
    //even if number of referrals has been changed
    private val cachedNumberOfUnlockedTopicsKey = "cachedNumberOfUnlockedTopics"

    // share
    private val extraTopicWasUnlockedBySharing = "extraTopicWasUnlockedBySharing"
    private val extraVideosWereUnlockedBySharing = "extraVideosWereUnlockedBySharing"

    //insurance
    private val extraTopicWasUnlockedByFirstInsuranceQuote = "extraTopicWasUnlockedByFirstInsuranceQuote"
    private val extraCaseStudyUnlockedByShare = "extraCaseStudyUnlockedByShare"
    private val extraCaseStudyUnlockedByGetQuote = "extraCaseStudyUnlockedByGetQuote"

    // iap
    private val purchase = "purchaseKey"
    private val subscription = "subscriptionKey"

    //referral
    private val numberOfReferralsKey = "numberOfReferrals"
    /**
     * Caps how many topics are offered as unlockable for free, whatever the individual options add
     * up to.
     */
    private val maxNumberOfTopicsToUnlockForFreeToShow = 3
    private val maxNumberOfTopicsToUnlockByReferral = config.maxNumberOfTopicsToUnlockByReferral
    private val maxNumberOfCaseStudiesToUnlockByReferral = 3
    private val maxNumberOfVideosToUnlockByReferral = 5
    /**
     * At least 5 because the video limit is 5; the stored referral count is clamped to this value
     * when it is read.
     */
    private val maxNumberOfReferral = maxOf(maxNumberOfTopicsToUnlockByReferral, maxNumberOfCaseStudiesToUnlockByReferral, maxNumberOfVideosToUnlockByReferral)

    /**
     * These are declared after the limits they use, and in dependency order, because each
     * initializer reads the fields above it.
     */
    private var numberOfReferrals: Int = numberOfReferralsInternal()
    private var hasLockedTopics: Boolean = hasLockedTopicsInternal()
    private var numberOfUnlockTopics: Int = numberOfUnlockedTopicsInternal()
    private var numberOfUnlockedCaseStudies: Int = numberOfUnlockedCaseStudiesInternal()
    private var numberOfTopicsToUnlockForFree = numberOfTopicsToUnlockForFreeInternal()
    private var unlockedVideos: Set<String> = unlockedVideosInternal()

    override fun hasLockedTopics(): Boolean = hasLockedTopics
    /**
     * Topic ids below the unlocked count are open; when nothing is locked, every id is open.
     */
    override fun isTopicAvailable(topicId: Int): Boolean = !hasLockedTopics() || topicId < numberOfUnlockTopics
    /**
     * Matches the ids just past the unlocked range: with 5 unlocked and 3 to unlock for free, ids
     * 5, 6 and 7 qualify.
     */
    override fun isTopicLockedForFree(topicId: Int) = hasLockedTopics() && topicId >= numberOfUnlockTopics && topicId < numberOfUnlockTopics + numberOfTopicsToUnlockForFree
    override fun numberOfUnlockedTopics() = numberOfUnlockTopics

    /****************************************************************/
    /**************                  SHARE          *************/
    /****************************************************************/

    override fun isShareOptionForTopicsAvailable(): Boolean = config.canUnlockTopicBySharing && !wasExtraTopicUnlockedBySharing()
    /**
     * Sharing also unlocks one case study; the cached values are refreshed so the change shows at
     * once.
     */
    override fun extraTopicWasUnlockedBySharing() {
        preferences.changeValue(extraTopicWasUnlockedBySharing, true)
        preferences.changeValue(extraCaseStudyUnlockedByShare, true)
        updateInternalValues()
    }

    private fun wasExtraTopicUnlockedBySharing() = preferences.booleanValue(extraTopicWasUnlockedBySharing)

    /****************************************************************/
    /**************                  INSURANCE          *************/
    /****************************************************************/

    override fun isFirstInsuranceForTopicsAvailable(): Boolean = config.canUnlockTopicByInsuranceQuote && !wasExtraTopicsUnlockedByFirstInsuranceQuote()

    /**
     * Does nothing when the config disables unlocking by quote, so both flags stay unset.
     */
    override fun firstInsuranceQuotesWasMade() {
        if (config.canUnlockTopicByInsuranceQuote) {
            preferences.changeValue(extraTopicWasUnlockedByFirstInsuranceQuote, true)
            preferences.changeValue(extraCaseStudyUnlockedByGetQuote, true)
            updateInternalValues()
        }
    }

    private fun wasExtraTopicsUnlockedByFirstInsuranceQuote() = preferences.booleanValue(extraTopicWasUnlockedByFirstInsuranceQuote)

    /****************************************************************/
    /**************                  REFERRAL          *************/
    /****************************************************************/

    override fun numberOfTopicsToUnlockForFree() = numberOfTopicsToUnlockForFree

    /**
     * Offered only while topics are locked, something is left to unlock and referrals are below
     * their cap.
     */
    override fun isUnlockFreeContentOptionAvailable() = hasLockedTopics() && numberOfTopicsToUnlockForFree > 0 && isReferralOptionAvailable()

    /**
     * Because numberOfReferrals is clamped to maxNumberOfReferral, this turns false once the cap
     * is reached.
     */
    override fun isReferralOptionAvailable(): Boolean = numberOfReferrals < maxNumberOfReferral

    /**
     * The count is stored unclamped; the clamp is applied when it is read back.
     */
    override fun setNumberOfReferrals(number: Int) {
        preferences.changeValue(numberOfReferralsKey, number)
        updateInternalValues()
    }

    /****************************************************************/
    /**************                  PURCHASES          *************/
    /****************************************************************/

    override fun updateFullTopicsPurchased(isPurchased: Boolean) {
        preferences.changeValue(purchase, isPurchased)
        updateInternalValues()
    }

    override fun updateSubscription(isValid: Boolean) {
        preferences.changeValue(subscription, isValid)
        updateInternalValues()
    }

    //VIDEO

    override fun isUnlockVideosForFreeOptionAvailable(): Boolean = config.canUnlockVideosBySharing && !wasExtraVideoUnlockedBySharing()

    private fun wasExtraVideoUnlockedBySharing() = preferences.booleanValue(extraVideosWereUnlockedBySharing)

    override fun extraVideosWereUnlockBySharing() {
        preferences.changeValue(extraVideosWereUnlockedBySharing, true)
        updateInternalValues()
    }

    override fun isVideoUnlockedBySharing(name: String) = unlockedVideos.contains(name)

    //CASE STUDIES
    override fun isCaseStudyAvailable(id: Int) =
            when (config.topicsType) {
                Full -> true
                is InAppPurchase ->
                    if (hasLockedTopics) {
                        // Locked users get the lite case studies plus the extras: with 2 in lite
                        // and 3 extras, ids 0 to 4 are open.
                        id < config.numberOfCaseStudiesInLite + numberOfUnlockedCaseStudies
                    } else {
                        true
                    }
            }


    /*** privates*/

    private fun updateInternalValues() {
        numberOfReferrals = numberOfReferralsInternal()
        hasLockedTopics = hasLockedTopicsInternal()
        numberOfUnlockTopics = numberOfUnlockedTopicsInternal()
        numberOfUnlockedCaseStudies = numberOfUnlockedCaseStudiesInternal()
        numberOfTopicsToUnlockForFree = numberOfTopicsToUnlockForFreeInternal()
        unlockedVideos = unlockedVideosInternal()
    }

    private fun hasLockedTopicsInternal(): Boolean {
        return when (config.topicsType) {
            Full -> false
            is InAppPurchase -> {
                // Either a purchase or a valid subscription unlocks all topics.
                !(preferences.booleanValue(purchase) || preferences.booleanValue(subscription))
            }
        }
    }

    private fun numberOfUnlockedTopicsInternal(): Int {
        return if (!hasLockedTopics()) {
            config.numberOfTopicsInFull

        } else {

            // Lite base plus the share and first-quote bonuses plus referrals up to their cap, for
            // example 3 + 1 + min(2, 1) = 5.
            var count = config.numberOfTopicsInLite


            if (wasExtraTopicUnlockedBySharing()) {
                count += config.numberOfTopicsToUnlockBySharing
            }

            if (wasExtraTopicsUnlockedByFirstInsuranceQuote()) {
                count += config.numberOfTopicsToUnlockByInsuranceQuote
            }

            count += minOf(numberOfReferrals, maxNumberOfTopicsToUnlockByReferral)

            // The stored maximum keeps the count from dropping while topics are locked: a computed
            // 5 against a cached 6 returns 6 and writes 6 back.
            maxOf(count, preferences.intValue(cachedNumberOfUnlockedTopicsKey))
                    .also { preferences.changeValue(cachedNumberOfUnlockedTopicsKey, it) }
        }
    }

    private fun numberOfUnlockedCaseStudiesInternal() :Int {
        var caseStudyCount = 0

        if (preferences.booleanValue(extraCaseStudyUnlockedByShare)) {
            caseStudyCount++
        }

        if (preferences.booleanValue(extraCaseStudyUnlockedByGetQuote)) {
            caseStudyCount++
        }

        // Example: both flags set with 4 referrals gives 1 + 1 + min(4, 3) = 5.
        caseStudyCount += minOf(numberOfReferrals, maxNumberOfCaseStudiesToUnlockByReferral)

        return caseStudyCount
    }

    private fun unlockedVideosInternal(): Set<String> {
        var videoCount = 0
        if (wasExtraVideoUnlockedBySharing()) videoCount++
        videoCount += numberOfReferrals

        // Takes that many names from the front of Clips.clipsToUnlockForFree; sharing plus 2
        // referrals opens the first 3.
        return Clips.clipsToUnlockForFree.take(minOf(videoCount, maxNumberOfVideosToUnlockByReferral)).toSet()
    }

    private fun numberOfTopicsToUnlockForFreeInternal(): Int {
        var count = 0

        // Both checks read Preferences directly, so they already see flags written just before
        // this runs.
        if (isShareOptionForTopicsAvailable()) {
            count += config.numberOfTopicsToUnlockBySharing
        }

        if (isFirstInsuranceForTopicsAvailable()) {
            count += config.numberOfTopicsToUnlockByInsuranceQuote
        }

        // The referral maximum is added whatever the current referral count is, then the total is
        // capped at 3: share 1 + quote 1 + referral 2 gives 4, shown as 3.
        count += maxNumberOfTopicsToUnlockByReferral

        return minOf(count, maxNumberOfTopicsToUnlockForFreeToShow)
    }

    /**
     * Only the upper end is clamped; a smaller stored value passes through unchanged.
     */
    private fun numberOfReferralsInternal(): Int = minOf(preferences.intValue(numberOfReferralsKey), maxNumberOfReferral)
}
