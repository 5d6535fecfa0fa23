package com.midenia.refactoring.data.questions

import com.midenia.refactoring.data.questions.provider.model.Topic

/**
 *
 * Class holds topic and corresponding questions which are not immutable.
 *
 * @param topic Topic for which questions provided.
 * @param questions List of identifiers of questions which belong to provided topic.
 */
internal class MutableTopic(val topic: Topic, val questions: MutableList<QuestionIdentifier>)
