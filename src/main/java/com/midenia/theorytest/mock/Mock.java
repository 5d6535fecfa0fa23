package com.midenia.theorytest.mock;

import android.content.Context;

import com.midenia.refactoring.data.access.AccessService;
import com.midenia.refactoring.data.config.Config;
import com.midenia.theorytest.model.Question;
import com.midenia.theorytest.model.Test;
import com.midenia.theorytest.model.TestType;
import com.midenia.theorytest.questions.QuestionsSource;
import com.midenia.theorytest.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Mock test helpers.
 */
public class Mock {

    /**
     * The full key adds the topic position, e.g. "generatedQuestionsForLockedTopic_5".
     */
    private static final String GENERATED_QUESTIONS_FOR_LOCKED_TOPIC = "generatedQuestionsForLockedTopic";

    /**
     * A new mock of config's number of questions and time, in random order. Each topic gets the
     * number config gives it, or else a share of the total in proportion to its number of
     * questions. An available topic gets a fresh random pick on every test; a locked topic the
     * pick generated the first time, kept in the preferences.
     */
    public static Test create(Context context, Config config, AccessService accessService) {
        QuestionsSource source = QuestionsSource.instance(context);
        int topics = source.getNumberOfTopics();
        double[] shares = new double[topics];
        int[] configured = config.getMockTestNumberOfQuestionsForTopic();
        if (configured.length > 0) {
            for (int topic = 0; topic < topics && topic < configured.length; topic++) {
                shares[topic] = configured[topic];
            }
        } else {
            double[] weights = new double[topics];
            for (int topic = 0; topic < topics; topic++) {
                weights[topic] = source.getNumberOfQuestions()[topic];
            }
            shares = largestRemainderMethod(weights, config.getMockTestNumberOfQuestions());
        }

        List<List<Integer>> topicQuestions = new ArrayList<>();
        for (int topic = 0; topic < topics; topic++) {
            topicQuestions.add(new ArrayList<>());
        }
        for (Question question : source.getQuestions()) {
            topicQuestions.get(question.getTopicId()).add(question.getGlobalId());
        }

        List<Integer> questionIds = new ArrayList<>();
        for (int topic = 0; topic < topics; topic++) {
            String key = GENERATED_QUESTIONS_FOR_LOCKED_TOPIC + "_" + topic;
            List<Integer> picked = accessService.isTopicAvailable(topic)
                    ? new ArrayList<>() : Utils.getIntArrayListFromPrefs(context, key);
            if (picked.isEmpty()) {
                List<Integer> all = topicQuestions.get(topic);
                Collections.shuffle(all);
                picked = new ArrayList<>(all.subList(0, Math.min((int) shares[topic], all.size())));
                if (!accessService.isTopicAvailable(topic)) {
                    Utils.setArrayListToPrefs(context, key, picked);
                }
            }
            questionIds.addAll(picked);
        }
        Collections.shuffle(questionIds);

        Test test = Test.create(context, TestType.Mock, questionIds);
        test.setTimeUntilFinished(config.getMockTestTime());
        return test;
    }

    /**
     * Shares total out in proportion to weights, in whole numbers that add up to total: each
     * share is rounded down, and the units left over go to the largest remainders. Weights 1, 1, 1
     * and total 5 give 2, 2, 1.
     */
    public static double[] largestRemainderMethod(double[] weights, int total) {
        double sum = 0;
        for (double weight : weights) {
            sum += weight;
        }
        double[] shares = new double[weights.length];
        double[] remainders = new double[weights.length];
        int given = 0;
        for (int i = 0; i < weights.length; i++) {
            double quota = sum == 0 ? 0 : weights[i] * total / sum;
            shares[i] = Math.floor(quota);
            remainders[i] = quota - shares[i];
            given += (int) shares[i];
        }
        for (int left = sum == 0 ? 0 : total - given; left > 0; left--) {
            int largest = 0;
            for (int i = 1; i < weights.length; i++) {
                if (remainders[i] > remainders[largest]) {
                    largest = i;
                }
            }
            shares[largest]++;
            remainders[largest] = -1;
        }
        return shares;
    }
}
