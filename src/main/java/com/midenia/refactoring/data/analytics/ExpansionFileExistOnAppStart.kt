/*
 * Singleton event with a fixed name, sent by AnalyticsImpl as a custom event.
 */
package com.midenia.refactoring.data.analytics

object ExpansionFileExistOnAppStart :
    SimpleEvent(name = "expansion_file_is_exist_on_app_start")
