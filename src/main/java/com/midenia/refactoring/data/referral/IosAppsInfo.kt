package com.midenia.refactoring.data.referral

/**
 * The iOS twin of each Android app, by Android package name. Referrals are kept under the iOS
 * bundle id, so an app without an entry has no referrals.
 */
object IosAppsInfo {
    val info: Map<String, IosAppInfo> = mapOf(
        "com.midenia.carlite" to IosAppInfo(bundleId = "com.midenia.carlite", appStoreId = "")
    )
}
