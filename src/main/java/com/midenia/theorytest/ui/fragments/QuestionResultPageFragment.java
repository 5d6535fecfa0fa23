/*
 * Result-review page that shows a question's answers in one of three forms: the typed-value
 * container, a list under the question header, or an image grid. The form depends on the question
 * type and on whether the first answer has a picture. It ends with update(), which shows
 * typed-value results in their marked form. Unlike the test page, it adds no footer and no item
 * click listener, and it passes true to the grid adapter where the test page passes false.
 */
package com.midenia.theorytest.ui.fragments;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.midenia.theorytest.R;
import com.midenia.theorytest.model.Answer;
import com.midenia.theorytest.model.Question;
import com.midenia.theorytest.model.QuestionResult;
import com.midenia.theorytest.model.QuestionType;
import com.midenia.theorytest.ui.adapters.AnswerListAdapter;
import com.midenia.theorytest.ui.adapters.GridAnswerListAdapter;

import java.util.List;

// Instances of this class are fragments representing a single
// object in the dataSet.
public class QuestionResultPageFragment extends QuestionPageFragment {

    private AnswerListAdapter mAnswersAdapter;
    private GridAnswerListAdapter gridAnswerAdapter;

    @Override
    protected void showAnswers(Question question, QuestionResult questionResult) {
        List<Answer> answers = question.getAnswers();

        // With no answers, nothing is shown and update() is not called, as on the test page.
        if (answers.size() == 0) {
            return;
        }

        // The first answer's picture decides the layout for the whole question.
        isImageInAnswer = !TextUtils.isEmpty(answers.get(0).getPicture());

        boolean isOpenQuestion = question.getQuestionType() == QuestionType.EnterValue;

        if (isOpenQuestion) {
            // The header, the editable field and the result view all go into the same container.
            // Their order in this container is the order of these addView calls.
            openQuestionContainer.addView(mViewQuestion);

            openAnswer = LayoutInflater.from(getContext()).inflate(R.layout.open_answer, openQuestionContainer, false);
            openQuestionContainer.addView(openAnswer);

            resultOpenAnswer = LayoutInflater.from(getContext()).inflate(R.layout.answer, openQuestionContainer, false);
            openQuestionContainer.addView(resultOpenAnswer);

            // Binds the field before update() runs, because update() then chooses between the
            // field and the result view.
            setOpenQuestionView();

            super.getGridView().setVisibility(View.GONE);
            super.getList().setVisibility(View.GONE);
            openQuestion.setVisibility(View.VISIBLE);

        } else if (!isImageInAnswer) {
            // Kept in a private field rather than the base adapter, so update() does not notify
            // it.
            mAnswersAdapter = new AnswerListAdapter(getActivity(), question, questionResult, this);

            super.getList().addHeaderView(getQuestionView());
            super.getList().setAdapter(mAnswersAdapter);

            super.getGridView().setVisibility(View.GONE);
            super.getList().setVisibility(View.VISIBLE);

            openQuestion.setVisibility(View.GONE);

        } else {
            // show images gallery

            gridAnswerAdapter = new GridAnswerListAdapter(getActivity(), answers, questionResult, true);

            super.getGridView().addHeaderView(getQuestionView());
            super.getGridView().setAdapter(gridAnswerAdapter);

            super.getGridView().setVisibility(View.VISIBLE);
            super.getList().setVisibility(View.GONE);

            openQuestion.setVisibility(View.GONE);
        }

        // Refreshes the visibility of the typed-value views, and the base adapter if one is set.
        update();
    }
}
