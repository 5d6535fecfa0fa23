package com.midenia.theorytest.test;

/**
 * A multi-answer question already has all its picks: one must be deselected first.
 */
public class TooManyAnswersException extends Exception {
    private final int numberOfCorrectAnswers;

    public TooManyAnswersException(int numberOfCorrectAnswers) {
        this.numberOfCorrectAnswers = numberOfCorrectAnswers;
    }

    public int getNumberOfCorrectAnswers() {
        return numberOfCorrectAnswers;
    }
}
