/*
 * Singleton fixed-name event, which AnalyticsImpl routes through its custom-event path.
 */
package com.midenia.refactoring.data.analytics

object ExpansionFileNotExistOnAppStart :
    SimpleEvent(name = "expansion_file_is_not_exist_on_app_start")
