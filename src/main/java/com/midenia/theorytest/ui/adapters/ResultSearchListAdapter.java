/*
 * Lists search hits, with the question text, topic name, an optional picture and a result mark in
 * each row. The row layout comes from the constructor argument, or the default search row when
 * that argument is 0. Every visible part is set on each getView call, so recycled rows do not keep
 * an earlier question's picture or mark.
 */
package com.midenia.theorytest.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.midenia.theorytest.R;
import com.midenia.theorytest.model.Question;
import com.midenia.theorytest.questions.QuestionsSource;
import com.midenia.theorytest.utils.Utils;

import java.util.List;

/**
 * Search results: each row shows the question, its topic, its picture and a tick or cross for
 * its stored result (Question.getPreviouslyResult; nothing for a question not attempted).
 */
public class ResultSearchListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Question> questions;
    private final int layout;
    private final String[] topicNames;

    /**
     * layout is the row layout, 0 for the default search row.
     */
    public ResultSearchListAdapter(Context context, List<Question> questions, int layout, String[] topicNames) {
        this.context = context;
        this.questions = questions;
        // A layout argument of 0 selects the default search row layout.
        this.layout = layout == 0 ? R.layout.search_list_item : layout;
        this.topicNames = topicNames;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false);
        Question question = questions.get(position);

        TextView text = view.findViewById(R.id.question_txt);
        text.setText(QuestionsSource.instance(context).getString(question.getText(), context));
        TextView topic = view.findViewById(R.id.topic_txt);
        // A topic id of topicNames.length or more shows an empty topic.
        topic.setText(question.getTopicId() < topicNames.length ? topicNames[question.getTopicId()] : "");

        SimpleDraweeView picture = view.findViewById(R.id.question_pic);
        if (!TextUtils.isEmpty(question.getPicture())) {
            // The picture name is lowercased and resolved by name to a drawable in this package.
            // Its id then becomes the path of a res: URI for the drawee view.
            int resId = context.getResources().getIdentifier(question.getPicture().toLowerCase(),
                    "drawable", context.getPackageName());
            picture.setVisibility(View.VISIBLE);
            picture.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(resId)).build());
        } else {
            picture.setVisibility(View.GONE);
        }

        ImageView result = view.findViewById(R.id.result_pic);
        // A result of 0 hides the mark with INVISIBLE, which keeps its space so rows stay aligned.
        // A positive result shows the tick and a negative one the cross; for example, -2 shows the
        // cross.
        if (question.getPreviouslyResult() == 0) {
            result.setVisibility(View.INVISIBLE);
        } else {
            result.setVisibility(View.VISIBLE);
            result.setImageResource(Utils.getResId(context,
                    question.getPreviouslyResult() > 0 ? R.attr.tick : R.attr.cross));
        }
        return view;
    }
}
