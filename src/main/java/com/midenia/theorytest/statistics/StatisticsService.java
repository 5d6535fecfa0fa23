package com.midenia.theorytest.statistics;

import java.util.List;

/**
 * Per-question statistics: result is a signed score (positive: correct in a row, 0: new,
 * negative: wrong), flagged marks the questions the user flagged. Questions without a row read
 * as 0 and not flagged.
 */
public interface StatisticsService {

    int getQuestionResult(String questionId);

    boolean isFlagged(String questionId);

    List<QuestionStatistics> getResults();

    List<String> getFlaggedQuestions();

    void setQuestionResult(String questionId, int result);

    void setFlagged(String questionId, boolean flagged);

    void resetResults();

    void unflagAll();
}
