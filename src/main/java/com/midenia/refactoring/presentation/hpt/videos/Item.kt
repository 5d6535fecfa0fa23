package com.midenia.refactoring.presentation.hpt.videos

/**
 * A row of the clip list: Header (1), Clip (2) or Advertisement (3).
 */
sealed class Item {
    abstract val viewType: Int
}
