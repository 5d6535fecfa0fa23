/*
 * Runs a mock theory test as an activity that pages through questions in a ViewPager. It can add
 * an overall test timer, a per-question timer, flagging, a review panel and a break screen between
 * parts. Setup is split: onCreate only restores the test and builds the TestController behind a
 * loading layout. The real screen is built in onLoaded, after onResume has registered the activity
 * with the questions loader. The controller keeps the navigation state (current index, list mode,
 * scrolling flag, flagged review), and the Test keeps the pause flags and remaining times. onPause
 * copies the remaining times into the Test, and onSaveInstanceState parcels it. Completing the
 * test always goes through finishTest, which checks the test and opens the results screen.
 */
package com.midenia.theorytest.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.midenia.dutch.DutchMock;
import com.midenia.refactoring.data.preferences.legacy.Preferences;
import com.midenia.refactoring.data.preferences.legacy.PreferencesImpl;
import com.midenia.refactoring.presentation.BaseActivity;
import com.midenia.theorytest.R;
import com.midenia.theorytest.TestController;
import com.midenia.theorytest.Timer;
import com.midenia.theorytest.casestudies.CaseStudy;
import com.midenia.theorytest.model.Question;
import com.midenia.theorytest.model.QuestionResult;
import com.midenia.theorytest.model.QuestionType;
import com.midenia.theorytest.model.QuestionsListMode;
import com.midenia.theorytest.model.Test;
import com.midenia.theorytest.questions.QuestionsLoader;
import com.midenia.theorytest.ui.FixedSpeedScroller;
import com.midenia.theorytest.ui.adapters.QuestionPageAdapter;
import com.midenia.theorytest.ui.dialogs.HelpDialogFragment;
import com.midenia.theorytest.ui.fragments.QuestionPageFragment;
import com.midenia.theorytest.ui.fragments.QuestionTestPageFragment;
import com.midenia.theorytest.ui.test.QuestionPictureFragment;
import com.midenia.theorytest.ui.views.TimerView;
import com.midenia.theorytest.utils.Utils;

import java.util.HashMap;
import java.util.Set;

public class MockTestActivity extends BaseActivity
        implements QuestionPageFragment.QuestionFragmentDataSet, QuestionsLoader.Listener,
        HelpDialogFragment.OnHelpClosedListener {

    /**
     * Bundle key for the once-only "last question answered" flag, so a recreated activity does not
     * show that message a second time.
     */
    private static final String LAST_QUESTION_ANSWERED_MESSAGE_WAS_SHOWED = "lastQuestionAnsweredMessageWasShowed";
    private ViewPager mPager;
    private QuestionPageAdapter mPagerAdapter;
    private Timer testTimer;
    private Timer questionTimer;
    private TestController testController;
    private TimerView questionTimerView;
    private TimerView totalTimerView;
    private RelativeLayout resumeContainer;
    private Button btnResume;
    private TextView timerText;
    private TextView timeRemainingText;
    private RelativeLayout reviewContainer;
    private Button btnReviewAll;
    private Button btnUnanswered;
    private Button btnFlagged;
    private LinearLayout nextButton;
    private ImageView nextButtonIcon;
    private LinearLayout prevButton;
    private ImageView prevButtonIcon;
    private Button flagBtn;
    private TextView numberOfAllQuestionsValue;
    private TextView numberOfCompleteQuestionsValue;
    private TextView numberOfIncompleteQuestionsValue;
    private TextView numberOfFlaggedQuestionsValue;

    /**
     * Built on the thread that constructs the activity; its only use is to post the delayed move
     * to the next page after an answer or a question timeout.
     */
    private Handler handler = new Handler();
    /**
     * The configuration flags below are read from boolean resources in onLoaded and stay false
     * until then.
     */
    private boolean hasTestTimeLimit;
    private boolean isTestTimerWithPause;
    private boolean isReviewInMock;
    private boolean hasQuestionTimeLimit;
    /**
     * Last per-question limit fetched from the controller by startQuestionTimer; the question
     * progress bar divides the remaining time by it.
     */
    private int questionTimeLimit;
    /**
     * Set the first time the last-question message appears; it is saved and restored with the
     * instance state.
     */
    private boolean lastQuestionAnsweredMessageWasShowed;
    private boolean canGoNextWithoutAnswering;
    private Preferences preferences;

    /**
     * Keeps the controller's scrolling flag true from the start of a drag or settle until the
     * pager is idle. Button handlers and the question timer check this flag so they don't start a
     * second page move during an animation.
     */
    ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

            if (state == ViewPager.SCROLL_STATE_DRAGGING || state == ViewPager.SCROLL_STATE_SETTLING) {
                testController.setQuestionScrolling(true);
            }
            if (state == ViewPager.SCROLL_STATE_SETTLING) {

                // In Unattempted mode the header and buttons are not updated early;
                // setCurrentQuestion updates them once the page is selected.
                if (testController.getQuestionsListMode() != QuestionsListMode.Unattempted) {
                    setQuestionControls(mPager.getCurrentItem());
                }
            }
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                testController.setQuestionScrolling(false);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // setCurrentQuestion can move the pager itself to the controller's index, and that
            // move selects a page equal to the index. This check keeps the move from calling
            // setCurrentQuestion again.
            if (position != testController.getCurrentQuestionIndex()) {
                setCurrentQuestion();
            }
        }
    };

    /**
     * Shows only a loading layout here; all views and listeners are set up later in onLoaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
        preferences = new PreferencesImpl(this);
        Test test = null;
        // On recreation the test, with its answers, pause flags and remaining times, comes from
        // the saved state. A fresh start needs the launching intent to carry extras holding a
        // parcelable under "test".
        if (savedInstanceState != null) {
            test = savedInstanceState.getParcelable("test");
            lastQuestionAnsweredMessageWasShowed = savedInstanceState.getBoolean(LAST_QUESTION_ANSWERED_MESSAGE_WAS_SHOWED);
        } else {
            Bundle extras = this.getIntent().getExtras();
            test = extras.getParcelable("test");
        }

        testController = new TestController(this, test);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens on every resume, and the screen is built only when the loader
        // reports back through onLoaded.
        QuestionsLoader.registerListener(getApplicationContext(), this);
    }

    @Override
    public void onLoaded() {
        // Replaces the loading layout, so every findViewById below must come after this call.
        setContentView(R.layout.mock_test_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        View finishToolbarView = toolbar.findViewById(R.id.finish_button);
        finishToolbarView.setOnClickListener(view -> onBtnFinish());

        setSupportActionBar(toolbar);

        resumeContainer = findViewById(R.id.resume_container);
        // An alpha of 204 out of 255 makes the pause or part-break overlay about 80% opaque.
        resumeContainer.getBackground().setAlpha(204);

        hasTestTimeLimit = getResources().getBoolean(R.bool.mock_has_test_time_limit);
        hasQuestionTimeLimit = getResources().getBoolean(R.bool.mock_has_question_time_limit);
        isTestTimerWithPause = getResources().getBoolean(R.bool.mock_timer_with_pause);
        isReviewInMock = getResources().getBoolean(R.bool.is_review_in_mock);
        canGoNextWithoutAnswering = getResources().getBoolean(R.bool.mock_can_go_next_without_answering);

        RelativeLayout timerContainer = findViewById(R.id.timer_container);
        timerContainer.setOnClickListener(view -> onBtnPauseClick());
        // With a pausable timer, the remaining time is shown as text in this container and a tap
        // pauses the test. Without it, the container is hidden.
        timerContainer.setVisibility(isTestTimerWithPause ? View.VISIBLE : View.GONE);

        btnResume = findViewById(R.id.resume_button);
        btnResume.setOnClickListener(view -> onBtnResumeClick());
        timerText = findViewById(R.id.timer_text);

        flagBtn = findViewById(R.id.flagged_button);
        flagBtn.setOnClickListener(view -> onFlagClick());

        Button reviewButton = findViewById(R.id.review_button);
        reviewButton.setOnClickListener(view -> {
            // The preference is marked before the info dialog is shown, so the explanation appears
            // only on the first review of any test. The review panel opens in either case.
            if (!preferences.isMockTestReviewShowed()) {
                preferences.mockTestReviewInfoShowed();
                showMessage(getString(R.string.MockReviewInfoMessage), "", getString(R.string.OK));
            }
            showReview();
        });
        reviewButton.setVisibility(isReviewInMock ? View.VISIBLE : View.GONE);

        View backButton = findViewById(com.midenia.carlite.R.id.back_button);
        backButton.setOnClickListener(view -> hideReview());


        View endTestButton = findViewById(R.id.end_test_button);
        endTestButton.setOnClickListener(view -> onBtnFinish());

        reviewContainer = findViewById(R.id.review_container);
        numberOfAllQuestionsValue = findViewById(R.id.number_of_questions);
        numberOfCompleteQuestionsValue = findViewById(R.id.number_of_complete_questions);
        numberOfIncompleteQuestionsValue = findViewById(R.id.number_of_incomplete_questions);
        numberOfFlaggedQuestionsValue = findViewById(R.id.number_of_flagged_questions);

        timeRemainingText = findViewById(R.id.time_remaining_text);
        // The remaining-time line in the review panel appears only when review is enabled and the
        // test has a time limit.
        timeRemainingText.setVisibility(isReviewInMock && hasTestTimeLimit ? View.VISIBLE : View.GONE);

        btnReviewAll = findViewById(R.id.btn_review_all);
        btnUnanswered = findViewById(R.id.btn_unanswered);
        btnFlagged = findViewById(com.midenia.carlite.R.id.btn_flagged);
        btnReviewAll.setOnClickListener(view -> onBtnReviewAll());
        btnUnanswered.setOnClickListener(view -> onBtnUnattempted());
        btnFlagged.setOnClickListener(view -> onBtnFlagged());

        nextButton = findViewById(com.midenia.carlite.R.id.next_button);
        nextButtonIcon = findViewById(com.midenia.carlite.R.id.next_button_icon);
        nextButton.setOnClickListener(view -> onBtnNextClick());
        prevButton = findViewById(com.midenia.carlite.R.id.prev_button);
        prevButtonIcon = findViewById(com.midenia.carlite.R.id.prev_button_icon);
        prevButton.setOnClickListener(view -> onBtnPrevClick());

        View helpButton = findViewById(R.id.help_button);
        helpButton.setOnClickListener(view -> onHelpClick());

        questionTimerView = findViewById(R.id.timer_view);
        totalTimerView = findViewById(R.id.total_timer_view);
        questionTimerView.setVisibility(hasQuestionTimeLimit ? View.VISIBLE : View.GONE);
        // The progress-style total timer is used only for a time-limited test without pause. The
        // pausable variant shows its time as text instead.
        totalTimerView.setVisibility(hasTestTimeLimit && !isTestTimerWithPause ? View.VISIBLE : View.GONE);

        mPager = findViewById(R.id.pager);
        FixedSpeedScroller.applyToViewPager(mPager);
        // The pager must be set up before the timer logic below: initPager runs
        // setCurrentQuestion, which fixes the current question and may start the question timer.
        initPager();

        // A stored remaining time of zero means the time ran out before recreation, so the test is
        // finished at once and the rest of the setup is skipped.
        if (hasTestTimeLimit && testController.getTest().getTimeUntilFinished() == 0) {
            finishTest();
            return;
        }

        if (hasTestTimeLimit && isTestTimerWithPause) {
            // Restores the pause overlay for a test the user had paused.
            if (testController.getTest().isTestPaused()) {
                setPauseTestUI(true);
            }
        }

        if (testController.getTest().isTestPausedBetweenParts()) {
            // Restores the break screen if the test was waiting between parts.
            showPartsDividerScreen();
        }

        // The test timer starts again from the stored remaining time, except while the break
        // between parts is shown or the user has paused the timer.
        if (hasTestTimeLimit && !testController.getTest().isTestPausedBetweenParts()
                && !(isTestTimerWithPause && testController.getTest().isTestPaused())) {
            // Hides the overlay and refreshes both time texts before the timer restarts from the
            // remaining time stored in the Test.
            setPauseTestUI(false);
            startTestTimer(testController.getTest().getTimeUntilFinished());
        }

        if (hasQuestionTimeLimit) {
            // Shows the saved question progress as a fraction of the limit. For example, 15000 ms
            // left of a 30000 ms limit gives 0.5.
            questionTimerView.setProgress(testController.getTest().getTimeUntilQuestionFinished() / (float) questionTimeLimit);
        }

        // Reopens the review panel if it was open when the activity was recreated.
        if (testController.isReviewOpened()) {
            showReview();
        }
    }

    /**
     * Each remaining time is read from its timer before the timer is cancelled. Writing it into
     * the Test lets onSaveInstanceState and the next onLoaded restart from where the timers
     * stopped.
     */
    @Override
    public void onPause() {
        if (testTimer != null) {
            testController.getTest().setTimeUntilFinished(testTimer.getTimeUntilFinished());
            testTimer.cancel();
        }

        if (questionTimer != null) {
            testController.getTest().setTimeUntilQuestionFinished(questionTimer.getTimeUntilFinished());
            questionTimer.cancel();
        }

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Parcels the whole test, including the remaining times that onPause copied from the
        // timers.
        savedInstanceState.putParcelable("test", testController.getTest());
        savedInstanceState.putBoolean(LAST_QUESTION_ANSWERED_MESSAGE_WAS_SHOWED, lastQuestionAnsweredMessageWasShowed);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Builds a new adapter each time the question list changes. It then moves to the controller's
     * current index and syncs the controls through setCurrentQuestion.
     */
    private void initPager() {
        mPagerAdapter = new QuestionPageAdapter(getSupportFragmentManager(), this);
        mPager.setAdapter(mPagerAdapter);
        mPager.addOnPageChangeListener(onPageChangeListener);
        mPager.setCurrentItem(testController.getCurrentQuestionIndex());
        setCurrentQuestion();
    }

    @Override
    public void onBackPressed() {
        exitTestDialog();
    }

    public void onBtnExit() {
        exitTestDialog();
    }

    /**
     * In flagged review, only the end-of-test confirmation is offered. On the last question the
     * flow goes straight to tryFinish. Otherwise the dialog warns how many questions are
     * unanswered: for example, 3 gives FinishMockText02 with 3 and the plural word, and 0 gives
     * FinishMockText01.
     */
    public void onBtnFinish() {
        if (testController.isFlaggedReview()) {
            finishDialogInFlaggedReview();
            return;
        }

        if (testController.isLastQuestion()) {
            tryFinish();
            return;
        }

        int numberOfUnattemptedQuestons = testController.getNumberOfUnattemptedQuestons();
        String message;
        if (numberOfUnattemptedQuestons == 0) {
            message = getString(R.string.FinishMockText01);
        } else {
            message = getString(R.string.FinishMockText02, numberOfUnattemptedQuestons,
                    getString(numberOfUnattemptedQuestons == 1 ? R.string.question : R.string.questions));
        }
        finishTestDialog(message);
    }

    /**
     * Ignored while the test is paused, on the first page, or during a page move. The scrolling
     * flag is set before the move, so a second tap during the animation is dropped.
     */
    public void onBtnPrevClick() {
        if (testController.getTest().isTestPaused()) {
            return;
        }

        if (mPager.getCurrentItem() > 0 && !testController.isQuestionScrolling()) {

            testController.setQuestionScrolling(true);
            mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
        }
    }

    /**
     * Ignored while paused. Moving on needs one of three things: the controller allows checking
     * the current page, the question is flagged, or the configuration allows skipping. Otherwise a
     * message explains that an answer is needed.
     */
    public void onBtnNextClick() {
        if (testController.getTest().isTestPaused()) {
            return;
        }

        boolean next = testController.isCheckEnabled(mPager.getCurrentItem())
                || testController.isFlagged()
                || canGoNextWithoutAnswering;

        if (!next) {
            showMessage(getString(R.string.MockTextNextBeforeAnsweringMessage), "", getString(R.string.OK));
            return;
        }

        // The checks run in order: the last question leads to review or finishing, a part boundary
        // leads to the break screen, and only then does the pager move one page.
        if (testController.isLastQuestion()) {
            lastQuestionWasAnswered();
            return;
        }

        if (testController.needToShowPartsDividerScreen()) {
            showPartsDividerScreen();
            return;
        }

        if (mPager.getCurrentItem() < mPagerAdapter.getCount() - 1 && !testController.isQuestionScrolling()) {

            testController.setQuestionScrolling(true);
            mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
        }
    }

    private void onHelpClick() {
        // The question timer is paused while help is open and resumed in onHelpClosed.
        pauseQuestionTimer();
        HelpDialogFragment.show(this, getSupportFragmentManager(),
                getResources().getStringArray(R.array.MockHelpLite),
                getResources().getStringArray(R.array.MockHelp),
                getResources().getStringArray(R.array.MockHelpTitles));
    }

    public void onBtnHintClick(View view) {
        if (testController.getTest().isTestPaused()) {
            return;
        }

        // The controller records the hint and returns the text to show. The current page, if it is
        // still registered, is redrawn to reflect the hint before the message appears.
        String message = testController.hintUsed();
        QuestionPageFragment page = mPagerAdapter.getRegisteredFragment(mPager.getCurrentItem());
        if (page != null) {
            page.update();
        }

        showMessage(message, "", getString(R.string.OK));
    }

    /**
     * Flags can't be changed while paused or during flagged review. The button is redrawn after
     * each toggle.
     */
    public void onFlagClick() {
        if (testController.getTest().isTestPaused()) {
            return;
        }

        if (testController.isFlaggedReview()) {
            return;
        }

        testController.changeFlagged();
        setFlaggedView(mPager.getCurrentItem());
    }

    /**
     * setMode may rebuild the pager. Jumping to page 0 and calling setCurrentQuestion then syncs
     * the controller with the first question of the full list.
     */
    public void onBtnReviewAll() {
        setMode(QuestionsListMode.All);
        mPager.setCurrentItem(0);
        setCurrentQuestion();
        hideReview();
    }

    /**
     * Switches to the unanswered list and closes the panel; initPager keeps the controller's
     * current index.
     */
    public void onBtnUnattempted() {
        setMode(QuestionsListMode.Unattempted);
        hideReview();
    }

    public void onBtnFlagged() {
        setMode(QuestionsListMode.Flagged);
        hideReview();
    }

    /**
     * The remaining time is not read here; it is already stored in the Test by each timer tick,
     * and resume restarts from that value.
     */
    private void onBtnPauseClick() {
        testController.getTest().pauseTest();
        testTimer.cancel();
        setPauseTestUI(true);
    }

    /**
     * Two kinds of resume. Leaving a part break clears the break flag, unpauses and moves one page
     * forward into the next part. A user pause restarts the test timer from the stored remaining
     * time.
     */
    private void onBtnResumeClick() {
        if (testController.getTest().isTestPausedBetweenParts()) {
            testController.getTest().setTestPausedBetweenParts(false);
            testController.getTest().resumeTest();
            setPauseTestUI(false);
            testController.setQuestionScrolling(true);
            mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
        } else if (hasTestTimeLimit && isTestTimerWithPause) {
            testController.getTest().resumeTest();
            startTestTimer(testController.getTest().getTimeUntilFinished());

            setPauseTestUI(false);
        }
    }

    /**
     * Both time texts are refreshed from the Test whether the overlay is shown or hidden.
     */
    public void setPauseTestUI(boolean paused) {
        resumeContainer.setVisibility(paused ? View.VISIBLE : View.GONE);
        timerText.setText(Timer.millsToString(testController.getTest().getTimeUntilFinished()));
        timeRemainingText.setText(Timer.millsToString(testController.getTest().getTimeUntilFinished()));
    }

    private void setMode(QuestionsListMode mode) {
        // Mode changes are ignored while paused. The pager is rebuilt only when the controller
        // reports that the mode actually changed.
        if (testController.getTest().isTestPaused()) {
            return;
        }
        if (testController.setQuestionsListMode(mode)) {
            initPager();
        }
    }

    private void setHeader(int page) {
        TextView headerText = findViewById(com.midenia.carlite.R.id.header_text);
        // The page is zero-based, so page 0 is shown as question 1.
        headerText.setText(getString(R.string.n_of_n, page + 1, testController.getTotalNumberOfQuestions()));
    }

    /**
     * Only the previous button is handled here. On the first question it stays in place but is
     * disabled and dimmed to alpha 100 out of 255.
     */
    private void updateNavigationButtonsState(int position) {
        prevButton.setVisibility(testController.needToShowPrevButtonInMock() ? View.VISIBLE : View.GONE);
        prevButton.setEnabled(!testController.isFirstQuestion(position));
        prevButtonIcon.setAlpha(testController.isFirstQuestion(position) ? 100 : 255);
    }

    private void setFlaggedView(int position) {
        // The flag button's visibility comes from the controller, while its label and colour
        // follow the flag state of the given page.
        flagBtn.setVisibility(testController.canFlagQuestion() ? View.VISIBLE : View.GONE);
        if (testController.isFlagged(position)) {
            flagBtn.setText(R.string.Flagged);
            flagBtn.setTextColor(Utils.getColor(this, R.attr.app_accent_text_color));
        } else {
            flagBtn.setText(R.string.Flag);
            flagBtn.setTextColor(Utils.getColor(this, R.attr.app_text_color));
        }
    }

    /**
     * Callers pass an empty title when there is none; a title is set only when the string is
     * non-empty. The OK button just closes the dialog.
     */
    private void showMessage(String message, String title, String okButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton(okButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });

        if (!title.isEmpty()) {
            builder.setTitle(title);
        }

        AlertDialog titleDialog = builder.create();
        titleDialog.show();
    }

    /**
     * Choosing Exit closes the activity without checking the test or opening results.
     */
    private void exitTestDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.ExitTestTxt))
                .setCancelable(true)
                .setTitle(getString(R.string.ExitTest))
                .setPositiveButton(getString(R.string.Exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        builder.create().show();
    }

    /**
     * Used whenever finishing is requested during flagged review. Yes ends the test and No keeps
     * the review going.
     */
    private void finishDialogInFlaggedReview() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.FinishTestTitle)
                .setTitle(R.string.EndOfTheTest)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finishTest();
                    }
                })
                .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).show();
    }

    /**
     * Confirming goes through tryFinish, so the user may still be asked about reviewing flagged
     * questions.
     */
    private void finishTestDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setTitle(getString(R.string.FinishTest))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.FinishTest), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        tryFinish();
                    }
                })
                .setNegativeButton(getString(R.string.ContinueTest), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        builder.create().show();
    }

    /**
     * Yes switches to the flagged list, rebuilds the pager and enters flagged review, then
     * refreshes the controls under the new state. No ends the test at once.
     */
    private void reviewFlaggedDialog() {
        int flagged = testController.getNumberOfFlaggedQuestions();
        String message = getString(R.string.ReviewFlaggedTxt01, flagged,
                getString(flagged == 1 ? R.string.question : R.string.questions));
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setTitle(getString(R.string.FinishTest))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        testController.setQuestionsListMode(QuestionsListMode.Flagged);
                        initPager();
                        testController.setFlaggedReview(true);
                        setQuestionControls(mPager.getCurrentItem());
                    }
                })
                .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finishTest();
                    }
                }).show();
    }

    /**
     * The flag is set before the dialog is shown, and it is saved with the instance state, so the
     * message appears at most once per test run.
     */
    private void lastQuestionAnsweredMessage() {
        if (lastQuestionAnsweredMessageWasShowed) {
            return;
        }
        lastQuestionAnsweredMessageWasShowed = true;
        new AlertDialog.Builder(this)
                .setMessage(R.string.MockTestLastQuestionAnsweredMessage)
                .setCancelable(true)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .create()
                .show();
    }

    /**
     * Counts come from the controller's available modes, and a missing mode counts as zero. The
     * completed count is all minus unanswered: for example, 40 questions with 6 unanswered shows
     * 34 complete.
     */
    private void showReview() {
        reviewContainer.setVisibility(View.VISIBLE);
        HashMap<QuestionsListMode, Integer> modes = testController.getAvailableModes();
        int all = 0;
        if (modes.containsKey(QuestionsListMode.All)) {
            all = modes.get(QuestionsListMode.All);
        }

        int incomplete = 0;
        if (modes.containsKey(QuestionsListMode.Unattempted)) {
            incomplete = modes.get(QuestionsListMode.Unattempted);
        }

        int complete = all - incomplete;

        int flagged = 0;
        if (modes.containsKey(QuestionsListMode.Flagged)) {
            flagged = modes.get(QuestionsListMode.Flagged);
        }

        numberOfAllQuestionsValue.setText(String.valueOf(all));
        numberOfCompleteQuestionsValue.setText(String.valueOf(complete));
        numberOfIncompleteQuestionsValue.setText(String.valueOf(incomplete));
        numberOfFlaggedQuestionsValue.setText(String.valueOf(flagged));

        QuestionsListMode mode = testController.getQuestionsListMode();
        // The button for the current list mode gets the selected text colour, and the other two
        // get the normal colour.
        btnReviewAll.setTextColor(Utils.getColor(this, mode == QuestionsListMode.All ?
                R.attr.results_mode_button_selected_text_color : R.attr.results_mode_button_text_color));
        btnUnanswered.setTextColor(Utils.getColor(this, mode == QuestionsListMode.Unattempted ?
                R.attr.results_mode_button_selected_text_color : R.attr.results_mode_button_text_color));
        btnFlagged.setTextColor(Utils.getColor(this, mode == QuestionsListMode.Flagged ?
                R.attr.results_mode_button_selected_text_color : R.attr.results_mode_button_text_color));

        // INVISIBLE rather than GONE hides an empty list's button but keeps its space in the
        // layout.
        btnUnanswered.setVisibility(incomplete > 0 ? View.VISIBLE : View.INVISIBLE);
        btnFlagged.setVisibility(flagged > 0 ? View.VISIBLE : View.INVISIBLE);

        // Recording the open panel in the controller lets onLoaded reopen it after recreation.
        testController.onReviewOpened();
    }

    private void hideReview() {
        reviewContainer.setVisibility(View.GONE);
        testController.onReviewClosed();
    }

    /**
     * Without review, answering the last question goes straight to finishing. With review, the
     * panel opens, and the one-time message is skipped while the flagged list is shown.
     */
    private void lastQuestionWasAnswered() {
        if (!isReviewInMock) {
            tryFinish();
            return;
        }
        showReview();
        if (testController.getQuestionsListMode() != QuestionsListMode.Flagged) {
            lastQuestionAnsweredMessage();
        }
    }

    /**
     * In flagged review, the user confirms ending the test. If the controller wants flagged
     * questions offered first, that dialog is shown. Otherwise the test ends at once.
     */
    private void tryFinish() {
        if (testController.isFlaggedReview()) {
            finishDialogInFlaggedReview();
        } else if (testController.newToAskAboutFlaggedReviewBeforeFinish()) {
            reviewFlaggedDialog();
        } else {
            finishTest();
        }
    }

    private void finishTest() {
        // The test is checked before it is parcelled, so the results screen gets the checked test.
        // The adapter is detached before the activity finishes.
        testController.checkTest();
        Intent intent = new Intent(this, ResultsActivity.class);
        intent.putExtra("test", testController.getTest());
        startActivity(intent);
        mPager.setAdapter(null);
        finish();
    }

    /**
     * Refreshes the header, the previous button and the flag button for the given page.
     */
    private void setQuestionControls(int position) {
        setHeader(position);
        updateNavigationButtonsState(position);
        setFlaggedView(position);
    }

    /**
     * The pager's page is passed to the controller, and the controller may settle on a different
     * index. Controls are set only when the page is within the question count. The question timer
     * restarts, and the keyboard opens only for EnterValue questions. If the controller's index
     * differs from the page, the pager jumps there without animation and this method runs again;
     * it stops once the two agree.
     */
    private void setCurrentQuestion() {

        int page = mPager.getCurrentItem();
        testController.setCurrentQuestion(page);
        mPagerAdapter.notifyDataSetChanged();

        if (page < testController.getNumberOfQuestions()) {
            //set question header
            setQuestionControls(page);
        }

        startQuestionTimer();

        QuestionPageFragment questionPageFragment = mPagerAdapter.getRegisteredFragment(mPager.getCurrentItem());
        if (testController.getCurrentQuestion().getQuestionType() == QuestionType.EnterValue) {
            if (questionPageFragment != null) {
                questionPageFragment.showKeyboard();
            }
        } else {
            if (questionPageFragment != null) {
                questionPageFragment.hideKeyboard();
            }
        }

        if (testController.getCurrentQuestionIndex() != page) {
            mPager.setCurrentItem(testController.getCurrentQuestionIndex(), false);
            setCurrentQuestion();
        }
    }

    /**
     * Marks the break in the Test, pauses the question timer and shows the overlay. The resume
     * button is labelled with the part number for the test's current question value plus one.
     */
    private void showPartsDividerScreen() {
        testController.getTest().setTestPausedBetweenParts(true);
        pauseQuestionTimer();
        setPauseTestUI(true);
        btnResume.setText(getString(R.string.Start_Part_N, DutchMock.INSTANCE.partNumber(testController.getTest().getCurrentQuestion() + 1)));
    }

    @Override
    public Question getQuestion(int page) {
        return testController.getQuestion(page);
    }

    @Override
    public QuestionResult getQuestionResult(int page) {
        return testController.getQuestionResult(page);
    }

    @Override
    public int getPreviouslyStatistics(int page) {
        return testController.getQuestionStatistics(page);
    }

    /**
     * The controller returns the actions caused by the answer, and only the first one found, in
     * the order below, is handled. Moving on shows the break screen at a part boundary, or
     * otherwise moves on after a short delay.
     */
    @Override
    public void clickAnswer(int selectedAnswer) {
        Set<TestController.Action> actions = testController.clickAnswer(selectedAnswer);

        mPagerAdapter.notifyDataSetChanged();

        if (actions.contains(TestController.Action.SHOW_QUESTION)) {
            if (testController.needToShowPartsDividerScreen()) {
                showPartsDividerScreen();
            } else {
                showNextQuestionAfterDelay();
            }
        } else if (actions.contains(TestController.Action.SHOW_MESSAGE)) {

            // Tells the user how many answers to keep: one correct answer uses Choose_1_answer,
            // and 2 uses Choose_N_answers with 2.
            int numberOfCorrectAnswers = testController.getCurrentQuestion().getNumberOfCorrectAnswers();
            String chooseNAnswers = numberOfCorrectAnswers == 1 ? getString(R.string.Choose_1_answer) : getString(R.string.Choose_N_answers, numberOfCorrectAnswers);

            showMessage(getString(R.string.YouNeedToDeselect), chooseNAnswers, getString(R.string.OK));
        } else if (actions.contains(TestController.Action.LAST_QUESTION_WAS_ANSWERED)) {
            lastQuestionWasAnswered();
        }
    }

    /**
     * Waits 300 ms and then moves one page forward. The scrolling flag is set by the page listener
     * once the move starts.
     */
    private void showNextQuestionAfterDelay() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
            }
        }, 300);
    }

    @Override
    public int getQuestionPosition(Question question) {
        return testController.getQuestionPosition(question);
    }

    @Override
    public int getCount() {
        return testController.getNumberOfQuestions();
    }

    @Override
    public QuestionPageFragment createPageFragment(int page) {
        // Every page is a test page told its index, that it is part of a mock test, and to show
        // the last attempt.
        QuestionPageFragment fragment = new QuestionTestPageFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        args.putBoolean("showLastAttempt", true);
        args.putBoolean("isMockTest", true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CaseStudy getCaseStudy(int page) {
        // Mock questions have no case study, so every page gets null.
        return null;
    }

    @Override
    public void onQuestionImageClick(int resId) {
        // The question timer is paused while the enlarged picture sits in the fragment container
        // above the pager.
        pauseQuestionTimer();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, QuestionPictureFragment.newInstance(resId))
                .commit();
    }

    @Override
    public void closeQuestionImageFragment() {
        // The timer resumes and the fragment is removed only if a picture fragment is really
        // shown, so a repeated close call does nothing.
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            resumeQuestionTimer();
            manager.beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    public void onHelpClosed() {
        resumeQuestionTimer();
    }

    /**
     * Does nothing when question limits are off or the test is paused. An earlier timer is
     * cancelled so only one runs. A fresh timer with the controller's full limit starts when the
     * current question has a limit; otherwise the question timer view is hidden.
     */
    private void startQuestionTimer() {
        if (!hasQuestionTimeLimit) {
            return;
        }

        if (testController.getTest().isTestPaused()) {
            return;
        }
        if (questionTimer != null) {
            questionTimer.cancel();
        }
        if (testController.hasQuestionTimeLimit()) {
            questionTimeLimit = testController.getQuestionTimeLimit();
            startQuestionTimer(questionTimeLimit);
            questionTimerView.setVisibility(View.VISIBLE);
        } else {
            questionTimerView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the Test's pause flag and restarts from the remaining time stored by the last tick.
     */
    private void resumeQuestionTimer() {
        if (!hasQuestionTimeLimit) {
            return;
        }
        testController.getTest().resumeTest();
        startQuestionTimer(testController.getTest().getTimeUntilQuestionFinished());
    }

    /**
     * Uses the same pause flag as the whole test, so next, previous, flag and hint taps are
     * ignored while help or a picture is open. The remaining time is already stored by the ticks.
     */
    private void pauseQuestionTimer() {
        if (!hasQuestionTimeLimit) {
            return;
        }
        testController.getTest().pauseTest();
        if (questionTimer != null) {
            questionTimer.cancel();
        }
    }

    /**
     * A new Timer is made on every start or resume. When time runs out, the question timer is
     * paused, zero is stored, both texts show 00:00, and a dialog that back can't dismiss ends the
     * test from either of its paths.
     */
    private void startTestTimer(long timeUntilFinished) {
        testTimer = new Timer(timeUntilFinished, new Timer.Listener() {
            @Override
            public void timeIsUp() {
                pauseQuestionTimer();
                testController.getTest().setTimeUntilFinished(0);
                timerText.setText("00:00");
                timeRemainingText.setText("00:00");
                AlertDialog.Builder builder = new AlertDialog.Builder(MockTestActivity.this);
                builder.setMessage(R.string.TimeIsFinished)
                        .setCancelable(false)
                        .setTitle(R.string.TimeElapsed)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishTest();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finishTest();
                            }
                        });
                builder.create().show();
            }

            @Override
            public void timeTick(long timeLeft) {
                // Storing every tick keeps the Test current for pause, onPause and saving. Without
                // pause, the progress is the remaining share of the limit: half the limit left
                // gives 0.5.
                testController.getTest().setTimeUntilFinished(timeLeft);
                if (isTestTimerWithPause) {
                    String timeText = Timer.millsToString(timeLeft);
                    timerText.setText(timeText);
                    timeRemainingText.setText(timeText);
                } else {
                    totalTimerView.setProgress(timeLeft / (float) testController.getTestTimeLimit());
                }
            }
        });
        testTimer.start();
    }

    /**
     * When time runs out, the controller decides what follows, and a part boundary has priority. A
     * move to the next question is skipped if a page move is already running. A timeout on the
     * last question is handled like an answered last question.
     */
    private void startQuestionTimer(long timeLimit) {
        questionTimer = new Timer(timeLimit, new Timer.Listener() {
            @Override
            public void timeIsUp() {
                TestController.Action action = testController.questionTimeIsUp();
                if (testController.needToShowPartsDividerScreen()) {
                    showPartsDividerScreen();
                    return;
                }
                if (action == TestController.Action.SHOW_QUESTION) {
                    if (!testController.isQuestionScrolling()) {
                        showNextQuestionAfterDelay();
                    }
                } else if (action == TestController.Action.LAST_QUESTION_WAS_ANSWERED) {
                    lastQuestionWasAnswered();
                }
            }

            @Override
            public void timeTick(long timeLeft) {
                // Each tick stores the remaining time so the timer can resume from it, and updates
                // the bar as a share of questionTimeLimit.
                testController.getTest().setTimeUntilQuestionFinished(timeLeft);
                questionTimerView.setProgress(timeLeft / (float) questionTimeLimit);
            }
        });
        questionTimer.start();
    }
}
