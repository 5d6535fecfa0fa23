/*
 * Theory content levels a config can select; ConfigImpl picks Trial.
 */
package com.midenia.refactoring.data.config

enum class TheoryType {
    Platinum, Gold, Trial, None
}
