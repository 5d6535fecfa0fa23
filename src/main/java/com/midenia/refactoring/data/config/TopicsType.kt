package com.midenia.refactoring.data.config

/**
 * How the full set of topics is had: already full in this build, or bought in the app.
 */
sealed class TopicsType
