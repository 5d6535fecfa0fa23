/*
 * Hosts the practice-test screen, showing one question per ViewPager page and acting as the view
 * for a presenter. onCreate restores the PracticeTestModel from saved state or from the launching
 * intent, builds the interactor and presenter from it, then binds the layout. Button clicks,
 * lifecycle events and page swipes are forwarded to the presenter. The presenter calls back
 * through the contract methods, mainly updateTestState, to redraw the header, buttons and pager.
 */
package com.midenia.theorytest.ui.practicetest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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
import com.midenia.theorytest.practice.PracticeTestInteractor;
import com.midenia.theorytest.practice.PracticeTestModel;
import com.midenia.theorytest.test.QuestionInteractor;
import com.midenia.theorytest.test.model.CurrentQuestionModel;
import com.midenia.theorytest.test.model.TestModel;
import com.midenia.theorytest.ui.FixedSpeedScroller;
import com.midenia.theorytest.ui.dialogs.HelpDialogFragment;
import com.midenia.theorytest.ui.test.TestActivity;
import com.midenia.theorytest.ui.test.question.QuestionPageAdapter;
import com.midenia.theorytest.utils.Utils;

public class PracticeActivity extends TestActivity implements PracticeTestContract.View {

    private static final String PRACTICE_TEST_MODEL = "practiceTestModel";

    private PracticeTestContract.Presenter presenter;

    private PracticeTestInteractor interactor;

    private PracticeTestModel model;

    private QuestionPageAdapter adapter;

    private View progressView;

    private View testView;

    private TextView header;

    private Button flagButton, answerButton, hintButton;

    private LinearLayout prevButton, nextButton;

    private ImageView prevButtonIcon, nextButtonIcon;

    private ViewPager pager;

    /**
     * Puts the model into the intent under the same key that onCreate reads when there is no saved
     * state.
     */
    public static Intent createIntent(Context context, PracticeTestModel model){
        Intent intent = new Intent(context, PracticeActivity.class);
        intent.putExtra(PRACTICE_TEST_MODEL, model);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Saved state takes precedence, so after recreation the screen resumes from the model
        // saved in onSaveInstanceState rather than the original intent extra; the else branch
        // needs extras to be present, as createIntent guarantees.
        if (savedInstanceState != null) {
            model = savedInstanceState.getParcelable(PRACTICE_TEST_MODEL);
        } else {
            model = getIntent().getExtras().getParcelable(PRACTICE_TEST_MODEL);
        }

        // Interactor and presenter are created before super.onCreate, so provideTestInteractor
        // returns a non-null value from the moment the base class's onCreate starts.
        interactor = Injection.providePracticeTestInteractor(this, model);
        presenter = new PracticeTestPresenter(this, interactor);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.finish_button).setOnClickListener(view -> presenter.onFinishButtonClick());

        setSupportActionBar(toolbar);

        progressView = findViewById(com.midenia.carlite.R.id.progress_view);
        testView = findViewById(R.id.test_view);

        header = findViewById(com.midenia.carlite.R.id.header_text);

        flagButton = findViewById(R.id.flagged_button);
        flagButton.setOnClickListener(view -> presenter.onFlagClick());

        answerButton = findViewById(R.id.answer_button);
        answerButton.setOnClickListener(view -> presenter.onAnswerClick());

        hintButton = findViewById(R.id.hint_button);
        hintButton.setOnClickListener(view -> presenter.onHintClick());

        prevButton = findViewById(com.midenia.carlite.R.id.prev_button);
        prevButtonIcon = findViewById(com.midenia.carlite.R.id.prev_button_icon);
        prevButton.setOnClickListener(view -> presenter.onPrevClick());

        nextButton = findViewById(com.midenia.carlite.R.id.next_button);
        nextButtonIcon = findViewById(com.midenia.carlite.R.id.next_button_icon);
        nextButton.setOnClickListener(view -> presenter.onNextClick());

        findViewById(R.id.help_button).setOnClickListener(v -> presenter.onHelpClick());

        pager = findViewById(R.id.pager);
        // Replaces the pager's scroller so page changes animate at the speed FixedSpeedScroller
        // sets.
        FixedSpeedScroller.applyToViewPager(pager);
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

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The model is stored before super so the next onCreate can restore the same test state.
        outState.putParcelable(PRACTICE_TEST_MODEL, model);

        super.onSaveInstanceState(outState);
    }

    @Override
    public QuestionInteractor provideTestInteractor() {
        return interactor;
    }

    @Override
    public void showProgressIndicator(boolean visible) {
        // Exactly one of the test content and the progress view is visible at any time.
        testView.setVisibility(visible ? View.GONE : View.VISIBLE);
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateTestState(TestModel updatedModel) {

        showProgressIndicator(false);

        // The adapter and page listener are set up only on the first update, so later updates
        // never register the listener twice.
        if (adapter == null) {
            adapter = new QuestionPageAdapter(getSupportFragmentManager(), updatedModel.getNumberOfQuestions());
            pager.setAdapter(adapter);
            pager.addOnPageChangeListener(onPageChangeListener);
        }

        CurrentQuestionModel question = updatedModel.getCurrentQuestionModel();

        // The count is refreshed on every update, because the number of questions may differ from
        // the one the adapter was built with.
        adapter.setCount(updatedModel.getNumberOfQuestions());
        // Changing the current item makes the pager fire onPageSelected, which reports the
        // position back through onQuestionOpened.
        pager.setCurrentItem(question.getPosition());

        // The previous button is disabled only on the first question, position 0.
        setPrevButtonEnabled(question.getPosition() > 0);

        // Once the question is answered the header shows the result; otherwise it shows progress,
        // e.g. position 4 of 20 questions gives the format arguments 5 and 20.
        if (question.isAnswered()) {

            header.setText(question.isCorrect() ? R.string.Correct : R.string.Wrong);
        } else {

            header.setText(getString(R.string.n_of_n, question.getPosition() + 1,
                    updatedModel.getNumberOfQuestions()));
        }

        // Answer is offered until the question is answered, after which Hint takes its place.
        answerButton.setVisibility(question.isAnswered() ? View.GONE : View.VISIBLE);
        hintButton.setVisibility(question.isAnswered() ? View.VISIBLE : View.GONE);

        // Flagged questions get the accent text colour so they stand out from unflagged ones.
        if (question.isFlagged()) {
            flagButton.setText(R.string.Flagged);
            flagButton.setTextColor(Utils.getColor(this, R.attr.app_accent_text_color));
        } else {
            flagButton.setText(R.string.Flag);
            flagButton.setTextColor(Utils.getColor(this, R.attr.app_text_color));
        }
    }

    @Override
    public void closeTest() {
    }

    @Override
    public void showHint(String message) {
        showMessage(message);
    }

    private void setPrevButtonEnabled(boolean enabled){
        prevButton.setEnabled(enabled);
        // Alpha 255 is fully opaque; 100 dims the icon to signal that the button is disabled.
        prevButtonIcon.setAlpha(enabled ? 255 : 100);
    }

    @Override
    public void showFinishConfirmationMessage() {
    }

    /**
     * Swipes between pages report the newly selected position to the presenter.
     */
    ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            presenter.onQuestionOpened(position);
        }
    };

    @Override
    public void showHelp() {
        // Passes three string arrays from resources to HelpDialogFragment: the lite help, the full
        // help and their titles.
        HelpDialogFragment.show(this, getSupportFragmentManager(),
                getResources().getStringArray(R.array.PracticeHelpLite),
                getResources().getStringArray(R.array.PracticeHelp),
                getResources().getStringArray(R.array.PracticeHelpTitles));
    }

    private void showMessage(String message){
        // The OK button has an empty handler, so it only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.OK, (dialog, which) -> { })
                .create()
                .show();
    }
}
