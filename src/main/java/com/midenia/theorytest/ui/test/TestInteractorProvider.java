package com.midenia.theorytest.ui.test;

import com.midenia.theorytest.test.QuestionInteractor;

/**
 * Gives the question pages of a test screen the interactor of the running test.
 */
public interface TestInteractorProvider {
    QuestionInteractor provideTestInteractor();
}
