/*
 * Builds the practice topic list by zipping topics, questions and per-question statistics, then
 * turns each topic into a TopicInfo with a correct-answer percentage and a selection flag.
 * Selection is stored in one preferences group and mirrored in an in-memory map, so changes should
 * go through onTopicSelectionChanged and deselectAllTopics to keep both in step.
 */
package com.midenia.refactoring.interactor.practice.topics

import com.midenia.refactoring.data.preferences.Preferences
import com.midenia.refactoring.data.questions.QuestionsRepository
import com.midenia.refactoring.data.questions.model.TopicItem
import com.midenia.refactoring.data.statistics.StatisticsRepository
import com.midenia.refactoring.data.statistics.model.QuestionStatisticsModel
import com.midenia.refactoring.interactor.practice.topics.model.TopicInfo
import com.midenia.theorytest.model.Question

import io.reactivex.Single
import io.reactivex.functions.Function3

class PracticeTopicsInteractorsImpl(
    val questionsRepository: QuestionsRepository,
    val statisticsRepository: StatisticsRepository,
    val preferences: Preferences
) : PracticeTopicsInteractor {

    private val practiceTopicsPrefs = "practiceTopicsPrefs"

    /**
     * A missing entry means the value has not been read from preferences yet.
     */
    private val cachedSelectedTopics = mutableMapOf<Int, Boolean>()

    override fun getTopics(): Single<List<TopicInfo>> = Single.zip(
        questionsRepository.getTopics(),
        questionsRepository.getQuestions(),
        statisticsRepository.getResults(),
        Function3 { topics: List<TopicItem>, questions: List<Question>, results: Map<String, QuestionStatisticsModel> ->
            val idToTopicMap = topics.map { it.id to MutableTopic(it, 0) }.toMap()
            for (question in questions) {
                // Missing statistics count as 0, so only questions with a positive result add to a
                // count.
                val correctAnswers = results[question.identifier]?.result ?: 0
                if (correctAnswers > 0) {
                    // Questions whose topicId matches no loaded topic are skipped by the safe
                    // call.
                    idToTopicMap[question.topicId]?.incrementNumberOfCorrectAnswers()
                    // A flagged question adds to the flagged topic only if it was also answered
                    // correctly and that topic is in the list.
                    if (results[question.identifier]?.isFlagged ?: false) {
                        // topic id -1 collects the flagged questions
                        idToTopicMap[TopicItem.flaggedTopicId]?.incrementNumberOfCorrectAnswers()
                    }
                }
            }
            // Topics without questions are dropped, which also keeps the percentage division in
            // topicInfo from dividing by zero.
            idToTopicMap.values
                .filter { it.topicItem.questions.isNotEmpty() }
                .map { topicInfo(it.topicItem, it.topicItem.questions.size, it.numberOfCorrectAnswers) }
        }
    )

    override fun onTopicSelectionChanged(isSelected: Boolean, topic: TopicInfo) {
        cachedSelectedTopics[topic.id] = isSelected
        preferences.changeValue(practiceTopicsPrefs, topicSelectionKey(topic.id), isSelected)
    }

    override fun deselectAllTopics() {
        cachedSelectedTopics.clear()
        preferences.removeGroup(practiceTopicsPrefs)
    }

    /**
     * Locked topics always report as unselected. The percentage truncates: 7 correct of 30 gives
     * 700 / 30 = 23.
     */
    private fun topicInfo(topicItem: TopicItem, numberOfQuestions: Int, numberOfCorrectQuestions: Int) =
        TopicInfo(
            topicItem.id,
            topicItem.name,
            topicItem.picture,
            topicItem.isLocked,
            topicItem.isUnlockedForFree,
            !topicItem.isLocked && isTopicSelected(topicItem.id),
            numberOfQuestions,
            numberOfCorrectQuestions * 100 / numberOfQuestions
        )

    /**
     * Preferences are read once per id and then cached, so the value is served from memory until
     * deselectAllTopics clears the cache.
     */
    private fun isTopicSelected(topicId: Int): Boolean {
        var isSelected = cachedSelectedTopics[topicId]
        if (isSelected == null) {
            isSelected = preferences.booleanValue(practiceTopicsPrefs, topicSelectionKey(topicId))
            cachedSelectedTopics[topicId] = isSelected
        }
        return isSelected
    }

    private fun topicSelectionKey(topicId: Int) = "isTopicSelected_$topicId"
}
