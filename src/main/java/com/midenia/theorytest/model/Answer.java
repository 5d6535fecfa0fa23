package com.midenia.theorytest.model;

/**
 * One answer of a question, as read from questions.json. A non-empty picture names a drawable.
 */
public class Answer {
    private String text;
    private String picture;
    private boolean isCorrect;

    public String getText() {
        return text;
    }

    public String getPicture() {
        return picture;
    }

    public boolean isCorrect() {
        return isCorrect;
    }
}
