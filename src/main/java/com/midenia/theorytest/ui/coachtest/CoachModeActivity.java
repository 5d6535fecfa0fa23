/*
 * Runs a coach-mode question session as a pager of question pages, with an answer/explain button,
 * flag toggle and previous/next navigation. The screen starts on a loading layout and registers
 * with QuestionsLoader; the real layout, pager and buttons are built only in the onLoaded
 * callback. CoachModeController holds all session state (current question, flags, results, whether
 * a result is showing), and the activity only reads it to refresh the header and buttons. The
 * activity also serves as the data set for the question page fragments, passing each request to
 * the controller. The controller's CoachMode survives recreation through the saved instance state.
 */
package com.midenia.theorytest.ui.coachtest;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.midenia.refactoring.presentation.BaseActivity;
import com.midenia.theorytest.R;
import com.midenia.theorytest.casestudies.CaseStudy;
import com.midenia.theorytest.coachmode.CoachMode;
import com.midenia.theorytest.coachmode.CoachModeController;
import com.midenia.theorytest.coachmode.Level;
import com.midenia.theorytest.hack.NonSwipeableViewPager;
import com.midenia.theorytest.model.Question;
import com.midenia.theorytest.model.QuestionResult;
import com.midenia.theorytest.model.QuestionType;
import com.midenia.theorytest.questions.QuestionsLoader;
import com.midenia.theorytest.questions.QuestionsSource;
import com.midenia.theorytest.ui.FixedSpeedScroller;
import com.midenia.theorytest.ui.adapters.QuestionPageAdapter;
import com.midenia.theorytest.ui.dialogs.HelpDialogFragment;
import com.midenia.theorytest.ui.fragments.QuestionPageFragment;
import com.midenia.theorytest.ui.fragments.QuestionTestPageFragment;
import com.midenia.theorytest.utils.Utils;

import java.util.Set;

public class CoachModeActivity extends BaseActivity
        implements QuestionPageFragment.QuestionFragmentDataSet, QuestionsLoader.Listener, View.OnClickListener {
    private CoachModeController mController;

    private NonSwipeableViewPager mPager;
    private QuestionPageAdapter mPagerAdapter;

    private Button answerButton;
    private Button flagButton;
    private LinearLayout prevButton;
    private LinearLayout nextButton;
    private ImageView nextButtonIcon;
    private ImageView prevButtonIcon;
    private EditText freeQuestionField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.loading);

        // The controller is created before any saved mode is restored, so the restored CoachMode
        // is placed into it before onLoaded checks whether it needs init.
        mController = new CoachModeController(this);

        if (savedInstanceState != null) {
            CoachMode restoredMode = savedInstanceState.getParcelable("coachMode");
            mController.setCoachMode(restoredMode);
        }

        // onLoaded builds the screen, so nothing below the loading layout exists until this
        // listener is notified.
        QuestionsLoader.registerListener(getApplicationContext(), this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same key that onCreate reads, so a recreated activity resumes the same
        // coach session instead of starting a new one.
        outState.putParcelable("coachMode", mController.getCoachMode());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly; the user must confirm in
        // the finish dialog.
        finishMessage();
    }

    @Override
    public void onLoaded() {
        setContentView(R.layout.coach_test);

        Toolbar toolbar = findViewById(R.id.toolbar);
        Button finishButton = toolbar.findViewById(R.id.finish_button);
        finishButton.setOnClickListener(this);
        setSupportActionBar(toolbar);

        findViewById(com.midenia.carlite.R.id.progress_view).setVisibility(View.GONE);

        prevButton = findViewById(com.midenia.carlite.R.id.prev_button);
        prevButton.setOnClickListener(view -> onBtnPrevClick());
        nextButton = findViewById(com.midenia.carlite.R.id.next_button);
        nextButton.setOnClickListener(view -> onBtnNextClick());
        nextButtonIcon = findViewById(com.midenia.carlite.R.id.next_button_icon);
        prevButtonIcon = findViewById(com.midenia.carlite.R.id.prev_button_icon);
        answerButton = findViewById(R.id.answer_button);
        answerButton.setOnClickListener(view -> onAnswerClick());
        flagButton = findViewById(R.id.flagged_button);
        flagButton.setOnClickListener(view -> onFlagClick());
        findViewById(R.id.help_button).setOnClickListener(view -> onHelpClick());

        // Init runs only when nothing was restored in onCreate, so a rotation keeps the current
        // session.
        if (mController.getCoachMode() == null) {
            mController.init();
        }

        mPager = findViewById(R.id.pager);
        FixedSpeedScroller.applyToViewPager(mPager);

        // The pager must exist before the buttons are refreshed, because the refresh calls below
        // read the controller's current question.
        initPager();

        updateCheckButton();
        setFlaggedView();
        updateNavigationButtonsState();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.finish_button) {
            onBtnFinishClick(view);
        }
    }

    /**
     * Levels other than SECOND and THIRD show nothing. Both messages pass true, so dismissing them
     * by OK or cancel ends the activity.
     */
    public void levelChanged(Level level) {
        if (level == Level.SECOND) {
            showMessage(getString(R.string.CoachMessageAfterFirstCycle), "", true);
        } else if (level == Level.THIRD) {
            showMessage(getString(R.string.CoachMessageAfterSecondCycle), "", true);
        }
    }

    /**
     * Public, with no caller in this class; it advances the pager one page and then relabels the
     * answer button, flag and previous button for the new page.
     */
    public void showNextQuestion() {
        mPagerAdapter.notifyDataSetChanged();
        mPager.setCurrentItem(mPager.getCurrentItem() + 1);

        updateCheckButton();
        setFlaggedView();
        updateNavigationButtonsState();
    }

    public void showPrevQuestion() {
        mPagerAdapter.notifyDataSetChanged();
        mPager.setCurrentItem(mPager.getCurrentItem() - 1);

        updateCheckButton();
        setFlaggedView();
        updateNavigationButtonsState();
    }

    /**
     * The adapter gets this activity as its data source, so page count and contents come from
     * getCount, getQuestion and createPageFragment here.
     */
    private void initPager() {
        mPagerAdapter = new QuestionPageAdapter(this.getSupportFragmentManager(), this);

        mPager.setAdapter(mPagerAdapter);

        // The listener is added before the first setCurrentItem so later page changes update the
        // header and keyboard.
        mPager.addOnPageChangeListener(onPageChangeListener);

        mPager.setCurrentItem(mController.getCurrentQuestion());

        // Called by hand because ViewPager sends no page-selected event when the requested item
        // equals the one already shown, for example position 0 on a fresh pager.
        onPageChangeListener.onPageSelected(mController.getCurrentQuestion());
    }

    public void onBtnFinishClick(View view) {
        finishMessage();
    }

    /**
     * The same button has two roles. Before a result is shown it checks the answer; afterwards it
     * shows the current question's hint, matching the Explain label set by updateCheckButton.
     */
    private void onAnswerClick() {
        if (!mController.isShowingResult()) {
            mController.checkQuestion();
            showQuestionResult();
        } else {
            showMessage(mController.getQuestion().getHint(), "", false);
        }
    }

    /**
     * The cast holds because createPageFragment always creates QuestionTestPageFragment. The
     * current page must already be registered by the adapter, otherwise the call is made on null.
     */
    private void showQuestionResult() {
        ((QuestionTestPageFragment) mPagerAdapter.getRegisteredFragment(mPager.getCurrentItem())).setResult();
        mPagerAdapter.notifyDataSetChanged();
        // Jumps without animation to the controller's current question so the pager matches it
        // after the data change.
        mPager.setCurrentItem(mController.getCurrentQuestion(), false);

        // A result value of 1 counts as correct; any other value shows Wrong.
        setResultInHeader(mController.getQuestionResult().getResult() == 1);
        updateCheckButton();
        updateNavigationButtonsState();
    }

    public void onBtnPrevClick() {
        mController.prevQuestion();
    }

    /**
     * Moving forward is allowed only after the current answer has been checked; otherwise the user
     * gets a reminder dialog.
     */
    public void onBtnNextClick() {
        if (mController.isShowingResult()) {
            mController.nextQuestion();
        } else {
            showMessage(getString(R.string.CoachModeNextBeforeAnsweringMessage));
        }
    }

    private void onFlagClick() {
        mController.changeFlagged();
        setFlaggedView();
    }

    private void onHelpClick() {
        HelpDialogFragment.show(
                this,
                getSupportFragmentManager(),
                getResources().getStringArray(R.array.CoachModeHelpLite),
                getResources().getStringArray(R.array.CoachModeHelp),
                getResources().getStringArray(R.array.CoachModeHelpTitles));
    }

    /**
     * The flag button shows the controller's flag state for the current question through its label
     * and accent text colour.
     */
    private void setFlaggedView() {
        if (mController.isFlagged()) {
            flagButton.setText(R.string.Flagged);
            flagButton.setTextColor(Utils.getColor(this, R.attr.app_accent_text_color));
        } else {
            flagButton.setText(R.string.Flag);
            flagButton.setTextColor(Utils.getColor(this, R.attr.app_text_color));
        }
    }

    private void updateCheckButton() {
        if (mController.isShowingResult()) {
            answerButton.setText(R.string.Explain);
        } else {
            answerButton.setText(R.string.Answer);
        }
    }

    /**
     * Only the previous button is disabled, on the first question; alpha 100 of 255 dims its icon.
     * The next button stays enabled and relies on onBtnNextClick's check.
     */
    private void updateNavigationButtonsState() {
        prevButton.setEnabled(!mController.isFirstQuestion());
        prevButtonIcon.setAlpha(mController.isFirstQuestion() ? 100 : 255);
    }

    /**
     * While a result is showing, the header shows Correct or Wrong for the selected page.
     * Otherwise it shows the topic name, and the keyboard opens for EnterValue questions and
     * closes for any other type.
     */
    ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (mController.isShowingResult()) {
                setResultInHeader(mController.getQuestionResult(position).getResult() == 1);
            } else {
                setHeader(mController.getQuestion(position));

                QuestionPageFragment fragment = mPagerAdapter.getRegisteredFragment(mPager.getCurrentItem());

                if (mController.getQuestion().getQuestionType() != QuestionType.EnterValue) {
                    if (fragment != null) {
                        // Hides the keyboard for the field saved when an EnterValue page was last
                        // shown; before any such page it is null.
                        fragment.hideKeyboard(freeQuestionField);
                    }
                } else {
                    if (fragment != null) {
                        // The returned field is kept so a later non-EnterValue page can close the
                        // keyboard for it.
                        freeQuestionField = fragment.showKeyboard();
                    }
                }
            }
        }

    };

    private void setHeader(Question question) {
        QuestionsSource source = QuestionsSource.instance(this);
        // The topic id is used as an index into the topic-name array, so it must be within that
        // array's bounds.
        String topicPrefix = source.getTopicNames()[question.getTopicId()];

        ((TextView) findViewById(com.midenia.carlite.R.id.header_text)).setText(topicPrefix);
    }

    private void setResultInHeader(boolean isCorrect) {
        ((TextView) findViewById(com.midenia.carlite.R.id.header_text)).setText(isCorrect ? R.string.Correct : R.string.Wrong);
    }

    /**
     * title must be non-null because its length is read; an empty title leaves the dialog
     * untitled. With thisFinish true, both OK and cancel (Back or an outside tap) close the
     * activity, so no dismissal path leaves the finished session open.
     */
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

    /**
     * Shared by Back and the toolbar finish button; only Yes ends the activity.
     */
    public void finishMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(R.string.FinishTest03)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.Yes), (dialog, id) -> finish())
                .setNegativeButton(getString(R.string.No), (dialog, id) -> {
                    //キャンセルの場合には何もしない。
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public Question getQuestion(int position) {
        return mController.getQuestion(position);
    }

    @Override
    public QuestionResult getQuestionResult(int position) {
        return mController.getQuestionResult(position);
    }


    @Override
    public int getPreviouslyStatistics(int questionPosition) {
        return mController.getPreviouslyStatistics(questionPosition);
    }

    @Override
    public void clickAnswer(int position) {
        // The controller returns which follow-up actions apply, and both can occur at once, so the
        // two checks below are independent.
        Set<CoachModeController.Action> actions = mController.clickAnswer(position);
        mPagerAdapter.notifyDataSetChanged();

        if (actions.contains(CoachModeController.Action.SHOW_RESULT)) {
            showQuestionResult();
        }
        if (actions.contains(CoachModeController.Action.SHOW_MESSAGE)) {
            int numberOfCorrectAnswers = mController.getQuestion().getNumberOfCorrectAnswers();

            // Builds the dialog title from the required count: 1 gives the singular text, and 3
            // gives the plural text formatted with 3. The body asks the user to deselect an
            // answer.
            String chooseNAnswers = numberOfCorrectAnswers == 1 ? getString(R.string.Choose_1_answer) : getString(R.string.Choose_N_answers, numberOfCorrectAnswers);
            showMessage(getString(R.string.YouNeedToDeselect), chooseNAnswers, false);
        }
    }

    @Override
    public int getQuestionPosition(Question question) {
        return mController.getQuestionPosition(question);
    }

    @Override
    public CaseStudy getCaseStudy(int position) {
        // No page in this screen has a case study attached.
        return null;
    }

    @Override
    public int getCount() {
        return mController.getCount();
    }

    @Override
    public QuestionPageFragment createPageFragment(int question) {
        // Each page is a QuestionTestPageFragment that learns its index from the "page" argument,
        // which showQuestionResult's cast depends on.
        QuestionPageFragment fragment = new QuestionTestPageFragment();
        Bundle args = new Bundle();
        args.putInt("page", question);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onQuestionImageClick(int resId) {
    }

    @Override
    public void closeQuestionImageFragment() {
    }
}
