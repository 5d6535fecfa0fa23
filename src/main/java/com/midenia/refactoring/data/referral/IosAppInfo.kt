/*
 * Pairs an app's iOS bundle id with its App Store id.
 */
package com.midenia.refactoring.data.referral

data class IosAppInfo(val bundleId: String, val appStoreId: String)
