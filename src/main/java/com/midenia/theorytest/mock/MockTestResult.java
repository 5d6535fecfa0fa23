package com.midenia.theorytest.mock;

import com.midenia.theorytest.model.QuestionResult;
import com.midenia.theorytest.model.Test;
import com.midenia.theorytest.model.TestResult;
import com.midenia.theorytest.questions.QuestionsSource;

import java.util.List;

/**
 * A mock result that also needs a minimum score in each topic: passed only when the overall
 * score passes and every topic reaches its minimum percent. Topics without questions pass.
 */
public class MockTestResult extends TestResult {
    private final boolean[] topicResults;
    private final int[] topicPercents;

    public MockTestResult(int[] minScorePerTopic, Test test, int passPercent) {
        super(test, passPercent);
        int topics = minScorePerTopic.length;
        int[] correct = new int[topics];
        int[] total = new int[topics];
        List<QuestionResult> results = test.getQuestionResults();
        for (QuestionResult result : results) {
            // Results are built after the questions loaded, so the source already exists.
            int topic = QuestionsSource.instance(null).getQuestion(result.getId()).getTopicId();
            if (topic < topics) {
                total[topic]++;
                if (result.getResult() == 1) {
                    correct[topic]++;
                }
            }
        }
        topicResults = new boolean[topics];
        topicPercents = new int[topics];
        for (int i = 0; i < topics; i++) {
            topicPercents[i] = total[i] == 0 ? 100 : correct[i] * 100 / total[i];
            topicResults[i] = topicPercents[i] >= minScorePerTopic[i];
            mIsPassed = mIsPassed && topicResults[i];
        }
    }

    public boolean[] getTopicResults() {
        return topicResults;
    }

    public int[] getTopicPercents() {
        return topicPercents;
    }
}
