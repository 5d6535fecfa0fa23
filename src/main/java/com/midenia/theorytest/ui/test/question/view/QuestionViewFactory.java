/*
 * Chooses the concrete QuestionView for a question model from its question type, so callers get a
 * view without branching on the type themselves.
 */
package com.midenia.theorytest.ui.test.question.view;

import android.content.Context;

import com.midenia.theorytest.model.QuestionType;
import com.midenia.theorytest.test.model.QuestionModel;

public class QuestionViewFactory {

    /**
     * A typed-value question gets an OpenQuestionView, any other a NormalQuestionView.
     */
    public QuestionView createQuestionView(Context context, QuestionModel questionModel, AnswerListener listener) {
        if (questionModel.getQuestion().getQuestionType() == QuestionType.EnterValue) {
            // Both kinds get the same listener, so taps and typed answers reach one receiver.
            return OpenQuestionView.newInstance(context, listener);
        }
        return NormalQuestionView.newInstance(context, listener);
    }
}
