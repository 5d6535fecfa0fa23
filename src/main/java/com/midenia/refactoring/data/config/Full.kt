package com.midenia.refactoring.data.config

/**
 * Every topic is open in this build; nothing is bought.
 */
object Full : TopicsType()
