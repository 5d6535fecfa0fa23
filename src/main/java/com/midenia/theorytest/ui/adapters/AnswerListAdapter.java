/*
 * Draws one question's answers in the row order given by QuestionResult.getAnswerId, so row i can
 * show any answer. update swaps in a question and its result and redraws the list. getView works
 * out, from the result, whether a row is picked and whether results are shown, and sets the
 * background, correct label and text colour from those.
 */
package com.midenia.theorytest.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midenia.theorytest.R;
import com.midenia.theorytest.model.Answer;
import com.midenia.theorytest.model.Question;
import com.midenia.theorytest.model.QuestionResult;
import com.midenia.theorytest.questions.QuestionsSource;
import com.midenia.theorytest.ui.fragments.QuestionPageFragment;
import com.midenia.theorytest.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Text answers of a question. Row i shows answer getAnswerId(i) of the QuestionResult. Picked
 * answers are highlighted; once the question is answered, or the hint was used, the correct
 * answers carry the correct label and a wrong pick is shown in the wrong colour.
 */
public class AnswerListAdapter extends BaseAdapter {
    private final Context context;
    private List<Answer> answers = new ArrayList<>();
    private QuestionResult questionResult;

    public AnswerListAdapter(Context context, Question question, QuestionResult questionResult, QuestionPageFragment fragment) {
        this.context = context;
        // Setup is the same as calling update on an empty adapter.
        update(question, questionResult);
    }

    /**
     * Empty until update gives it a question.
     */
    public AnswerListAdapter(Context context) {
        // The answer list starts empty, so getCount is 0 and getView is not called until update
        // supplies a QuestionResult.
        this.context = context;
    }

    public void update(Question question, QuestionResult questionResult) {
        this.answers = question.getAnswers();
        this.questionResult = questionResult;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return answers.size();
    }

    @Override
    public Object getItem(int position) {
        // Maps the row through getAnswerId, as getView does, so the item matches what the row
        // shows.
        return answers.get(questionResult.getAnswerId(position));
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not the answer's index.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every colour and visibility below is set on each call; otherwise a
        // reused row would keep the previous row's marks.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.answer, parent, false);
        // If getAnswerId(0) returns 2, row 0 shows answer 2, and the picked test below looks for
        // 2.
        int answerId = questionResult.getAnswerId(position);
        Answer answer = answers.get(answerId);
        // The picked set holds answer indexes, not row positions.
        boolean picked = questionResult.getAnswers().contains(answerId);
        boolean showResult = questionResult.isAnswered() || questionResult.isHintUsed();
        boolean markCorrect = showResult && answer.isCorrect();

        view.findViewById(R.id.answer).setBackgroundColor(Utils.getColor(context,
                picked ? R.attr.answer_selected : R.attr.answer_unselected));
        view.findViewById(R.id.correct_label).setVisibility(markCorrect ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.correct_label_triangle).setVisibility(markCorrect ? View.VISIBLE : View.GONE);

        TextView text = view.findViewById(R.id.answer_txt_1);
        text.setText(QuestionsSource.instance(context).getString(answer.getText(), context));
        // The correct colour wins over the wrong one, so a picked correct answer is shown as
        // correct. An unpicked wrong answer keeps the normal colour.
        if (markCorrect) {
            text.setTextColor(Utils.getColor(context, R.attr.answer_correct));
        } else if (showResult && picked) {
            text.setTextColor(Utils.getColor(context, R.attr.answer_wrong));
        } else {
            text.setTextColor(Utils.getColor(context, R.attr.app_text_color));
        }
        // The second text line is hidden for every answer row.
        view.findViewById(R.id.answer_txt_2).setVisibility(View.GONE);
        return view;
    }
}
