package com.midenia.refactoring.data.questions

/**
 * A question's identifier in questions.json and in the statistics.
 */
typealias QuestionIdentifier = String

/**
 * A topic's id in questions.json.
 */
typealias TopicIdentifier = Int
