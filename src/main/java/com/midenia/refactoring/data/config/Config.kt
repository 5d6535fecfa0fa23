/*
 * Defines the per-app settings contract: app type, mock test scoring and timing, topic counts for
 * lite and full, ways to unlock topics by sharing, insurance quote or referral, the theory and
 * topics monetization types, a content provider authority, and the expansion file version and
 * size. ConfigImpl supplies one fixed set of these values.
 */
package com.midenia.refactoring.data.config

interface Config {
    val appType: AppType

    val isPointedMock: Boolean
    val percentForCorrectMock: Int

    val areQuestionsLocalized: Boolean
    val numberOfTopicsInLite: Int
    val numberOfTopicsInFull: Int
    val mockTestTime: Int
    val mockTestNumberOfQuestions: Int
    val mockTestNumberOfQuestionsForTopic: IntArray

    val hasMinScorePerTopicInMock: Boolean
    val minScorePerTopic: IntArray

    val canUnlockTopicBySharing: Boolean
    val numberOfTopicsToUnlockBySharing: Int

    val canUnlockTopicByInsuranceQuote: Boolean
    val numberOfTopicsToUnlockByInsuranceQuote: Int

    val maxNumberOfTopicsToUnlockByReferral: Int

    val canUnlockVideosBySharing: Boolean

    val numberOfCaseStudiesInLite: Int

    val theoryType: TheoryType
    val topicsType: TopicsType

    val authority: String

    val expansionMainVersion: Int

    val expansionMainSize: Long
}
