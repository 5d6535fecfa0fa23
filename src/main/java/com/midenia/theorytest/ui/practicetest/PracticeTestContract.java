/*
 * Defines what the practice test screen and its presenter ask of each other: the view shows
 * states, hints and confirmations, and the presenter receives lifecycle events and clicks.
 */
package com.midenia.theorytest.ui.practicetest;

import com.midenia.theorytest.test.model.TestModel;

public interface PracticeTestContract {

    interface View {
        void showProgressIndicator(boolean visible);

        void updateTestState(TestModel model);

        void closeTest();

        void showHint(String message);

        void showFinishConfirmationMessage();

        void showHelp();
    }

    interface Presenter {
        void onResume();

        void onPause();

        void onFinishButtonClick();

        void onFlagClick();

        void onAnswerClick();

        void onHintClick();

        void onPrevClick();

        void onNextClick();

        void onHelpClick();

        /**
         * Called when the pager settles on a page, to move the test to it.
         */
        void onQuestionOpened(int position);
    }
}
