/*
 * Receives a question view's tapped answer index or typed answer text.
 */
package com.midenia.theorytest.ui.test.question.view;

public interface AnswerListener {
    void onAnswerClick(int index);

    void onAnswerEntered(String answer);
}
