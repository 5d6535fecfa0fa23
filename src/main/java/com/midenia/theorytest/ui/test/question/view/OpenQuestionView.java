/*
 * Shows a free-text question: the header, then an input field while the question is unanswered,
 * and a result row once it is answered. onFinishInflate inflates the three parts into the
 * container once. After that, update only refills them and toggles their visibility according to
 * the result's answered flag. While the field is editable, each text change is sent to the
 * listener as the whole current text.
 */
package com.midenia.theorytest.ui.test.question.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.midenia.theorytest.R;
import com.midenia.theorytest.model.Answer;
import com.midenia.theorytest.model.Question;
import com.midenia.theorytest.model.QuestionResult;
import com.midenia.theorytest.test.model.QuestionModel;
import com.midenia.theorytest.utils.AndroidUtils;
import com.midenia.theorytest.utils.Utils;

public class OpenQuestionView extends NestedScrollView implements QuestionView, TextWatcher {

    private EditText field;
    private android.view.View openAnswer;
    private android.view.View resultOpenAnswer;
    private QuestionHeaderView questionHeaderView;
    private ViewGroup container;
    private AnswerListener listener;

    /**
     * The listener is set only here, after inflation, so afterTextChanged relies on the view
     * having been made through this method.
     */
    public static OpenQuestionView newInstance(Context context, AnswerListener listener) {
        OpenQuestionView view = (OpenQuestionView) LayoutInflater.from(context).inflate(R.layout.view_open_question, null);
        view.listener = listener;
        return view;
    }

    public OpenQuestionView(Context context) {
        super(context);
    }

    public OpenQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OpenQuestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The order of the addView calls fixes the vertical order: header, then input, then result.
     * The input and result rows are kept and switched by visibility rather than inflated again on
     * each update.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = findViewById(R.id.open_question_container);
        questionHeaderView = QuestionHeaderView.newInstance(getContext());
        container.addView(questionHeaderView);
        openAnswer = LayoutInflater.from(getContext()).inflate(R.layout.open_answer, container, false);
        field = openAnswer.findViewById(R.id.field);
        container.addView(openAnswer);
        resultOpenAnswer = LayoutInflater.from(getContext()).inflate(R.layout.answer, container, false);
        container.addView(resultOpenAnswer);
    }

    @Override
    public void update(QuestionModel questionModel) {
        questionHeaderView.update(questionModel);
        // When answered, the keyboard is hidden before the result row is filled. Otherwise the
        // saved text is put back into the field.
        boolean isAnswered = questionModel.getQuestionResult().isAnswered();
        if (isAnswered) {
            setKeyboard(false);
            setOpenQuestionResultView(questionModel);
        } else {
            setOpenQuestionView(questionModel);
        }
        // Exactly one of the two rows is visible at a time, chosen by the same flag.
        openAnswer.setVisibility(isAnswered ? android.view.View.GONE : android.view.View.VISIBLE);
        resultOpenAnswer.setVisibility(!isAnswered ? android.view.View.GONE : android.view.View.VISIBLE);
    }

    @Override
    public void setKeyboard(boolean show) {
        if (show)
            AndroidUtils.showKeyboard(getContext(), field);
        else
            AndroidUtils.hideKeyboard(getContext());
    }

    /**
     * Inside this method, the local String named openAnswer hides the view field with the same
     * name.
     */
    protected void setOpenQuestionView(QuestionModel questionModel) {
        field = openAnswer.findViewById(R.id.field);
        String openAnswer = questionModel.getQuestionResult().getOpenAnswer();
        // The saved answer is restored while no watcher is attached, so it is not reported back as
        // a new entry, and the watcher is attached once however often this runs.
        field.removeTextChangedListener(this);
        field.setText(openAnswer);
        field.setEnabled(true);
        field.addTextChangedListener(this);
    }

    /**
     * Shows the question's first answer as the expected text. This view only ever reads index 0,
     * so an open question keeps its expected answer there.
     */
    private void setOpenQuestionResultView(QuestionModel questionModel) {
        android.view.View answerView = resultOpenAnswer;

        RelativeLayout answerLayout = answerView.findViewById(R.id.answer);
        android.view.View correctLabel = answerView.findViewById(R.id.correct_label);
        android.view.View correctLabelTriangle = answerView.findViewById(R.id.correct_label_triangle);
        // The label and the second line start hidden, and the branches below decide what to show
        // again.
        correctLabel.setVisibility(android.view.View.GONE);
        correctLabelTriangle.setVisibility(android.view.View.GONE);
        answerLayout.setBackgroundColor(Utils.getColor(getContext(),R.attr.answer_selected));
        TextView answerTxt1 = answerView.findViewById(R.id.answer_txt_1);
        TextView answerTxt2 = answerView.findViewById(R.id.answer_txt_2);
        answerTxt2.setVisibility(android.view.View.GONE);

        Question question = questionModel.getQuestion();
        QuestionResult questionResult = questionModel.getQuestionResult();

        Answer answer = question.getAnswers().get(0);
        // Only a result of exactly 1 takes the correct branch. Every other value also shows the
        // user's own text struck through in brackets, for example "(stop)" under the expected
        // answer.
        if (questionResult.getResult() == 1) {
            answerTxt1.setVisibility(android.view.View.VISIBLE);
            answerTxt2.setVisibility(android.view.View.GONE);
            answerTxt1.setText(answer.getText());
            answerTxt1.setTextColor(Utils.getColor(getContext(), R.attr.answer_correct));
        } else {
            answerTxt1.setVisibility(android.view.View.VISIBLE);
            answerTxt1.setText(answer.getText());
            answerTxt2.setText(String.format("(%s)", questionResult.getOpenAnswer()));
            // An empty answer leaves the bracketed line hidden, because it was set to GONE above.
            if (!questionResult.getOpenAnswer().isEmpty())
                answerTxt2.setVisibility(android.view.View.VISIBLE);
            answerTxt2.setPaintFlags(answerTxt2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            answerTxt1.setTextColor(Utils.getColor(getContext(), R.attr.answer_correct));
            answerTxt1.setTypeface(null, Typeface.BOLD);
        }
    }

    /**
     * Not needed; only the finished text is reported, from afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Sends the whole field content after each edit, so the presenter always gets the full answer
     * and not a delta.
     */
    @Override
    public void afterTextChanged(Editable s) {
        listener.onAnswerEntered(s.toString());
    }
}
