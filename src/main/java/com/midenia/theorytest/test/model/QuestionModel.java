package com.midenia.theorytest.test.model;

import com.midenia.theorytest.model.Question;
import com.midenia.theorytest.model.QuestionResult;

/**
 * A question page's content: the question and its state in the test.
 */
public class QuestionModel {
    private final Question question;
    private final QuestionResult questionResult;

    public QuestionModel(Question question, QuestionResult questionResult) {
        this.question = question;
        this.questionResult = questionResult;
    }

    public Question getQuestion() {
        return question;
    }

    public QuestionResult getQuestionResult() {
        return questionResult;
    }
}
