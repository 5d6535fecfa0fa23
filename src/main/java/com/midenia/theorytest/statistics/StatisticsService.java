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

    /**
     * Adds an answer (delta 1 correct, -1 wrong) to the question's run of equal answers; an
     * answer that breaks the run starts a new one. 2 then 1 more correct gives 3, a wrong answer
     * after that gives -1.
     */
    void addResult(String questionId, int delta);

    void setFlagged(String questionId, boolean flagged);

    void resetResults();

    void unflagAll();
}
