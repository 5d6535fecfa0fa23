/*
 * Immutable value holding one question's identifier, signed result score and flag, as returned in
 * the lists from StatisticsService.getResults.
 */
package com.midenia.theorytest.statistics;

/**
 * One row of the statistics table.
 */
public class QuestionStatistics {
    private final String questionId;
    private final int result;
    private final boolean flagged;

    public QuestionStatistics(String questionId, int result, boolean flagged) {
        this.questionId = questionId;
        this.result = result;
        this.flagged = flagged;
    }

    public String getQuestionId() {
        return questionId;
    }

    public int getResult() {
        return result;
    }

    public boolean isFlagged() {
        return flagged;
    }
}
