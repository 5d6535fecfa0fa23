package com.midenia.theorytest.questions;

import com.midenia.theorytest.model.Question;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The loaded questions in globalId order, filled once by LegacyJsonQuestionsProvider.
 * questionsMap maps an identifier to its globalId; the arrays are indexed by topic position.
 */
public class Repository {
    public List<Question> questionsList = new ArrayList<>();
    public Map<String, Integer> questionsMap = new HashMap<>();
    public int[] numberOfQuestions = new int[0];
    public int numberOfTopics;
    public String[] topicNames = new String[0];
    public String[] pictureNames = new String[0];
    public int numberOfAvailableQuestions;
}
