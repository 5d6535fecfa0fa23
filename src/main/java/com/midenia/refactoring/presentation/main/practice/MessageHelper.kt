/*
 * Decides which prompt the practice page shows when it resumes: a first-start help intro, a rating
 * prompt, a one-time questions update alert for AppType.Cbr builds, or popups marking
 * correct-answer milestones. onResume runs these checks in that order, and the in-memory
 * messageWasShowed flag lets an earlier prompt suppress the later ones for that resume. The record
 * of which prompts were seen, and the count of resumes, persist in Preferences under the string
 * keys, so one-time prompts stay shown across restarts. Milestone checks read the statistics and
 * questions repositories through Single and push popups to the view when the results arrive.
 */
package com.midenia.refactoring.presentation.main.practice

import android.content.Context

import com.midenia.carlite.R
import com.midenia.refactoring.data.access.AccessService
import com.midenia.refactoring.data.config.AppType
import com.midenia.refactoring.data.config.Config
import com.midenia.refactoring.data.preferences.Preferences
import com.midenia.refactoring.data.questions.QuestionsRepository
import com.midenia.refactoring.data.statistics.StatisticsRepository
import com.midenia.refactoring.presentation.Navigator

import io.reactivex.Single

class MessageHelper(val view: TopicsContract.View,
                    val context: Context,
                    val preferences: Preferences,
                    val statisticsRepository: StatisticsRepository,
                    val questionsRepository: QuestionsRepository,
                    val accessService: AccessService,
                    val navigator: Navigator,
                    val config: Config) {
    /**
     * Reset on every onResume. It only tracks prompts within the current resume and is never set
     * by the milestone popups, which appear after the async results arrive.
     */
    private var messageWasShowed = false

    private val IS_FIRST_START_OF_PRACTICE_PAGE = "isFirstStartOfPracticePage"
    private val RATE_MESSAGE_WAS_SHOWED = "rateMessageWasShowed"
    private val PROGRESSION_POPUP_50_WAS_SHOWED = "progressionPopup_50_wasShowed"
    private val PROGRESSION_POPUP_100_WAS_SHOWED = "progressionPopup_100_wasShowed"
    private val PROGRESSION_POPUP_QUARTER_WAS_SHOWED = "progressionPopup_quarter_wasShowed"
    private val PROGRESSION_POPUP_HALF_WAS_SHOWED = "progressionPopup_half_wasShowed"
    private val PROGRESSION_POPUP_3_QUARTERS_WAS_SHOWED = "progressionPopup_3_quarters_wasShowed"
    private val PROGRESSION_POPUP_ALL_WAS_SHOWED = "progressionPopup_all_wasShowed"
    private val DUTCH_QUESTIONS_UPDATE_MESSAGE_NEED_TO_SHOW = "dutchQuestionsUpdateMessageNeedToShow"
    private val DUTCH_QUESTIONS_UPDATE_MESSAGE_NEED_TO_SHOW_WAS_CHECKED = "dutchQuestionsUpdateMessageNeedToShowWasChecked_V2"
    private val NUMBER_OF_APP_STARTS = "numberOfAppStarts"


    /**
     * When countShowing is false, the method only clears the top message and resets the flag. No
     * counter or prompt logic runs, so such resumes do not count toward the rate threshold.
     */
    fun onResume(countShowing: Boolean) {
        messageWasShowed = false
        view.hideTopMessage()
        if (!countShowing) return
        val isFirstStartOfPracticePage = preferences.booleanValue(IS_FIRST_START_OF_PRACTICE_PAGE, true)
        if (isFirstStartOfPracticePage) {
            // The flag is set on the first visit whether or not the help intro launches, so no
            // rate, update or milestone prompt follows on that visit.
            messageWasShowed = true
            preferences.changeValue(IS_FIRST_START_OF_PRACTICE_PAGE, false)
            if(!context.resources.getBoolean(R.bool.isTutorialEnabled))
                navigator.showHelpIntro()
        }
        // The counter starts at 1, and the comparison uses the value read before the increment.
        // Counted resumes therefore read 1, 2, 3, so the rate prompt is eligible from the third
        // one on until RATE_MESSAGE_WAS_SHOWED is set.
        val numberOfAppStarts = preferences.intValue(NUMBER_OF_APP_STARTS, 1)
        preferences.changeValue(NUMBER_OF_APP_STARTS, numberOfAppStarts + 1)
        if (!messageWasShowed && numberOfAppStarts >= 3 && !preferences.booleanValue(RATE_MESSAGE_WAS_SHOWED)) {
            messageWasShowed = true
            showRateMessage()
        }
        if (isNetherlands())
            // Returns the incoming flag, or true when the update alert is shown.
            messageWasShowed = showDutchQuestionUpdateMessage(isFirstStartOfPracticePage, messageWasShowed)
        if (!messageWasShowed && !isNetherlands()) {
            // Builds with locked topics get count-based milestones; the others get milestones as a
            // fraction of all questions.
            if (accessService.hasLockedTopics()) {
                checkLiteProgressionPopups()
            } else {
                checkFullProgressionPopups()
            }
        }
    }

    /**
     * Sets the rate flag for the old-style prompt. showRateMessage does not set it on that path,
     * so that prompt repeats on eligible resumes until this is called.
     */
    fun oldRateMessageWasShowed() {
        preferences.changeValue(RATE_MESSAGE_WAS_SHOWED, true)
    }

    private fun isNetherlands() = config.appType == AppType.Cbr

    private fun showDutchQuestionUpdateMessage(isFirstStartOfPracticePage: Boolean, messageWasShowed: Boolean): Boolean {
        var wasShowed = messageWasShowed
        // The decision is made once and stored. A user for whom this resume is the first practice
        // visit gets false and never sees the alert. Any other user gets true and sees it on the
        // first resume with no earlier prompt. The check runs even when another prompt was shown,
        // so the decision is recorded right away.
        if (!preferences.booleanValue(DUTCH_QUESTIONS_UPDATE_MESSAGE_NEED_TO_SHOW_WAS_CHECKED)) {
            preferences.changeValue(DUTCH_QUESTIONS_UPDATE_MESSAGE_NEED_TO_SHOW_WAS_CHECKED, true)
            preferences.changeValue(DUTCH_QUESTIONS_UPDATE_MESSAGE_NEED_TO_SHOW, !isFirstStartOfPracticePage)
        }
        if (!wasShowed && preferences.booleanValue(DUTCH_QUESTIONS_UPDATE_MESSAGE_NEED_TO_SHOW)) {
            preferences.changeValue(DUTCH_QUESTIONS_UPDATE_MESSAGE_NEED_TO_SHOW, false)
            view.showAlertMessage(context.getString(R.string.dutch_questions_update_message))
            wasShowed = true
        }
        return wasShowed
    }

    private fun showRateMessage() {
        if (isNetherlands())
            view.showOldRateMessage()
        else {
            preferences.changeValue(RATE_MESSAGE_WAS_SHOWED, true)
            view.askAboutEnjoyingApp()
        }
    }

    /**
     * Sums every positive result across the statistics map and ignores zero and negative entries:
     * results 3, 0, -1 and 5 give 8.
     */
    private fun getNumberOfCorrectAnswers(): Single<Int> = statisticsRepository.getResults()
            .map { it.values.map { it.result }.filter { it > 0 }.sum() }

    /**
     * Yields a fraction, not a percentage: 30 correct of 120 questions gives 0.25. With no
     * questions, 0/0 is NaN and passes no threshold, while a positive count gives Infinity and
     * passes all of them.
     */
    private fun getPercentOfCorrectAnswers(): Single<Float> = getNumberOfCorrectAnswers().flatMap { numberOfCorrectAnswers ->
        questionsRepository.getQuestions().map { it.size }.map { numberOfCorrectAnswers.toFloat() / it }
    }

    /**
     * Each threshold is checked on its own, so a first check at 120 correct shows the 50 popup and
     * then the 100 popup. Each flag is saved before its popup so it shows only once.
     */
    private fun checkLiteProgressionPopups() {
        getNumberOfCorrectAnswers().subscribe { numberOfCorrectAnswers: Int ->
            val showPopup50 = !preferences.booleanValue(PROGRESSION_POPUP_50_WAS_SHOWED) && numberOfCorrectAnswers >= 50
            if (showPopup50) {
                preferences.changeValue(PROGRESSION_POPUP_50_WAS_SHOWED, true)
                showProgressionPopup(50)
            }
            val showPopup100 = !preferences.booleanValue(PROGRESSION_POPUP_100_WAS_SHOWED) && numberOfCorrectAnswers >= 100
            if (showPopup100) {
                preferences.changeValue(PROGRESSION_POPUP_100_WAS_SHOWED, true)
                showProgressionPopup(100)
            }
        }
    }

    private fun showProgressionPopup(number: Int) {
        // Joins the count message and the rating message with a line break.
        view.showProgressionPopup("${context.getString(R.string.N_questions_answered_correctly_message, number)}\n${context.getString(R.string.Rating_message)}")
    }

    private fun checkFullProgressionPopups() {
        // Thresholds are inclusive and independent: a first check at 0.8 shows the quarter, half
        // and three-quarters popups in turn.
        getPercentOfCorrectAnswers().subscribe { percent ->
            val isQuarter = !preferences.booleanValue(PROGRESSION_POPUP_QUARTER_WAS_SHOWED) && percent >= .25
            if (isQuarter) {
                preferences.changeValue(PROGRESSION_POPUP_QUARTER_WAS_SHOWED, true)
                showProgressionPopupFull(context.getString(R.string.Quarter_questions_answered_correctly_message))
            }
            val isHalf = !preferences.booleanValue(PROGRESSION_POPUP_HALF_WAS_SHOWED) && percent >= .5
            if (isHalf) {
                preferences.changeValue(PROGRESSION_POPUP_HALF_WAS_SHOWED, true)
                showProgressionPopupFull(context.getString(R.string.Half_questions_answered_correctly_message))
            }
            val isThreeQuarters = !preferences.booleanValue(PROGRESSION_POPUP_3_QUARTERS_WAS_SHOWED) && percent >= .75
            if (isThreeQuarters) {
                preferences.changeValue(PROGRESSION_POPUP_3_QUARTERS_WAS_SHOWED, true)
                showProgressionPopupFull(context.getString(R.string.Three_quarters_questions_answered_correctly_message))
            }
            val isAll = !preferences.booleanValue(PROGRESSION_POPUP_ALL_WAS_SHOWED) && percent >= 1f
            if (isAll) {
                preferences.changeValue(PROGRESSION_POPUP_ALL_WAS_SHOWED, true)
                showProgressionPopupFull(context.getString(R.string.All_questions_answered_correctly_message))
            }
        }
    }

    private fun showProgressionPopupFull(message: String) {
        // Unlike showProgressionPopup, this appends the rating message with no separator.
        view.showProgressionPopup("$message${context.getString(R.string.Rating_message)}")
    }
}
