/*
 * Fills the header shown above a question's answers: the question text, a line about the previous
 * result, how many answers to pick, and an optional picture. onFinishInflate looks up the child
 * views once. update then rewrites all four parts from each model, so one header can be reused
 * across questions. The picture is found by name among the app's drawables and loaded through
 * Fresco at a third of the screen height.
 */
package com.midenia.theorytest.ui.test.question.view;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midenia.theorytest.R;
import com.midenia.theorytest.test.model.QuestionModel;
import com.facebook.drawee.view.SimpleDraweeView;

public class QuestionHeaderView extends LinearLayout {
    /**
     * This is the fraction of the display height given to the picture; for example, a 1920 px
     * screen gives (int) 633.6 = 633 px.
     */
    public static final float QUESTION_IMAGE_FACTOR = 0.33f; // 1/3

    private TextView questionText;
    private TextView prevResultText;
    private TextView chooseCorrectAnswersText;
    private SimpleDraweeView questionImage;

    /**
     * Inflated without a parent; the question views add it to their own list or container.
     */
    public static QuestionHeaderView newInstance(Context context) {
        return (QuestionHeaderView) LayoutInflater.from(context).inflate(R.layout.header_question, null);
    }

    public QuestionHeaderView(Context context) {
        super(context);
    }

    public QuestionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        questionText = findViewById(R.id.question_text);
        prevResultText = findViewById(R.id.previously_result);
        chooseCorrectAnswersText = findViewById(R.id.choose_answer);
        questionImage = findViewById(R.id.question_pic);
    }

    public void update(QuestionModel questionModel) {
        questionText.setText(questionModel.getQuestion().getText());
        showPrevResultText(questionModel);
        showNumberOfCorrectAnswersText(questionModel);
        showQuestionPicture(questionModel);
    }

    private void showPrevResultText(QuestionModel questionModel) {
        // The result encodes the attempt history: below 0 means the last attempt was wrong, 0
        // means never tried, 1 means correct once, and n above 1 means the last n were correct (3
        // fills the N-attempts text with 3). The branches cover every int, so the line is always
        // rewritten.
        int questionResult = questionModel.getQuestionResult().getResult();
        if (questionResult < 0)
            prevResultText.setText(R.string.LastAttemptWasWrong);
        else if (questionResult == 0)
            prevResultText.setText(R.string.NotPreviouslyAttempted);
        else if (questionResult == 1)
            prevResultText.setText(R.string.LastAttemptWasCorrect);
        else if (questionResult > 1)
            prevResultText.setText(getContext().getString(R.string.LastNAttemptsWasCorrect, questionResult));
    }

    private void showNumberOfCorrectAnswersText(QuestionModel questionModel) {
        // Every count other than 1, including 0, uses the plural text with the number filled in.
        int nCorrect = questionModel.getQuestion().getNumberOfCorrectAnswers();
        if (nCorrect == 1)
            chooseCorrectAnswersText.setText(R.string.Choose_1_answer);
        else
            chooseCorrectAnswersText.setText(getContext().getString(R.string.Choose_N_answers, nCorrect));
    }

    private void showQuestionPicture(QuestionModel questionModel) {
        String pictureName = questionModel.getQuestion().getPicture();
        if (!TextUtils.isEmpty(pictureName)) {
            Resources resources = getResources();
            // The name is lowercased before the lookup because Android resource names are
            // lowercase. getIdentifier returns 0 when no drawable has that name.
            final int id = resources
                    .getIdentifier(pictureName.toLowerCase(), "drawable",
                            getContext().getPackageName());
            questionImage.setVisibility(VISIBLE);
            // The size is set on every update, so the picture's height follows the current display
            // metrics.
            int height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * QUESTION_IMAGE_FACTOR);
            questionImage.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            questionImage.getLayoutParams().height = height;
            // Fresco's local resource scheme
            final Uri imageUri =
                    new Uri.Builder()
                            .scheme("res")
                            .path(String.valueOf(id))
                            .build();

            questionImage.setImageURI(imageUri);
        } else {
            // GONE frees the space entirely and also hides a picture left from a previous question
            // when the header is reused.
            questionImage.setVisibility(GONE);
        }
    }
}
