package com.midenia.theorytest.ui.test.question.view;

import com.midenia.theorytest.test.model.QuestionModel;

/**
 * A question's view; implementations are ViewGroups.
 */
public interface QuestionView {
    void update(QuestionModel questionModel);

    void setKeyboard(boolean show);
}
