package com.midenia.theorytest.test.model;

/**
 * The state of a running test: its size and the question on screen.
 */
public class TestModel {
    private final int numberOfQuestions;
    private final CurrentQuestionModel currentQuestionModel;

    public TestModel(int numberOfQuestions, CurrentQuestionModel currentQuestionModel) {
        this.numberOfQuestions = numberOfQuestions;
        this.currentQuestionModel = currentQuestionModel;
    }

    public int getNumberOfQuestions() {
        return numberOfQuestions;
    }

    public CurrentQuestionModel getCurrentQuestionModel() {
        return currentQuestionModel;
    }
}
