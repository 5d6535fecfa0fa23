/*
 * Declares the view and presenter pair for the practice topics screen, both extending the header
 * contract. The presenter receives taps on topics, next, deselect-all and the marketing video,
 * plus intro closing. The view answers with topic lists, intro steps (some tied to a topic index),
 * rating and feedback prompts, and alert or progression messages.
 */
package com.midenia.refactoring.presentation.main.practice

import com.midenia.refactoring.interactor.practice.topics.model.TopicInfo
import com.midenia.refactoring.presentation.main.header.HeaderContract

interface TopicsContract {
    interface View : HeaderContract.View {
        fun showTopics(topics: List<TopicInfo>)
        fun showIntroStart()
        fun showIntroNext()
        fun showIntroTopicSelection(topicIndex: Int)
        fun showIntroPracticeHelp()
        fun showIntroPracticeOverView()
        fun showIntroAfterTestTopic(topicIndex: Int)
        fun askAboutEnjoyingApp()
        fun showIntroAfterTestFlagged()
        fun askAboutRating()
        fun showFeedbackMessage()
        fun showOldRateMessage()
        fun showAlertMessage(message: String)
        fun showProgressionPopup(message: String)
        fun showMenuIntro()
        fun hideTopMessage()
    }

    interface Presenter : HeaderContract.Presenter {
        fun onNextClicked()
        fun onTopicClicked(topic: TopicInfo)
        fun onMarketingVideoClicked()
        fun onIntroClosed()
        fun oldRateMessageWasShowed()
        fun onDeselectAllClicked()
    }
}
