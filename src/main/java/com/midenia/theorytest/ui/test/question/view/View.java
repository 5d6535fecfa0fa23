/*
 * The question presenter's calls on its screen: draw a question, toggle the keyboard, warn of too
 * many answers.
 */
package com.midenia.theorytest.ui.test.question.view;

import com.midenia.theorytest.test.model.QuestionModel;

public interface View {
    void showQuestion(QuestionModel questionModel);

    void setKeyboard(boolean show);

    void showTooManyAnswersMessage(int numberOfCorrectAnswers);
}
