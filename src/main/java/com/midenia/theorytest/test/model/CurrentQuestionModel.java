/*
 * Holds an immutable snapshot built by TestInteractorImpl.getTestModel for the question at the
 * current position, with its topic name looked up from the repository.
 */
package com.midenia.theorytest.test.model;

/**
 * The state of the question on screen, for the test header and buttons.
 */
public class CurrentQuestionModel {
    private final int position;
    private final boolean answered;
    /**
     * This is true only when the stored result equals exactly 1.
     */
    private final boolean correct;
    private final boolean flagged;
    private final String topicName;

    public CurrentQuestionModel(int position, boolean answered, boolean correct, boolean flagged, String topicName) {
        this.position = position;
        this.answered = answered;
        this.correct = correct;
        this.flagged = flagged;
        this.topicName = topicName;
    }

    public int getPosition() {
        return position;
    }

    public boolean isAnswered() {
        return answered;
    }

    public boolean isCorrect() {
        return correct;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public String getTopicName() {
        return topicName;
    }
}
