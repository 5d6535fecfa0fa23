/*
 * Runs the coach test as the passive view of a presenter: user actions go to
 * CoachTestContract.Presenter, which pushes whole-screen state back through updateTestState and
 * the message methods. A CoachModeModel is created or restored before super.onCreate and handed to
 * the coach-mode interactor; the TestActivity base class also gets that interactor through
 * provideTestInteractor. Page selection is reported to the presenter rather than handled here, so
 * the screen changes only when the presenter answers.
 */
package com.midenia.theorytest.ui.coachtest;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.midenia.theorytest.Injection;
import com.midenia.theorytest.R;
import com.midenia.theorytest.coachmode.CoachModeInteractor;
import com.midenia.theorytest.coachmode.CoachModeModel;
import com.midenia.theorytest.hack.NonSwipeableViewPager;
import com.midenia.theorytest.test.QuestionInteractor;
import com.midenia.theorytest.test.model.CurrentQuestionModel;
import com.midenia.theorytest.test.model.TestModel;
import com.midenia.theorytest.ui.FixedSpeedScroller;
import com.midenia.theorytest.ui.dialogs.HelpDialogFragment;
import com.midenia.theorytest.ui.test.TestActivity;
import com.midenia.theorytest.ui.test.question.QuestionPageAdapter;
import com.midenia.theorytest.utils.Utils;

public class CoachTestActivity extends TestActivity implements CoachTestContract.View {
    /**
     * Bundle key shared by onCreate and onSaveInstanceState for the session model.
     */
    private static final String COACH_MODE_MODEL = "coachModeModel";

    private CoachModeInteractor interactor;
    private CoachTestContract.Presenter presenter;
    /**
     * This is the same instance given to the interactor in onCreate, and it is the one written
     * into the saved state.
     */
    private CoachModeModel model;

    private NonSwipeableViewPager pager;
    private QuestionPageAdapter adapter;

    private Button answerButton;
    private Button hintButton;
    private Button flagButton;
    private LinearLayout prevButton;
    private LinearLayout nextButton;
    private TextView header;
    private ImageView nextButtonIcon;
    private ImageView prevButtonIcon;
    private View progressView;
    private View testView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A restored model continues the previous session; otherwise a new one is started.
        if (savedInstanceState != null) {
            model = savedInstanceState.getParcelable(COACH_MODE_MODEL);
        } else {
            model = new CoachModeModel();
        }

        // The interactor and presenter are built before super.onCreate, so provideTestInteractor
        // already has a value when the base class starts its setup.
        interactor = Injection.provideCoachModeInteractor(this, model);
        presenter = new CoachTestPresenter(this, interactor);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.coach_test);

        Toolbar toolbar = findViewById(R.id.toolbar);
        View finishButton = toolbar.findViewById(R.id.finish_button);
        finishButton.setOnClickListener(v -> presenter.onFinishButtonClick());
        setSupportActionBar(toolbar);

        progressView = findViewById(com.midenia.carlite.R.id.progress_view);
        testView = findViewById(R.id.test_view);

        header = findViewById(com.midenia.carlite.R.id.header_text);
        prevButton = findViewById(com.midenia.carlite.R.id.prev_button);
        prevButton.setOnClickListener(view -> presenter.onPrevClick());
        nextButton = findViewById(com.midenia.carlite.R.id.next_button);
        nextButton.setOnClickListener(view -> presenter.onNextClick());
        nextButtonIcon = findViewById(com.midenia.carlite.R.id.next_button_icon);
        prevButtonIcon = findViewById(com.midenia.carlite.R.id.prev_button_icon);
        answerButton = findViewById(R.id.answer_button);
        answerButton.setOnClickListener(view -> presenter.onAnswerClick());
        hintButton = findViewById(R.id.hint_button);
        hintButton.setOnClickListener(view -> presenter.onHintClick());
        flagButton = findViewById(R.id.flagged_button);
        flagButton.setOnClickListener(view -> presenter.onFlagClick());
        findViewById(R.id.help_button).setOnClickListener(view -> presenter.onHelpClick());

        pager = findViewById(R.id.pager);
        FixedSpeedScroller.applyToViewPager(pager);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Presenter lifecycle calls follow the activity's, each after the matching super call.
        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public QuestionInteractor provideTestInteractor() {
        return interactor;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the session model under the key onCreate reads back.
        outState.putParcelable(COACH_MODE_MODEL, model);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the presenter instead of super, so leaving depends on its decision.
        presenter.onBackButtonClick();
    }

    /**
     * Toggles between the loading view and the test view, so only one is visible at a time.
     */
    @Override
    public void showProgressIndicator(boolean show) {
        testView.setVisibility(show ? View.GONE : View.VISIBLE);
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateTestState(TestModel model) {
        showProgressIndicator(false);

        if (this.adapter == null) {
            this.adapter = new QuestionPageAdapter(this.getSupportFragmentManager(), model.getNumberOfQuestions());

            pager.setAdapter(adapter);
            pager.addOnPageChangeListener(onPageChangeListener);
        }

        CurrentQuestionModel questionModel = model.getCurrentQuestionModel();
        adapter.setCount(model.getNumberOfQuestions());
        pager.setCurrentItem(questionModel.getPosition());

        // Previous is disabled only on position 0; the next button is never disabled here.
        setPrevButtonEnabled(questionModel.getPosition() > 0);

        // An answered question shows Correct or Wrong in the header, an unanswered one shows its
        // topic name.
        if (questionModel.isAnswered()) {
            header.setText(questionModel.isCorrect() ? R.string.Correct : R.string.Wrong);
        } else {
            header.setText(questionModel.getTopicName());
        }

        // Answer and hint buttons swap, so exactly one is visible: Answer before answering, Hint
        // after.
        answerButton.setVisibility(questionModel.isAnswered() ? View.GONE : View.VISIBLE);
        hintButton.setVisibility(questionModel.isAnswered() ? View.VISIBLE : View.GONE);

        if (questionModel.isFlagged()) {
            flagButton.setText(R.string.Flagged);
            flagButton.setTextColor(Utils.getColor(this, R.attr.app_accent_text_color));
        } else {
            flagButton.setText(R.string.Flag);
            flagButton.setTextColor(Utils.getColor(this, R.attr.app_text_color));
        }
    }

    @Override
    public void showHint(String hint) {
        showMessage(hint);
    }

    @Override
    public void showQuestionNotAnsweredMessage() {
        showMessage(getString(R.string.CoachModeNextBeforeAnsweringMessage));
    }

    @Override
    public void showAllQuestionsAnsweredCorrectlyMessage() {
        // The message closes the activity when dismissed by OK or cancel, because thisFinish is
        // true.
        showMessage(getString(R.string.CoachMessageAfterFirstCycle), "", true);
    }

    @Override
    public void showAllQuestionsAnsweredCorrectlyTwiceMessage() {
        showMessage(getString(R.string.CoachMessageAfterSecondCycle), "", true);
    }

    @Override
    public void showExitConfirmMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(R.string.FinishTest03)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.Yes), (dialog, id) -> presenter.onExitConfirmed())
                .setNegativeButton(getString(R.string.No), null);

        builder.show();
    }

    @Override
    public void closeTest() {
        finish();
    }

    @Override
    public void showHelp() {
        HelpDialogFragment.show(
                this,
                getSupportFragmentManager(),
                getResources().getStringArray(R.array.CoachModeHelpLite),
                getResources().getStringArray(R.array.CoachModeHelp),
                getResources().getStringArray(R.array.CoachModeHelpTitles));
    }

    private void setPrevButtonEnabled(boolean enabled) {
        prevButton.setEnabled(enabled);
        // A disabled button gets alpha 100 of 255 on its icon.
        prevButtonIcon.setAlpha(enabled ? 255 : 100);
    }

    private void showMessage(String text, String title, boolean thisFinish) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(text)
                .setCancelable(true)
                .setPositiveButton(R.string.OK, (dialog, which) -> {
                    if (thisFinish) {
                        finish();
                    }
                })
                .setOnCancelListener(dialog -> {
                    if (thisFinish) {
                        finish();
                    }
                });

        // title must be non-null; an empty string means no title. With thisFinish true, OK and
        // cancel both finish the activity.
        if (title.length() != 0) {
            builder.setTitle(title);
        }

        builder.create().show();
    }

    /**
     * An information-only dialog whose OK button just dismisses it.
     */
    private void showMessage(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(text)
                .setPositiveButton(R.string.OK, (dialog, which) -> {
                });

        AlertDialog popup = builder.create();
        popup.show();
    }

    ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Only the position is reported; the screen updates when the presenter next calls
            // updateTestState.
            presenter.onQuestionOpened(position);
        }

    };
}
