/*
 * Topic entry for display that carries lock state and question strings; the companion either
 * builds one from a provider Topic or creates a flagged-questions topic whose name comes from
 * resources.
 */
package com.midenia.refactoring.data.questions.model

import android.content.Context
import com.midenia.carlite.R
import com.midenia.refactoring.data.questions.provider.model.Topic

data class TopicItem(
    val id: Int,

    val name: String,
    val picture: String,

    val isLocked: Boolean,
    val isUnlockedForFree: Boolean,

    val questions: List<String>
) {
    companion object {

        /**
         * Fixed id given to the flagged-questions topic built by flaggedTopic.
         */
        const val flaggedTopicId = -1
        private const val flaggedTopicPicture = "flagged"

        fun fromTopic(
            topic: Topic,

            isLocked: Boolean,
            isUnlockedForFree: Boolean,
            questions: List<String>
        ): TopicItem {
            return TopicItem(topic.id, topic.name, topic.picture, isLocked, isUnlockedForFree, questions)
        }

        /**
         * The flagged topic is never locked or free-unlocked, and its name comes from the string
         * resource.
         */
        fun flaggedTopic(context: Context, questions: List<String>) : TopicItem {
            val name = context.getString(R.string.Flagged_questions)
            return TopicItem(flaggedTopicId, name, flaggedTopicPicture, false, false, questions)
        }
    }
}
