/*
 * Runs a practice theory test on top of TestController, which holds the test state: index, list
 * mode, flags and answers. The Test comes from saved state or the launch intent. The real layout
 * and ViewPager are built only after QuestionsLoader calls onLoaded. Each page is a fragment that
 * reads its question and result by position through the QuestionFragmentDataSet callbacks. Swipes,
 * the prev/next buttons and the auto-advance after an answer all end in setCurrentQuestion, which
 * syncs the controller and refreshes the header, flag, answer button and keyboard. Finishing may
 * detour into a flagged-only review before the checked test goes to ResultsActivity, and an
 * IntroInteractor-driven tutorial walks through the screen one step at a time.
 */
package com.midenia.theorytest.ui.practicetest;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.midenia.refactoring.interactor.intro.IntroInteractor;
import com.midenia.refactoring.presentation.BaseActivity;
import com.midenia.refactoring.presentation.main.view.intro.IntroView;
import com.midenia.theorytest.R;
import com.midenia.theorytest.TestController;
import com.midenia.theorytest.casestudies.CaseStudy;
import com.midenia.theorytest.model.Question;
import com.midenia.theorytest.model.QuestionResult;
import com.midenia.theorytest.model.QuestionType;
import com.midenia.theorytest.model.QuestionsListMode;
import com.midenia.theorytest.model.Test;
import com.midenia.theorytest.questions.QuestionsLoader;
import com.midenia.theorytest.ui.FixedSpeedScroller;
import com.midenia.theorytest.ui.activities.ResultsActivity;
import com.midenia.theorytest.ui.adapters.QuestionPageAdapter;
import com.midenia.theorytest.ui.dialogs.HelpDialogFragment;
import com.midenia.theorytest.ui.fragments.QuestionPageFragment;
import com.midenia.theorytest.ui.fragments.QuestionTestPageFragment;
import com.midenia.theorytest.ui.test.QuestionPictureFragment;
import com.midenia.theorytest.utils.Utils;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

// This activity displays practice test questions.
// Calculates test result and shows the activity with test results.
public class PracticeTestActivity extends BaseActivity implements
        QuestionPageFragment.QuestionFragmentDataSet,
        QuestionsLoader.Listener{

    /**
     * Every UI refresh reads from this controller, not from the pager, so it is the single source
     * of the current question, mode, flags and results.
     */
    private TestController mTestController;

    /**
     * Gives the id of the current intro step, and of the next step when one is closed;
     * handleIntroId turns each id into a highlighted view.
     */
    private IntroInteractor introInteractor;

    // Manages a collection of Fragments to navigate test pages.
    private QuestionPageAdapter mPagerAdapter;

    private Toolbar toolbar;
    private Button finishButton;
    private Button flagBtn;
    private Button answerBtn;
    private LinearLayout prevButton;
    private ImageView prevButtonIcon;
    private LinearLayout nextButton;
    private ImageView nextButtonIcon;

    // Navigation between pages is done by swiping the cards or with the navigation buttons.
    private ViewPager mPager;
    /**
     * Set when a drag starts and read-and-cleared when scrolling goes idle or settling, so the
     * listener can tell a finger swipe from a setCurrentItem call.
     */
    private AtomicBoolean isUserScrolled = new AtomicBoolean();

    // Tracks page scrolling; when the pager settles on another page it becomes the current question.
    // A question is marked as asked only when the page was changed by the user's swipe.
    private final ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

            // While dragging, the controller is marked as scrolling so onBtnPrevClick and
            // onBtnNextClick ignore taps until the scroll ends.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                mTestController.setQuestionScrolling(true);
                isUserScrolled.set(true);
            }
            // Both IDLE and SETTLING end the scroll, so the new question is applied as soon as the
            // pager heads for its target page rather than after the animation.
            if ((state == ViewPager.SCROLL_STATE_IDLE ||
                    state == ViewPager.SCROLL_STATE_SETTLING)) {
                mTestController.setQuestionScrolling(false);
                // Read then cleared, so a later programmatic scroll is not mistaken for this
                // swipe.
                boolean userScrolled = isUserScrolled.get();
                isUserScrolled.set(false);
                // A drag that snaps back to the same page changes nothing. The prev/next buttons
                // call setQuestionAsked themselves before scrolling, so here it is called only for
                // swipes.
                if (mPager.getCurrentItem() != mTestController.getCurrentQuestionIndex()) {
                    if (userScrolled) {
                        mTestController.setQuestionAsked(mPager.getCurrentItem());
                    }
                    setCurrentQuestion();
                }
            }
        }

        // Page changes are handled in onPageScrollStateChanged().
        @Override
        public void onPageSelected(int position) {
        }
    };

    // Used to show the next question with a delay.
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view fields stay null until onLoaded inflates activity_test, so nothing may touch
        // them before the loader calls back.
        setContentView(R.layout.loading);
        Test test;

        // After recreation, the test saved by onSaveInstanceState under the same "test" key is
        // used, so answers given before recreation are kept; a fresh start reads the extras
        // instead.
        if (savedInstanceState != null) {
            test = savedInstanceState.getParcelable("test");
        } else {
            // Intent on activity start has test data. Use it.
            Bundle b = getIntent().getExtras();
            test = b.getParcelable("test");
        }

        // Created before registering with QuestionsLoader, because onLoaded builds the pager from
        // this controller.
        mTestController = new TestController(this, test);
        introInteractor = getAppModule().getIntroInteractor();
        QuestionsLoader.registerListener(getApplicationContext(), this);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Saves the controller's current test, including answers and flags, so onCreate can
        // rebuild from it.
        bundle.putParcelable("test", mTestController.getTest());
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onLoaded() {
        // Replaces the loading layout; every findViewById below depends on this layout being set.
        setContentView(R.layout.activity_test);

        toolbar = findViewById(R.id.toolbar);
        finishButton = toolbar.findViewById(R.id.finish_button);
        finishButton.setOnClickListener(v -> onBtnFinish());
        setSupportActionBar(toolbar);

        flagBtn = findViewById(R.id.flagged_button);
        flagBtn.setOnClickListener(v -> onFlagClick());
        answerBtn = findViewById(R.id.answer_button);
        answerBtn.setOnClickListener(v -> onAnswerClick());
        // The navigation views are looked up through the com.midenia.carlite R class, not this
        // module's R.
        prevButton = findViewById(com.midenia.carlite.R.id.prev_button);
        prevButtonIcon = findViewById(com.midenia.carlite.R.id.prev_button_icon);
        prevButton.setOnClickListener(v -> onBtnPrevClick());
        nextButton = findViewById(com.midenia.carlite.R.id.next_button);
        nextButtonIcon = findViewById(com.midenia.carlite.R.id.next_button_icon);
        nextButton.setOnClickListener(v -> onBtnNextClick());
        findViewById(R.id.help_button).setOnClickListener(v -> onHelpClick());
        mPager = findViewById(R.id.pager);
        FixedSpeedScroller.applyToViewPager(mPager);

        // Runs last, because initPager needs mPager and the buttons it refreshes.
        initPager();
    }

    /**
     * Each showIntro method highlights one view with a string resource and passes a close callback
     * that calls onIntroClosed to fetch the next step; the lambda must return a value, so it
     * returns null.
     */
    private void showIntroQuestion() {
        IntroView.Companion.showIntroView(
                this,
                getCurrentTestFragment().getQuestionView(),
                R.string.Intro_Test_Question,
                false,
                () -> {
                    onIntroClosed();
                    return null;
                });
    }

    private void showIntroShowAnswer() {
        IntroView.Companion.showIntroView(
                this,
                answerBtn,
                R.string.Intro_Test_Show_Answer,
                false,
                () -> {
                    onIntroClosed();
                    return null;
                });
    }

    /**
     * If the fragment has no correct-answer view yet, the delay is 0 and the view is looked up
     * again inside the posted runnable; if it exists, that view is reused after 50 ms. On close,
     * the fragment's onCorrectAnswerClick selects the answer as if it were tapped, and then the
     * intro advances.
     */
    private void showIntroCorrectAnswer() {
        View correctAnswerView = getCurrentTestFragment().getCorrectAnswerView();
        long delay = correctAnswerView == null ? 0 : 50L;

        mPager.postDelayed(() -> {
            View view = correctAnswerView == null ? getCurrentTestFragment().getCorrectAnswerView() : correctAnswerView;
            IntroView.Companion.showIntroView(
                    this,
                    view,
                    R.string.Intro_Test_Answer_Click,
                    true,
                    () -> {
                        getCurrentTestFragment().onCorrectAnswerClick();
                        onIntroClosed();
                        return null;
                    });
        }, delay);
    }

    private void showIntroFlag() {
        // The flag is cleared first so this step starts unflagged; closing it calls onFlagClick,
        // which flips the question to flagged.
        mTestController.getQuestionResult().setFlagged(false);
        setFlaggedView();
        IntroView.Companion.showIntroView(
                this,
                flagBtn,
                R.string.Intro_Test_Flag,
                true,
                () -> {
                    onFlagClick();
                    onIntroClosed();
                    return null;
                });
    }

    private void showIntroExplain() {
        IntroView.Companion.showIntroView(
                this,
                answerBtn,
                R.string.Intro_Test_Explain,
                false,
                () -> {
                    onIntroClosed();
                    return null;
                });
    }

    private void showIntroNext() {
        IntroView.Companion.showIntroView(
                this,
                nextButton,
                R.string.Intro_Test_Next,
                true,
                () -> {
                    // Closing this step moves to the next question exactly as the Next button
                    // does, before the following step is requested.
                    onBtnNextClick();
                    onIntroClosed();
                    return null;
                });
    }

    private void showIntroHeader() {
        IntroView.Companion.showIntroView(
                this,
                toolbar,
                R.string.Intro_Test_Header,
                false,
                () -> {
                    onIntroClosed();
                    return null;
                });
    }

    private void showIntroFinish() {
        IntroView.Companion.showIntroView(
                this,
                finishButton,
                R.string.Intro_Test_Finish,
                true,
                () -> {
                    // onIntroClosed runs before finishTest, so the interactor moves past this step
                    // before the test is checked and the activity finishes.
                    onIntroClosed();
                    finishTest();
                    return null;
                });
    }

    // Collection of cards which has all information of started test.
    private void initPager() {
        // A new adapter is built on every call, so setMode and the flagged review rebuild all
        // pages from the controller's current question list.
        mPagerAdapter = new QuestionPageAdapter(getSupportFragmentManager(), this);
        // Set the adapter that will create the screen objects for each card
        mPager.setAdapter(mPagerAdapter);
        mPager.addOnPageChangeListener(onPageChangeListener);
        // The pager is placed on the controller's index first, and then setCurrentQuestion syncs
        // the header, buttons and keyboard to that page.
        mPager.setCurrentItem(mTestController.getCurrentQuestionIndex());
        setCurrentQuestion();
        mTestController.setQuestionAsked(0);
    }

    @Override
    public void onBackPressed() {
        // When BaseActivity locks back handling the press is ignored; otherwise the user must
        // confirm leaving through a dialog.
        if (isBackPressedLocked()) return;

        exitTestDialog();
    }

    public void onBtnExit() {
        exitTestDialog();
    }

    private void onBtnFinish() {
        // During flagged review, Finish only asks for confirmation; otherwise finishTestDialog may
        // still offer a review of flagged questions.
        if (mTestController.isFlaggedReview()) {
            finishDialogInFlaggedReview(getString(R.string.FinishTestTitle));
        } else {
            finishTestDialog(getString(R.string.PracticeFinishTestMessage));
        }
    }

    // Go to the previous question page.
    public void onBtnPrevClick() {
        // Skipped on the first page and during any scroll. Setting scrolling to true before the
        // animated move makes repeated taps no-ops until the page listener clears it on settle or
        // idle. The target page is marked as asked before it is shown.
        if ((mPager.getCurrentItem() > 0) && !mTestController.isQuestionScrolling()) {
            mTestController.setQuestionScrolling(true);
            mTestController.setQuestionAsked(mPager.getCurrentItem() - 1);
            mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
        }
    }

    // Go to the next question page.
    private void onBtnNextClick() {
        // If this is the last question, offer to finish the test.
        if (mTestController.isLastQuestion()) {
            // On the last question, Next opens the finish dialog instead of scrolling, which is
            // why the Next button is never disabled.
            lastQuestionWasAnswered();
        } else {
            //Currently displayed fragment is not the last
            if ((mPager.getCurrentItem() < mPagerAdapter.getCount() - 1)
                    && !mTestController.isQuestionScrolling()) {
                // Same guard and ordering as onBtnPrevClick, one page forward.
                mTestController.setQuestionScrolling(true);
                mTestController.setQuestionAsked(mPager.getCurrentItem() + 1);
                mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
            }
        }
    }

    private void onHelpClick() {
        HelpDialogFragment.show(
                this,
                getSupportFragmentManager(),
                getResources().getStringArray(R.array.PracticeHelpLite),
                getResources().getStringArray(R.array.PracticeHelp),
                getResources().getStringArray(R.array.PracticeHelpTitles));
    }

    // Check the answer, or show the hint message if the question is already checked.
    private void onAnswerClick() {
        // After checking, the button reads Explain, and tapping it shows the controller's
        // hintUsed() text with no title. On the first tap the answer is checked instead, the
        // fragment shows its result, and the adapter is notified so the pages refresh.
        if (mTestController.isQuestionChecked()) {
            showMessage(mTestController.hintUsed(), "");
        } else {
            mTestController.checkQuestion();
            getCurrentTestFragment().setResult();
            mPagerAdapter.notifyDataSetChanged();
            updateCheckButton();
            setHeader();
        }
    }

    private void onFlagClick() {
        // Flags are frozen during flagged review, which works on the list built from the flagged
        // questions.
        if (mTestController.isFlaggedReview()) return;

        mTestController.changeFlagged();
        setFlaggedView();
    }

    // Allows to show and browse all test questions, show only flagged or only non-attempted.
    public void onBtnAll(View v) {
        setMode(QuestionsListMode.All);
    }

    public void onBtnUnattempted(View v) {
        setMode(QuestionsListMode.Unattempted);
    }

    public void onBtnFlagged(View v) {
        setMode(QuestionsListMode.Flagged);
    }

    private void setMode(QuestionsListMode mode) {
        // Rebuild the pager when the list of questions changes.
        if (mTestController.setQuestionsListMode(mode)) {
            initPager();
        }
    }

    private void setHeader() {
        // A checked question gets the result header. An unchecked one gets its position: index 4
        // of 40 questions passes 5 and 40 to n_of_n.
        if (mTestController.isQuestionChecked()) {
            setResultHeader();
        } else {
            // Set the question number and total number of questions
            TextView header = findViewById(com.midenia.carlite.R.id.header_text);
            header.setText(getString(R.string.n_of_n, mTestController.getCurrentQuestionIndex() + 1, mTestController.getTotalNumberOfQuestions()));
        }
    }

    private void setResultHeader() {
        // The hint check comes before the correct check, so a result of 1 given with a hint still
        // reads as wrong with a hint note. Any result other than 0 or 1 without a hint reads as
        // wrong. The whole text is upper-cased.
        String headerText = getString(R.string.QUESTION_N, mTestController.getCurrentQuestionIndex() + 1);
        QuestionResult questionResult = mTestController.getQuestionResult();
        int questionResultType = questionResult.getResult();

        // 0 - not answered, 1 - correct answer
        if (questionResultType == 0) {
            headerText += "\n" + getString(R.string.NotAnswered);
        } else if (questionResult.isHintUsed()) {
            headerText += "\n" + getString(R.string.Wrong) + " (" + getString(R.string.HintUsed) + ")";
        } else if (questionResultType == 1) {
            headerText += "\n" + getString(R.string.CORRECT);
        } else {
            headerText += "\n" + getString(R.string.Wrong);
        }

        TextView header = findViewById(com.midenia.carlite.R.id.header_text);
        header.setText(headerText.toUpperCase());
    }

    private void updateNavigationButtonsState() {
        // Only Previous is disabled, on the first question; alpha 100 out of 255 dims its icon.
        prevButton.setEnabled(!mTestController.isFirstQuestion());
        prevButtonIcon.setAlpha(!mTestController.isFirstQuestion() ? 255 : 100);
    }

    private void setFlaggedView() {
        // A flagged question shows the Flagged label in the accent text colour, and an unflagged
        // one shows Flag in the normal text colour.
        if (mTestController.isFlagged()) {
            flagBtn.setText(R.string.Flagged);
            flagBtn.setTextColor(Utils.getColor(this, R.attr.app_accent_text_color));
        } else {
            flagBtn.setText(R.string.Flag);
            flagBtn.setTextColor(Utils.getColor(this, R.attr.app_text_color));
        }
    }

    private void updateCheckButton() {
        // The label switches between Answer and Explain by checked state; the button is enabled in
        // both states.
        if (mTestController.isQuestionChecked()) {
            answerBtn.setText(R.string.Explain);
            answerBtn.setEnabled(true);
        } else {
            answerBtn.setText(R.string.Answer);
            answerBtn.setEnabled(true);
        }
    }

    private void showMessage(String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.OK), (dialog, id) -> {
                });
        // An empty title leaves the dialog untitled, which onAnswerClick relies on.
        if(title.length() != 0)
            builder.setTitle(title);
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void exitTestDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Exit calls finish() directly, so no results screen is opened.
        builder.setMessage(getString(R.string.ExitTestTxt))
                .setCancelable(true)
                .setTitle(getString(R.string.ExitTest))
                .setPositiveButton(getString(R.string.Exit), (dialog, id) -> finish())
                .setNegativeButton(getString(R.string.Cancel), (dialog, id) -> {
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // Warn the user that the test will finish and it can not be continued.
    private void finishTestDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.FinishTest), (dialog, id) -> {
                    // If any question is flagged, the user is first offered a review of those
                    // questions; otherwise the test is checked and the results are shown. The
                    // neutral Exit button closes the activity without results.
                    if (mTestController.getNumberOfFlaggedQuestions() > 0) {
                        reviewFlaggedDialog();
                    } else {
                        finishTest();
                    }
                })
                .setNegativeButton(getString(R.string.ContinueTest), (dialog, id) -> {
                })
                .setNeutralButton(R.string.Exit, (dialog, id) -> finish());
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void reviewFlaggedDialog() {
        int flaggedQuestions = mTestController.getNumberOfFlaggedQuestions();
        // Picks the singular word for exactly one flagged question and the plural for any other
        // count, for example 3 gives "questions".
        String question = getString(flaggedQuestions == 1 ? R.string.question : R.string.questions);
        String message = getString(R.string.ReviewFlaggedTxt01, flaggedQuestions, question);

        new AlertDialog.Builder(this)
                .setMessage(message)
                .setTitle(getString(R.string.FinishTest))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.Yes), (dialog, id) -> {
                    // The list mode is set before initPager so the new adapter counts only flagged
                    // questions. Flagged review is switched on afterwards, so the header, flag
                    // button and navigation are refreshed again once it is set; from here Finish
                    // and the last Next use finishDialogInFlaggedReview.
                    mTestController.setQuestionsListMode(QuestionsListMode.Flagged);
                    initPager();
                    mTestController.setFlaggedReview(true);
                    setFlaggedView();
                    setHeader();
                    updateNavigationButtonsState();
                })
                .setNegativeButton(getString(R.string.No), (dialog, id) -> finishTest())
                .show();
    }

    private void finishDialogInFlaggedReview(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setTitle(R.string.EndOfTheTest)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.Yes), (dialog, id) -> finishTest())
                .setNegativeButton(getString(R.string.No), (dialog, id) -> {
                })
                .show();
    }

    private void lastQuestionWasAnswered() {
        if (mTestController.isFlaggedReview()) {
            finishDialogInFlaggedReview(getString(R.string.LastFlaggedQuestionAnsweredTxt01));
        } else {
            // With 0 unattempted questions the plain message is used; with 3, the plural resource
            // gets 3 both as the quantity and as the format argument.
            int unattemptedQuestions = mTestController.getNumberOfUnattemptedQuestons();
            finishTestDialog(
                    unattemptedQuestions == 0 ?
                            getString(R.string.LastQuestionAnsweredTxt01) :
                            getResources().getQuantityString(R.plurals.LastQuestionAnsweredTxt02, unattemptedQuestions, unattemptedQuestions));
        }
    }

    // Calculates test result and shows the activity with test results.
    private void finishTest() {
        // checkTest runs before getTest is put in the intent, so ResultsActivity receives the
        // checked test. The adapter is detached before finish().
        mTestController.checkTest();
        Intent intent = new Intent(this, ResultsActivity.class);
        intent.putExtra("test", mTestController.getTest());
        startActivity(intent);
        mPager.setAdapter(null);
        finish();
    }

    // Put the test state into the View.
    private void setCurrentQuestion() {
        // The controller is told which page the pager shows, and every view is refreshed from the
        // controller's state.
        int currentItem = mPager.getCurrentItem();
        mTestController.setCurrentQuestion(currentItem);
        mPagerAdapter.notifyDataSetChanged();
        setHeader();
        updateNavigationButtonsState();
        setFlaggedView();
        updateCheckButton();

        QuestionPageFragment fragment = mPagerAdapter.getRegisteredFragment(mPager.getCurrentItem());

        // EnterValue questions get the keyboard and all other types hide it. If the page fragment
        // is not registered yet, the keyboard is left alone.
        if (mTestController.getCurrentQuestion().getQuestionType() != QuestionType.EnterValue) {
            if (fragment != null) {
                fragment.hideKeyboard();
            }
        } else {
            if (fragment != null) {
                fragment.showKeyboard();
            }
        }

        // If the controller's index differs from the page just passed in, the pager jumps there
        // without animation and the method runs again for that page; it stops once the two agree.
        if (mTestController.getCurrentQuestionIndex() != currentItem) {
            mPager.setCurrentItem(mTestController.getCurrentQuestionIndex(), false);
            setCurrentQuestion();
        }
    }

    /**
     * Page fragments read their question, result and statistics through these callbacks, which
     * pass the position straight to the controller.
     */
    @Override
    public Question getQuestion(int position) {
        return mTestController.getQuestion(position);
    }

    @Override
    public QuestionResult getQuestionResult(int position) {
        return mTestController.getQuestionResult(position);
    }

    @Override
    public int getPreviouslyStatistics(int position) {
        return mTestController.getQuestionStatistics(position);
    }

    @Override
    public void clickAnswer(int answerIndex) {
        // The controller returns a set of actions. SHOW_RESULT refreshes the fragment and header,
        // and the button and adapter are refreshed in every case. Then at most one of
        // SHOW_QUESTION, SHOW_MESSAGE or LAST_QUESTION_WAS_ANSWERED is handled, in that order of
        // priority.
        Set<TestController.Action> actions = mTestController.clickAnswer(answerIndex);
        if (actions.contains(TestController.Action.SHOW_RESULT)) {
            getCurrentTestFragment().setResult();
            setHeader();
        }
        updateCheckButton();
        mPagerAdapter.notifyDataSetChanged();
        if (actions.contains(TestController.Action.SHOW_QUESTION)) {
            showNextQuestionAfterDelay();
        } else if (actions.contains(TestController.Action.SHOW_MESSAGE)) {
            // The dialog title states how many answers to pick: with 2 correct answers,
            // Choose_N_answers is formatted with 2.
            int correctAnswers = mTestController.getCurrentQuestion().getNumberOfCorrectAnswers();
            String howManyAnswers = correctAnswers == 1 ? getString(R.string.Choose_1_answer) :
                    getString(R.string.Choose_N_answers, correctAnswers);
            showMessage(getString(R.string.YouNeedToDeselect), howManyAnswers);
        } else if (actions.contains(TestController.Action.LAST_QUESTION_WAS_ANSWERED)) {

            lastQuestionWasAnswered();
        }
    }

    private QuestionTestPageFragment getCurrentTestFragment() {
        // The cast holds for pages made by createPageFragment, which always builds a
        // QuestionTestPageFragment.
        return (QuestionTestPageFragment) mPagerAdapter.getRegisteredFragment(mPager.getCurrentItem());
    }

    private void showNextQuestionAfterDelay() {
        // After 300 ms the pager animates one page forward, and the page listener then applies the
        // question. No drag took place, so the listener does not call setQuestionAsked.
        handler.postDelayed(() -> mPager.setCurrentItem(mPager.getCurrentItem() + 1, true), 300);
    }

    @Override
    public int getQuestionPosition(Question question) {
        return mTestController.getQuestionPosition(question);
    }

    @Override
    public int getCount() {
        return mTestController.getNumberOfQuestions();
    }

    @Override
    public QuestionPageFragment createPageFragment(int position) {
        // The position is stored under "page" so the fragment can fetch its question through this
        // data set.
        QuestionPageFragment fragment = new QuestionTestPageFragment();
        Bundle args = new Bundle();
        args.putInt("page", position);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onQuestionImageClick(int resId) {
        // The picture is added into fragment_container above the pager; closeQuestionImageFragment
        // removes whatever is in that container.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, QuestionPictureFragment.newInstance(resId))
                .commit();
    }

    @Override
    public void closeQuestionImageFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
        // Does nothing when no picture is shown.
        if (fragment != null) {
            fragmentManager.beginTransaction()
                    .remove(fragment)
                    .commit();
        }
    }

    @Override
    public CaseStudy getCaseStudy(int caseStudy) {
        return null;
    }

    @Override
    public void onQuestionAsked(int position) {
        // Only the question at position 0 starts the intro. It is posted so it runs later on the
        // UI thread instead of inside this callback.
        if (position == 0) {
            nextButton.post(this::showIntro);
        }
    }

    private void showIntro() {
        // Starts the chain at the interactor's current step. Each step's close callback calls
        // onIntroClosed, which moves the interactor on and shows the next step.
        handleIntroId(introInteractor.getCurrentIntroItem().getIntroId());
    }

    private void onIntroClosed() {
        handleIntroId(introInteractor.onIntroClosed().getIntroId());
    }

    private void handleIntroId(String introId) {
        // An id that matches no case shows nothing, which ends the intro chain because no close
        // callback is left to request another step.
        switch (introId) {
            case "testQuestion":
                showIntroQuestion();
                break;
            case "testShowAnswers":
                showIntroShowAnswer();
                break;
            case "testCorrectAnswer":
                showIntroCorrectAnswer();
                break;
            case "testFlag":
                showIntroFlag();
                break;
            case "testExplain":
                showIntroExplain();
                break;
            case "testNext":
                showIntroNext();
                break;
            case "testHeader":
                showIntroHeader();
                break;
            case "testFinish":
                showIntroFinish();
                break;
        }
    }
}
