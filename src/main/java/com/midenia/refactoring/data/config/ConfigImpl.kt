/*
 * Fixed configuration for the Car app type. It uses trial theory and 2 lite topics out of 14. One
 * topic each can be unlocked by sharing or by insurance quote, and up to 3 by referral. Topics are
 * sold through one SKU with no subscription. Mock tests have 50 questions and a
 * percentForCorrectMock of 86.
 */
package com.midenia.refactoring.data.config

import arrow.core.None

object ConfigImpl : Config {
    override val isPointedMock: Boolean = false

    override val percentForCorrectMock: Int = 86

    override val areQuestionsLocalized: Boolean = false

    override val numberOfTopicsInLite: Int = 2

    override val numberOfTopicsInFull: Int = 14

    override val mockTestTime: Int = 3420000

    override val mockTestNumberOfQuestions: Int = 50

    /**
     * Empty, in line with hasMinScorePerTopicInMock being false; minScorePerTopic is empty as
     * well.
     */
    override val mockTestNumberOfQuestionsForTopic = IntArray(0)

    override val hasMinScorePerTopicInMock: Boolean = false

    override val minScorePerTopic = IntArray(0)

    override val canUnlockTopicBySharing: Boolean = true

    override val numberOfTopicsToUnlockBySharing: Int = 1

    override val canUnlockTopicByInsuranceQuote: Boolean = true

    override val numberOfTopicsToUnlockByInsuranceQuote: Int = 1

    override val numberOfCaseStudiesInLite: Int = 1

    override val maxNumberOfTopicsToUnlockByReferral: Int = 3

    override val canUnlockVideosBySharing: Boolean = false

    override val theoryType: TheoryType = TheoryType.Trial

    /**
     * Declared as InAppPurchase rather than TopicsType, which a Kotlin override allows, so callers
     * holding ConfigImpl reach the SKU without a cast.
     */
    override val topicsType: InAppPurchase = InAppPurchase(Purchase("unlock.all.topics"), None)

    override val authority = "com.midenia.car.lite.ZipFileContentProvider"

    override val appType: AppType = AppType.Car

    override val expansionMainVersion: Int = 184

    override val expansionMainSize: Long = 93440828
}
