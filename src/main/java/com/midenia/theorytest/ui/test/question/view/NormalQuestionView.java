/*
 * Lists a choice question's answers under a header row and reports taps as zero-based answer
 * indexes to a listener. newInstance inflates the layout and attaches the listener,
 * onFinishInflate adds the header and adapter, and update passes each model to both.
 */
package com.midenia.theorytest.ui.test.question.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.ListView;

import com.midenia.theorytest.R;
import com.midenia.theorytest.test.model.QuestionModel;
import com.midenia.theorytest.ui.adapters.AnswerListAdapter;
import com.midenia.theorytest.utils.AndroidUtils;

public class NormalQuestionView extends ListView implements QuestionView, AdapterView.OnItemClickListener {
    private AnswerListAdapter adapter;
    private QuestionHeaderView questionHeaderView;
    private AnswerListener listener;

    /**
     * The listener is set only here, after inflation, so onItemClick relies on the view having
     * been made through this method.
     */
    public static NormalQuestionView newInstance(Context context, AnswerListener listener) {
        NormalQuestionView view = (NormalQuestionView) LayoutInflater.from(context).inflate(R.layout.view_normal_question, null);
        view.listener = listener;
        return view;
    }

    public NormalQuestionView(Context context) {
        super(context);
    }

    public NormalQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NormalQuestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The header is added before setAdapter is called, which is the order ListView requires on
     * older platform versions.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        questionHeaderView = QuestionHeaderView.newInstance(getContext());
        addHeaderView(questionHeaderView);
        adapter = new AnswerListAdapter(getContext());
        setOnItemClickListener(this);
        setAdapter(adapter);
    }

    @Override
    public void update(QuestionModel questionModel) {
        questionHeaderView.update(questionModel);
        adapter.update(questionModel.getQuestion(), questionModel.getQuestionResult());
    }

    /**
     * The show flag is ignored and the keyboard is always hidden, since this view has no text
     * field.
     */
    @Override
    public void setKeyboard(boolean show) {
        AndroidUtils.hideKeyboard(getContext());
    }

    /**
     * The header takes list position 0, so each tap is shifted down by one; for example, position
     * 3 reports answer index 2.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
        // position 0 is the header view
        if (position > 0)
            listener.onAnswerClick(position - 1);
    }
}
