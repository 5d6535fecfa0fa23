package com.midenia.theorytest.statistics;

import android.content.Context;

import com.midenia.theorytest.model.Question;
import com.midenia.theorytest.utils.Utils;

import java.util.ArrayList;

/**
 * The app's statistics: per-question results and flags in Statistics.db (the same rows that
 * StatisticsService reads) and the past mock results in the default preferences.
 */
public class Statistics {
    private static final String MOCK_STATISTICS = "mockStatistics";
    private static final String MOCK_ITEMS_TIME = "mockItemsTime";
    private static final String DUTCH_MOCK_STATISTICS = "dutchMockStatistics";

    private static Statistics instance;

    private final Context context;
    private final StatisticsService service;
    private ArrayList<int[]> mockStatistics;
    private ArrayList<Long> mockItemsTime;
    private ArrayList<long[]> dutchMockStatistics;

    private Statistics(Context context) {
        this.context = context;
        service = new StatisticsServiceImpl(context);
    }

    /**
     * One instance per application.
     */
    public static synchronized Statistics instance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new Statistics(appContext);
        }
        return instance;
    }

    public int getQuestionResult(String questionId) {
        return service.getQuestionResult(questionId);
    }

    public boolean isFlagged(String questionId) {
        return service.isFlagged(questionId);
    }

    /**
     * Adds an answer to the question's result (see StatisticsService.addResult).
     */
    public void setQuestionsStat(Question question, int delta) {
        service.addResult(question.getIdentifier(), delta);
    }

    public void starQuestion(String questionId) {
        service.setFlagged(questionId, true);
    }

    public void unstarQuestion(String questionId) {
        service.setFlagged(questionId, false);
    }

    /**
     * True when the question was attempted (its result is not 0).
     */
    public boolean getCaseStudyStatistics(String questionId) {
        return service.getQuestionResult(questionId) != 0;
    }

    public void resetPracticeStatistics() {
        service.resetResults();
    }

    public void unflaggAllQuestions() {
        service.unflagAll();
    }

    /**
     * One entry per finished mock, oldest first: {correct answers, percent, percent of topic 0,
     * percent of topic 1, ...}; -1 for a topic without questions in that mock.
     */
    public ArrayList<int[]> getMockStatistics() {
        if (mockStatistics == null) {
            mockStatistics = Utils.getArrayListPref(context, MOCK_STATISTICS);
        }
        return mockStatistics;
    }

    /**
     * The finish time of each mock in getMockStatistics, in milliseconds.
     */
    public ArrayList<Long> getMockItemsTime() {
        if (mockItemsTime == null) {
            mockItemsTime = Utils.getLongArrayListFromPrefs(context, MOCK_ITEMS_TIME);
        }
        return mockItemsTime;
    }

    /**
     * One entry per finished Dutch mock, oldest first: {part 1 percent, part 2 percent, finish
     * time, part 3 percent}.
     */
    public ArrayList<long[]> getDutchMockStatistics() {
        if (dutchMockStatistics == null) {
            dutchMockStatistics = Utils.getLongArrayListPref(context, DUTCH_MOCK_STATISTICS);
        }
        return dutchMockStatistics;
    }

    public void addMockStatistics(int[] item, long time) {
        getMockStatistics().add(item);
        getMockItemsTime().add(time);
        Utils.setArrayListPref(context, MOCK_STATISTICS, mockStatistics);
        Utils.setArrayListToPrefs(context, MOCK_ITEMS_TIME, mockItemsTime);
    }

    public void addDutchMockStatistics(long[] item) {
        getDutchMockStatistics().add(item);
        Utils.setLongArrayListPref(context, DUTCH_MOCK_STATISTICS, dutchMockStatistics);
    }

    public void resetMockStatistics() {
        getMockStatistics().clear();
        getMockItemsTime().clear();
        getDutchMockStatistics().clear();
        Utils.setArrayListPref(context, MOCK_STATISTICS, mockStatistics);
        Utils.setArrayListToPrefs(context, MOCK_ITEMS_TIME, mockItemsTime);
        Utils.setLongArrayListPref(context, DUTCH_MOCK_STATISTICS, dutchMockStatistics);
    }
}
