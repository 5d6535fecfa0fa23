/*
 * Hosts one question page and connects it to a presenter. The presenter is built in onCreate from
 * the stored index and the activity's test interactor, and it is told when the fragment resumes
 * and pauses. It updates the page through showQuestion, setKeyboard and showTooManyAnswersMessage.
 * The question view reports answer taps and typed text back to this fragment, which passes them on
 * to the presenter. The hosting activity must implement TestInteractorProvider, because onCreate
 * casts the activity to it.
 */
package com.midenia.theorytest.ui.test.question.view;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.midenia.theorytest.R;
import com.midenia.theorytest.test.model.QuestionModel;
import com.midenia.theorytest.ui.test.TestInteractorProvider;
import com.midenia.theorytest.ui.test.question.presenter.Presenter;
import com.midenia.theorytest.ui.test.question.presenter.QuestionPresenter;

/**
 * One question page, identified by the index in its arguments. The question view is created on the
 * first showQuestion for each fragment view and reused afterwards.
 */
public class QuestionFragment extends Fragment implements View, AnswerListener {

    private static final String POSITION = "position";
    private Presenter presenter;
    private QuestionViewFactory questionViewFactory;

    private QuestionView questionView;
    private FrameLayout container;

    public static QuestionFragment newInstance(int questionIndex) {
        QuestionFragment f = new QuestionFragment();

        Bundle args = new Bundle();
        args.putInt(POSITION, questionIndex);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        questionViewFactory = new QuestionViewFactory();
        // The presenter exists before any view does. showQuestion also needs container, which is
        // set only once onViewCreated has run.
        presenter = new QuestionPresenter(this, getArguments().getInt(POSITION), ((TestInteractorProvider) getActivity()).provideTestInteractor());
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    /**
     * android.view.View is written out in full because View in this package is the interface this
     * fragment implements for the presenter.
     */
    @Nullable
    @Override
    public android.view.View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_question, container, false);
    }

    @Override
    public void onViewCreated(@NonNull android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = (FrameLayout) view;
        // A view kept from an earlier layout belongs to the old container, so the next
        // showQuestion builds one for this container.
        questionView = null;
    }

    @Override
    public void showQuestion(QuestionModel questionModel) {
        if (questionView == null) {
            // The kind of view is chosen from the first model shown; later updates for the same
            // fragment view reuse it. The cast below requires every QuestionView from the factory
            // to be a ViewGroup.
            questionView = questionViewFactory.createQuestionView(getContext(), questionModel, this);
            container.addView((ViewGroup) questionView);
        }
        questionView.update(questionModel);
    }

    @Override
    public void setKeyboard(final boolean show) {
        // Requires showQuestion to have created the question view already, since questionView is
        // null until then.
        questionView.setKeyboard(show);
    }

    @Override
    public void showTooManyAnswersMessage(int numberOfCorrectAnswers) {
        // A count of 1 uses the singular text; any other count uses the plural text with the
        // number, for example 3 gives the N-answers text with 3.
        String title = numberOfCorrectAnswers == 1 ? getString(R.string.Choose_1_answer) : getString(R.string.Choose_N_answers, numberOfCorrectAnswers);
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(R.string.YouNeedToDeselect)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.Yes), null)
                .show();
    }

    @Override
    public void onAnswerClick(int index) {
        presenter.onAnswerClick(index);
    }

    @Override
    public void onAnswerEntered(String answer) {
        // Each edit from the open question view arrives here as the full current text.
        presenter.onAnswerEnterted(answer);
    }
}
