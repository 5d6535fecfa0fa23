/*
 * Scores a finished Test or CaseStudiesTest by counting results equal to 1, then stores the
 * percentage, the question count and the pass flag. All three are fixed at construction.
 */
package com.midenia.theorytest.model;

import com.midenia.theorytest.casestudies.CaseStudiesTest;

import java.util.List;

/**
 * Score of a finished test: the percentage of questions with result 1, rounded down, and passed
 * when it reaches passPercent.
 */
public class TestResult {
    protected boolean mIsPassed;
    private int percentOfCorrectAnswers;
    private int totalNumberOfQuestions;

    public TestResult(Test test, int passPercent) {
        List<QuestionResult> results = test.getQuestionResults();
        int correct = 0;
        for (QuestionResult result : results) {
            if (result.getResult() == 1) {
                correct++;
            }
        }
        totalNumberOfQuestions = results.size();
        // Integer division rounds down: 29 correct of 30 gives 2900 / 30 = 96. An empty test
        // scores 0 instead of dividing by zero.
        percentOfCorrectAnswers = totalNumberOfQuestions == 0 ? 0 : correct * 100 / totalNumberOfQuestions;
        // A pass needs at least passPercent, so a score of 96 passes at 96 but not at 97.
        mIsPassed = percentOfCorrectAnswers >= passPercent;
    }

    /**
     * The same score over a case-study test's results.
     */
    public TestResult(CaseStudiesTest test, int passPercent) {
        int correct = 0;
        for (QuestionResult result : test.getQuestionResults()) {
            if (result.getResult() == 1) {
                correct++;
            }
        }
        totalNumberOfQuestions = test.getQuestionResults().size();
        percentOfCorrectAnswers = totalNumberOfQuestions == 0 ? 0 : correct * 100 / totalNumberOfQuestions;
        mIsPassed = percentOfCorrectAnswers >= passPercent;
    }

    public boolean isPassed() {
        return mIsPassed;
    }

    public int getPercentOfCorrectAnswers() {
        return percentOfCorrectAnswers;
    }

    public int getTotalNumberOfQuestions() {
        return totalNumberOfQuestions;
    }
}
