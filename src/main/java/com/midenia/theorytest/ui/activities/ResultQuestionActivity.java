/*
 * Shows the questions of a finished test for review, one per pager page, and hands the test back
 * to the caller when the screen closes. onCreate restores the Test, and for case-study tests the
 * CaseStudiesTest, from saved state or intent extras. It builds the controllers, shows a loading
 * layout and registers with QuestionsLoader. onLoaded then swaps in the real layout, wires the
 * buttons and builds the pager. The page-change listener keeps TestController's current index in
 * step with the pager and refreshes the header, flag button and navigation buttons, while the
 * data-set methods feed pages by delegating to TestController.
 */
package com.midenia.theorytest.ui.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.midenia.refactoring.presentation.BaseActivity;
import com.midenia.theorytest.R;
import com.midenia.theorytest.TestController;
import com.midenia.theorytest.casestudies.CaseStudiesController;
import com.midenia.theorytest.casestudies.CaseStudiesTest;
import com.midenia.theorytest.casestudies.CaseStudy;
import com.midenia.theorytest.model.Question;
import com.midenia.theorytest.model.QuestionResult;
import com.midenia.theorytest.model.Test;
import com.midenia.theorytest.model.TestType;
import com.midenia.theorytest.questions.QuestionsLoader;
import com.midenia.theorytest.ui.FixedSpeedScroller;
import com.midenia.theorytest.ui.adapters.QuestionPageAdapter;
import com.midenia.theorytest.ui.dialogs.HelpDialogFragment;
import com.midenia.theorytest.ui.fragments.QuestionPageFragment;
import com.midenia.theorytest.ui.fragments.QuestionResultPageFragment;
import com.midenia.theorytest.utils.Utils;

public class ResultQuestionActivity extends BaseActivity implements QuestionPageFragment.QuestionFragmentDataSet,
        QuestionsLoader.Listener {
    /**
     * RESULT_CODE is the code finishWithResult passes to setResult along with the test.
     */
    public static int REQUEST_CODE = 1000;
    public static int RESULT_CODE = 1001;
    private TestController mTestController;
    /**
     * Set only when the test type is CaseStudy; every use checks it for null.
     */
    private CaseStudiesController caseStudiesController;
    private ViewPager mPager;
    private QuestionPageAdapter mPagerAdapter;
    private LinearLayout prevButton;
    private ImageView prevButtonIcon;
    private LinearLayout nextButton;
    private ImageView nextButtonIcon;
    private Button flagBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Until QuestionsLoader calls onLoaded, only this layout is shown and no view field is
        // bound, so the click and page handlers all depend on onLoaded having run.
        setContentView(R.layout.loading);
        Test test;
        CaseStudiesTest caseStudyTest;
        // Saved state takes priority over the intent, so flag changes made here survive
        // recreation; onSaveInstanceState writes the same keys. The extras must carry "test",
        // while "caseStudyTest" is only read for CaseStudy tests.
        if (savedInstanceState != null) {
            test = savedInstanceState.getParcelable("test");
            caseStudyTest = savedInstanceState.getParcelable("caseStudyTest");
        } else {
            Bundle extras = getIntent().getExtras();
            test = extras.getParcelable("test");
            caseStudyTest = extras.getParcelable("caseStudyTest");
        }
        mTestController = new TestController(this, test);
        if (test.getType() == TestType.CaseStudy) {
            caseStudiesController = CaseStudiesController.create(this, caseStudyTest);
        }
        // The loader reports back through onLoaded, which builds the real screen.
        QuestionsLoader.registerListener(getApplicationContext(), this);
    }

    @Override
    public void onLoaded() {
        setContentView(R.layout.activity_test);
        // init runs after activity_test is set, because it works on this activity's views.
        if (caseStudiesController != null) {
            caseStudiesController.init(this);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        Button btnFinish = toolbar.findViewById(R.id.finish_button);
        btnFinish.setText(R.string.Back);
        setSupportActionBar(toolbar);


        // These ids come from com.midenia.carlite.R rather than this app's R class.
        prevButton = findViewById(com.midenia.carlite.R.id.prev_button);
        prevButtonIcon = findViewById(com.midenia.carlite.R.id.prev_button_icon);
        nextButton = findViewById(com.midenia.carlite.R.id.next_button);
        nextButtonIcon = findViewById(com.midenia.carlite.R.id.next_button_icon);
        prevButton.setOnClickListener(view -> onBtnPrevClick());
        nextButton.setOnClickListener(view -> onBtnNextClick());
        btnFinish.setOnClickListener(view -> onBtnFinish());

        flagBtn = findViewById(R.id.flagged_button);
        flagBtn.setOnClickListener(view -> onFlagClick());
        findViewById(R.id.help_button).setOnClickListener(view -> onHelpClick());
        Button answerBtn = findViewById(R.id.answer_button);
        // On this screen the answer button is relabelled Explain and shows the current question's
        // hint instead of submitting anything.
        answerBtn.setText(R.string.Explain);
        answerBtn.setOnClickListener(view -> onAnswerClick());
        mPager = findViewById(R.id.pager);
        FixedSpeedScroller.applyToViewPager(mPager);
        initPager();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // caseStudyTest is saved only when the controller exists, which matches the CaseStudy-only
        // read in onCreate.
        outState.putParcelable("test", mTestController.getTest());
        if (caseStudiesController != null) {
            outState.putParcelable("caseStudyTest", caseStudiesController.getTest());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets the controller's current index first, because setHeader and setFlaggedView read the
     * current question from it. Search tests keep their header unchanged.
     */
    ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            mTestController.setCurrentQuestion(position);
            if (mTestController.getTest().getType() != TestType.Search)
                setHeader();
            setFlaggedView();
            updateNavigationButtonsState();
        }
    };

    private void initPager() {
        mPagerAdapter = new QuestionPageAdapter(getSupportFragmentManager(), this);
        mPager.setAdapter(mPagerAdapter);
        mPager.addOnPageChangeListener(onPageChangeListener);
        // ViewPager fires onPageSelected only when the item changes, so for a stored index of 0
        // the listener would never run. Calling it directly sets the header, flag and buttons for
        // the starting page.
        onPageChangeListener.onPageSelected(mTestController.getCurrentQuestionIndex());
        mPager.setCurrentItem(mTestController.getCurrentQuestionIndex());
    }

    @Override
    public void onBackPressed() {
        // Back and Finish both close through finishWithResult, so the caller always gets the test,
        // flags included, with RESULT_CODE.
        finishWithResult();
    }

    public void onBtnFinish() {
        finishWithResult();
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("test", mTestController.getTest());
        setResult(RESULT_CODE, data);
        finish();
    }

    public void onBtnPrevClick() {
        // Guards the lower bound; the smooth scroll then triggers the listener, which updates the
        // rest of the screen.
        if (mPager.getCurrentItem() > 0) {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
        }
    }

    public void onBtnNextClick() {
        // For example, with 40 pages and the pager on 39 the click does nothing.
        if (mPager.getCurrentItem() < mPagerAdapter.getCount() - 1) {
            mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
        }
    }

    private void onHelpClick() {
        // Practice and Mock pass lite, full and title arrays to HelpDialogFragment.show. CaseStudy
        // builds its dialog by hand, and any other type shows no help.
        if (mTestController.getTest().getType() == TestType.Practice) {
            HelpDialogFragment.show(
                    this,
                    getSupportFragmentManager(),
                    getResources().getStringArray(R.array.PracticeHelpLite),
                    getResources().getStringArray(R.array.PracticeHelp),
                    getResources().getStringArray(R.array.PracticeHelpTitles));
        } else if (mTestController.getTest().getType() == TestType.Mock) {
            HelpDialogFragment.show(
                    this,
                    getSupportFragmentManager(),
                    getResources().getStringArray(R.array.MockHelpLite),
                    getResources().getStringArray(R.array.MockHelp),
                    getResources().getStringArray(R.array.MockHelpTitles));

        } else if (mTestController.getTest().getType() == TestType.CaseStudy) {
            // Any fragment already tagged "dialog" is removed in the same transaction, so repeated
            // taps leave only one help dialog.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            HelpDialogFragment.newInstance(
                    getResources().getStringArray(R.array.CaseStudyHelp),
                    getResources().getStringArray(R.array.CaseStudyHelpTitles)
            ).show(ft, "dialog");
        }
    }

    private void onFlagClick() {
        // Flags cannot be toggled while the controller is in flagged review.
        if (mTestController.isFlaggedReview()) {
            return;
        }
        mTestController.changeFlagged();
        setFlaggedView();
    }

    private void onAnswerClick() {
        // The empty title makes showMessage skip setTitle.
        showMessage(mTestController.getCurrentQuestion().getHint(), "");
    }

    private void setFlaggedView() {
        // A flagged question shows "Flagged" in the accent text colour, and an unflagged one shows
        // "Flag" in the normal text colour.
        if (mTestController.isFlagged()) {
            flagBtn.setText(R.string.Flagged);
            flagBtn.setTextColor(Utils.getColor(this, R.attr.app_accent_text_color));
        } else {
            flagBtn.setText(R.string.Flag);
            flagBtn.setTextColor(Utils.getColor(this, R.attr.app_text_color));
        }
    }

    private void setHeader() {
        // The index is zero-based, so index 0 becomes question 1.
        String questionTitle = getString(R.string.QUESTION_N, mTestController.getCurrentQuestionIndex() + 1);
        QuestionResult questionResult = mTestController.getQuestionResult();
        int result = questionResult.getResult();
        String text;
        // result: 0 = not answered, 1 = correct
        if (result == 0) {
            text = questionTitle +
                    "\n" +
                    getString(R.string.NotAnswered);
        } else if (questionResult.isHintUsed()) {
            text = questionTitle +
                    "\n" +
                    getString(R.string.Wrong)
                    + " (" + getString(R.string.HintUsed) + ")";
        } else if (result == 1) {
            text = questionTitle +
                    "\n" +
                    getString(R.string.CORRECT);
        } else {
            text = questionTitle +
                    "\n" +
                    getString(R.string.Wrong);
        }
        ((TextView) findViewById(com.midenia.carlite.R.id.header_text)).setText(text.toUpperCase());
    }

    private void updateNavigationButtonsState() {
        prevButton.setEnabled(!mTestController.isFirstQuestion());
        // Alpha 100 of 255 dims the icon at either end. With a single question, both buttons are
        // disabled.
        prevButtonIcon.setAlpha(!mTestController.isFirstQuestion() ? 255 : 100);
        nextButton.setEnabled(!mTestController.isLastQuestion());
        nextButtonIcon.setAlpha(mTestController.isLastQuestion() ? 100 : 255);
    }

    private void showMessage(String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.OK), (dialogInterface, id) -> { });
        // title must not be null; an empty title leaves the dialog untitled.
        if (title.length() != 0) {
            builder.setTitle(title);
        }
        AlertDialog alert = builder.create();
        alert.show();
    }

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
    public int getQuestionPosition(Question question) {
        return mTestController.getQuestionPosition(question);
    }

    @Override
    public int getCount() {
        return mTestController.getNumberOfQuestions();
    }

    @Override
    public QuestionPageFragment createPageFragment(int question) {
        // Each page is a QuestionResultPageFragment that gets its page index and whether the test
        // is a case study as arguments.
        QuestionPageFragment fragment = new QuestionResultPageFragment();
        Bundle args = new Bundle();
        args.putInt("page", question);
        args.putBoolean("isCaseStudy", mTestController.getTest().getType() == TestType.CaseStudy);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onQuestionImageClick(int resId) {
    }

    @Override
    public CaseStudy getCaseStudy(int position) {
        // Returns null for tests that are not case studies, since no controller exists then.
        if (caseStudiesController != null) {
            return caseStudiesController.getCaseStudy(position);
        }
        return null;
    }

    @Override
    public void closeQuestionImageFragment(){

    }

    @Override
    public void clickAnswer(int ans) {
        // Answers cannot be chosen on the result screen
    }

}
