/*
 * Lifecycle and answer events a question screen passes to its presenter.
 */
package com.midenia.theorytest.ui.test.question.presenter;

public interface Presenter {
    void onResume();

    void onPause();

    void onAnswerClick(int index);

    void onAnswerEnterted(String answer);
}
