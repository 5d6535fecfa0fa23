/*
 * Scores a finished mock test part by part. It slices test.questionResults by position into the
 * same three blocks that DutchMock uses and counts results above zero as correct. Each count is
 * compared with that part's pass mark. The inherited mIsPassed is set only when all three parts
 * pass. Percentages divide by the full part size however many results exist.
 */
package com.midenia.dutch

import com.midenia.dutch.DutchMock.hazardPerceptionNumberOfQuestions
import com.midenia.dutch.DutchMock.hptCorrectMark
import com.midenia.dutch.DutchMock.inzichtCorrectMark
import com.midenia.dutch.DutchMock.inzichtNumberOfQuestions
import com.midenia.dutch.DutchMock.kennisCorrectMark
import com.midenia.dutch.DutchMock.kennisNumberOfQuestions
import com.midenia.theorytest.model.Test
import com.midenia.theorytest.model.TestResult

class DutchMockResult(test: Test) : TestResult(test, 0) {

    val partOnePassed: Boolean
    val partTwoPassed: Boolean
    val partThreePassed: Boolean

    val partOnePercent: Int
    val partTwoPercent: Int
    val partThreePercent: Int

    init {
        val questionResults = test.questionResults
        val partOneResults = questionResults.take(hazardPerceptionNumberOfQuestions)
        // Short result lists give empty or partial slices. With 30 results, part two covers
        // indexes 25 to 29 and part three is empty.
        val partTwoResults = if (test.questionResults.size <= hazardPerceptionNumberOfQuestions) {
            emptyList()
        } else {
            test.questionResults.subList(
                hazardPerceptionNumberOfQuestions,
                Math.min(
                    hazardPerceptionNumberOfQuestions + kennisNumberOfQuestions,
                    test.questionResults.size
                )
            )
        }
        val partThreeResults = if (test.questionResults.size <= hazardPerceptionNumberOfQuestions + kennisNumberOfQuestions) {
            emptyList()
        } else {
            test.questionResults.subList(
                hazardPerceptionNumberOfQuestions + kennisNumberOfQuestions, test.questionResults.size
            )
        }
        // A result counts as correct only when its result value is greater than zero.
        val partOneCorrectAnswers = partOneResults.map { if (it.result > 0) 1 else 0 }.sum()
        val partTwoCorrectAnswers = partTwoResults.map { if (it.result > 0) 1 else 0 }.sum()
        val partThreeCorrectAnswers = partThreeResults.map { if (it.result > 0) 1 else 0 }.sum()

        partOnePassed = partOneCorrectAnswers >= hptCorrectMark
        partTwoPassed = partTwoCorrectAnswers >= kennisCorrectMark
        partThreePassed = partThreeCorrectAnswers >= inzichtCorrectMark

        // Integer division truncates, so 12 correct out of 28 gives 1200 / 28 = 42.
        partOnePercent = partOneCorrectAnswers * 100 / hazardPerceptionNumberOfQuestions
        partTwoPercent = partTwoCorrectAnswers * 100 / kennisNumberOfQuestions
        partThreePercent = partThreeCorrectAnswers * 100 / inzichtNumberOfQuestions

        mIsPassed = partOnePassed && partTwoPassed && partThreePassed
    }

}
