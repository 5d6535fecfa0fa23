/*
 * Defines what the coach-mode test screen and its presenter ask of each other: the view shows
 * states and messages, and the presenter receives the screen's lifecycle and clicks.
 */
package com.midenia.theorytest.ui.coachtest;

import com.midenia.theorytest.test.model.TestModel;

public interface CoachTestContract {

    interface View {
        void showProgressIndicator(boolean show);

        void updateTestState(TestModel model);

        void showHint(String hint);

        /**
         * CoachTestPresenter shows this when Next is pressed before the current question is
         * answered.
         */
        void showQuestionNotAnsweredMessage();

        void showAllQuestionsAnsweredCorrectlyMessage();

        void showAllQuestionsAnsweredCorrectlyTwiceMessage();

        void showExitConfirmMessage();

        void closeTest();

        void showHelp();
    }

    interface Presenter {
        void onResume();

        void onPause();

        void onFinishButtonClick();

        void onPrevClick();

        void onNextClick();

        void onAnswerClick();

        void onHintClick();

        void onFlagClick();

        void onHelpClick();

        void onBackButtonClick();

        void onExitConfirmed();

        /**
         * Called when the pager settles on a page, so the test's current position follows the
         * swipe.
         */
        void onQuestionOpened(int position);
    }
}
