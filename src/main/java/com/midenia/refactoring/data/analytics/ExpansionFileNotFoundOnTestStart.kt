/*
 * Fixed-name singleton event that falls through to AnalyticsImpl's logCustomEvent branch.
 */
package com.midenia.refactoring.data.analytics

object ExpansionFileNotFoundOnTestStart :
    SimpleEvent(name = "expansion_file_is_not_found_on_test_start")
