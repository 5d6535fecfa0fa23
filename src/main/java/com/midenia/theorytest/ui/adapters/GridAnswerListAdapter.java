/*
 * Supplies picture answer cells for a grid, inflating a fresh copy of the same layout for each
 * cell. The QuestionResult maps a cell position to an index into the answer list, so display order
 * follows the result rather than the list order. The same result also holds the chosen answer ids
 * and whether a hint was used. getView picks the selection view while the question is unanswered
 * and results mode is off; otherwise it uses the result view, which marks correct and wrong picks.
 */
package com.midenia.theorytest.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.midenia.theorytest.R;
import com.midenia.theorytest.model.Answer;
import com.midenia.theorytest.model.Question;
import com.midenia.theorytest.model.QuestionResult;
import com.midenia.theorytest.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GridAnswerListAdapter extends BaseAdapter {
    private static final int LAYOUT = R.layout.answer_with_picture;

    private final Context context;

    private List<Answer> answers;
    private QuestionResult questionResult;
    /**
     * When true, cells use the result view even for an unanswered question.
     */
    private boolean results;

    public GridAnswerListAdapter(Context context, List<Answer> answers, QuestionResult questionResult, boolean results) {
        this.context = context;
        this.answers = answers;
        this.questionResult = questionResult;
        this.results = results;
    }

    /**
     * Starts with an empty answer list and no result; getCount returns 0 until update supplies
     * both.
     */
    public GridAnswerListAdapter(Context context) {
        this.context = context;
        this.answers = new ArrayList<>();
    }

    /**
     * Keeps the results flag set earlier and swaps only the answers and the result.
     */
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
    public Object getItem(int i) {
        return getAnswer(i);
    }

    /**
     * The position is translated through the result's answer order before indexing the list: if
     * getAnswerId(0) returns 2, the first cell shows the third answer.
     */
    private Answer getAnswer(int i) {
        return answers.get(questionResult.getAnswerId(i));
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!questionResult.isAnswered() && !results) {
            return getAnswerView(position, parent);
        } else {
            return getAnswerResultView(position, parent);
        }
    }

    private View getAnswerView(int position, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(LAYOUT, parent, false);

        ImageView image = view.findViewById(R.id.image);
        LinearLayout root = view.findViewById(R.id.root);

        Answer answer = getAnswer(position);

        String mDrawableName = answer.getPicture();

        // The picture name is lowercased and looked up as a drawable in this package; with no
        // name, the image keeps its layout default.
        if (!TextUtils.isEmpty(mDrawableName)) {
            int resId = context.getResources().getIdentifier(mDrawableName.toLowerCase(), "drawable", context.getPackageName());
            image.setImageResource(resId);
        }

        // The border starts unselected and turns selected if this answer is among the chosen ones;
        // a used hint then overrides both, giving the correct border only to correct answers.
        root.setBackgroundResource(Utils.getResId(context, R.attr.answer_border_unselected));

        if (questionResult.getAnswers().contains(questionResult.getAnswerId(position))) {
            root.setBackgroundResource(Utils.getResId(context, R.attr.answer_border_selected));
        }

        if (questionResult.isHintUsed()) {
            root.setBackgroundResource(Utils.getResId(context, R.attr.answer_border_unselected));

            if (answer.isCorrect()) {
                root.setBackgroundResource(Utils.getResId(context, R.attr.answer_border_correct));
            }
        }

        return view;
    }

    private View getAnswerResultView(int position, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(LAYOUT, parent, false);

        ImageView image = view.findViewById(R.id.image);
        LinearLayout root = view.findViewById(R.id.root);

        Answer answer = getAnswer(position);

        String mDrawableName = answer.getPicture();

        if (!TextUtils.isEmpty(mDrawableName)) {
            int resId = context.getResources().getIdentifier(mDrawableName.toLowerCase(), "drawable", context.getPackageName());
            image.setImageResource(resId);
        }

        root.setBackgroundResource(Utils.getResId(context, R.attr.answer_border_unselected));

        // A chosen answer shows as correct or wrong; an unchosen correct answer still gets the
        // correct border, so the right answer is revealed, and other unchosen answers stay
        // unselected.
        if (questionResult.getAnswers().contains(questionResult.getAnswerId(position))) {
            if (answer.isCorrect()) {
                root.setBackgroundResource(Utils.getResId(context, R.attr.answer_border_correct));
            } else {
                root.setBackgroundResource(Utils.getResId(context, R.attr.answer_border_wrong));
            }
        } else {
            root.setBackgroundResource(Utils.getResId(context, R.attr.answer_border_unselected));

            if (answer.isCorrect()) {
                root.setBackgroundResource(Utils.getResId(context, R.attr.answer_border_correct));
            }
        }

        // With a hint used, the choice no longer counts: correct answers are marked correct and
        // every other cell is reset to unselected, which clears any wrong mark.
        if (questionResult.isHintUsed()) {
            root.setBackgroundResource(Utils.getResId(context, R.attr.answer_border_unselected));

            if (answer.isCorrect()) {
                root.setBackgroundResource(Utils.getResId(context, R.attr.answer_border_correct));
            }
        }

        return view;
    }
}
