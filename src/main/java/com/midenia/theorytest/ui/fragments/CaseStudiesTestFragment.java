/*
 * Runs a case-study test as a swipeable pager of questions. It reads the test from the fragment
 * arguments and builds a controller for it, but builds the pager only after the questions finish
 * loading. The pager adapter calls back into this fragment for counts, questions, results and page
 * fragments, and each of those calls is forwarded to the controller. When a page settles,
 * setCurrentQuestion pushes the pager position into the controller and refreshes the header,
 * answer button, navigation state and flag label. Answering, flagging and moving through questions
 * all go through the controller. The load-complete signal, the header text and the finish signal
 * go to the hosting activity, which must implement EventsListener.
 */
package com.midenia.theorytest.ui.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.midenia.theorytest.R;
import com.midenia.theorytest.TestController;
import com.midenia.theorytest.casestudies.CaseStudiesController;
import com.midenia.theorytest.casestudies.CaseStudiesTest;
import com.midenia.theorytest.casestudies.CaseStudy;
import com.midenia.theorytest.casestudies.CaseStudyQuestion;
import com.midenia.theorytest.model.Question;
import com.midenia.theorytest.model.QuestionResult;
import com.midenia.theorytest.questions.QuestionsLoader;
import com.midenia.theorytest.ui.FixedSpeedScroller;
import com.midenia.theorytest.ui.adapters.QuestionPageAdapter;
import com.midenia.theorytest.utils.Utils;

import java.util.Set;

public class CaseStudiesTestFragment extends Fragment implements QuestionPageFragment.QuestionFragmentDataSet,
    QuestionsLoader.Listener {
  private QuestionPageAdapter mPagerAdapter;
  private CaseStudiesController controller;
  private LinearLayout prevButton;
  private LinearLayout nextButton;
  private ImageView prevButtonIcon;
  private ImageView nextButtonIcon;
  private Button answerButton;
  private Button flagButton;
  private ViewPager mPager;
  private CaseStudiesTest test;

  /**
   * Keeps the controller's scrolling flag matched to the pager: dragging sets it, and idle or
   * settling clears it. The prev and next handlers read this flag, so taps made while a page is
   * animating are ignored.
   */
  ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
      if (state == ViewPager.SCROLL_STATE_DRAGGING) {
        controller.setQuestionScrolling(true);
      }
      if (state == ViewPager.SCROLL_STATE_IDLE || state == ViewPager.SCROLL_STATE_SETTLING) {
        controller.setQuestionScrolling(false);
        // Resyncs only when the pager landed on a page other than the controller's current one. A
        // drag released back onto the same page causes no refresh.
        if (mPager.getCurrentItem() != controller.getCurrentQuestionIndex()) {
          setCurrentQuestion();
        }
      }
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.case_studies_test_fragment, container, false);

    // The arguments must hold a parcelable under the key caseStudyTest before the view is created,
    // because getArguments is dereferenced directly.
    test = getArguments().getParcelable("caseStudyTest");
    controller = CaseStudiesController.create(getActivity(), test);

    prevButton = rootView.findViewById(com.midenia.carlite.R.id.prev_button);
    prevButton.setOnClickListener(v -> onBtnPrevClick());
    nextButton = rootView.findViewById(com.midenia.carlite.R.id.next_button);
    nextButton.setOnClickListener(v -> onBtnNextClick());
    nextButtonIcon = rootView.findViewById(com.midenia.carlite.R.id.next_button_icon);
    prevButtonIcon = rootView.findViewById(com.midenia.carlite.R.id.prev_button_icon);

    answerButton = rootView.findViewById(R.id.answer_button);
    answerButton.setOnClickListener(v -> onAnswerClick());
    flagButton = rootView.findViewById(R.id.flagged_button);
    flagButton.setOnClickListener(v -> onFlagClick());

    mPager = rootView.findViewById(R.id.pager);
    FixedSpeedScroller.applyToViewPager(mPager);
    // The pager is not set up here. Setup waits for onLoaded, so the adapter never asks the
    // controller for questions before they exist.
    QuestionsLoader.registerListener(getActivity(), this);
    return rootView;
  }

  @Override
  public void onLoaded() {
    // The controller is initialised before initPager because the adapter's getCount and
    // getQuestion calls reach the controller as soon as the adapter is set. The activity is told
    // last.
    controller.init(getActivity());
    initPager();
    getListener().onLoaded();
  }

  private void initPager() {
    mPagerAdapter = new QuestionPageAdapter(getChildFragmentManager(), this);
    mPager.setAdapter(mPagerAdapter);
    mPager.addOnPageChangeListener(onPageChangeListener);
    // Restores the controller's saved index, for example question 3 on resume. setCurrentQuestion
    // then reads the pager item back and hands it to the controller, so both agree.
    mPager.setCurrentItem(controller.getCurrentQuestionIndex());
    setCurrentQuestion();
  }

  private void setCurrentQuestion() {
    int pagerCurrentQuestion = mPager.getCurrentItem();

    controller.setCurrentQuestion(pagerCurrentQuestion);
    mPagerAdapter.notifyDataSetChanged();
    setHeader();
    updateCheckButton();
    updateNavigationButtonsState();
    setFlaggedView();
    // Clears the shown result on the page found at the controller's scrolling position. The
    // adapter returns null when that page fragment is not currently registered, so the null check
    // skips the clear.
    QuestionTestPageFragment fragment = (QuestionTestPageFragment)mPagerAdapter.getRegisteredFragment(controller.getPositionOfScrollingQuestion());
    if (fragment != null) {
      fragment.clearResult();
    }
  }

  private void onBtnPrevClick() {
    // Ignored on the first page or while a scroll is in progress. The flag is set before the
    // smooth scroll starts, so repeated taps are dropped until the listener clears it on settling.
    if (mPager.getCurrentItem() > 0 && !controller.isQuestionScrolling()) {
      controller.setQuestionScrolling(true);
      mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
    }
  }

  private void onBtnNextClick() {
    // On the last question, next never moves the pager; it opens the finish dialog instead.
    if (controller.isLastQuestion()) {
      lastQuestionWasAnswered();
    } else {
      if (mPager.getCurrentItem() < mPagerAdapter.getCount() -1 && !controller.isQuestionScrolling()) {
        controller.setQuestionScrolling(true);
        mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
      }
    }
  }

  private void onAnswerClick() {
    // The first press checks the question and shows its result. Once the question is checked, the
    // button reads Explain, and a press shows the hint with an empty title, so no title is set.
    if (!controller.isQuestionChecked()) {
      controller.checkQuestion();
      showQuestionResult();

    } else {
      showMessage(controller.getCurrentQuestion().getHint(), "");
    }
  }

  private void showQuestionResult() {
    // This assumes the current page fragment is registered. The cast matches createPageFragment,
    // which always builds a QuestionTestPageFragment.
    QuestionTestPageFragment page = (QuestionTestPageFragment)mPagerAdapter.getRegisteredFragment(mPager.getCurrentItem());
    page.setResult();

    mPagerAdapter.notifyDataSetChanged();
    updateCheckButton();
    updateNavigationButtonsState();
  }

  private void onFlagClick() {
    controller.changeFlagged();
    setFlaggedView();
  }

  private void setHeader() {
    CaseStudyQuestion currentCaseStudyQuestion = controller.getCurrentCaseStudyQuestion();
    // Ids are zero-based, so case study id 0 with question id 2 gives a header with numbers 1 and
    // 3.
    int caseStudyNumber = currentCaseStudyQuestion.getCaseStudyId()+1;
    int questionNumber = currentCaseStudyQuestion.getId()+1;
    String header = getString(R.string.Case_study_question_header, caseStudyNumber, questionNumber);
    getListener().setHeader(header);

  }

  private void updateNavigationButtonsState() {
    prevButton.setEnabled(!controller.isFirstQuestion());
    // The icon is fully opaque (255) when the button is enabled and dimmed (100) on the first
    // question. Only prev is disabled, since next on the last question leads to the finish dialog.
    prevButtonIcon.setAlpha(!controller.isFirstQuestion() ? 255 : 100);
  }

  private void updateCheckButton() {
    if (controller.isQuestionChecked()) {
      answerButton.setText(R.string.Explain);
    } else {
      answerButton.setText(R.string.Answer);
    }
  }

  private void setFlaggedView() {
    if (controller.isFlagged()) {
      flagButton.setText(R.string.Flagged);
      flagButton.setTextColor(Utils.getColor(getContext(), R.attr.app_accent_text_color));
    }
    else {
      flagButton.setText(R.string.Flag);
      flagButton.setTextColor(Utils.getColor(getContext(), R.attr.app_text_color));
    }
  }

  private void lastQuestionWasAnswered() {
    finishTestDialog(getString(R.string.LastQuestionAnsweredMessage));
  }

  private void showMessage(String message, String title) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    builder
        .setMessage(message)
        .setCancelable(true)
        .setPositiveButton(getString(R.string.OK), (dialog, id) -> {
        });

    // An empty title leaves the dialog untitled, as when the hint is shown.
    if (title.length() != 0) {
      builder.setTitle(title);
    }

    AlertDialog alertDialog = builder.create();

    alertDialog.show();
  }

  /**
   * The positive button finishes the test. The negative button and cancelling only dismiss the
   * dialog, so the user stays on the current question.
   */
  private void finishTestDialog(String message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

    builder
        .setMessage(message)
        .setTitle(getString(R.string.FinishTest))
        .setCancelable(true)
        .setPositiveButton(getString(R.string.FinishTest), (dialog, id) -> finishTest())
        .setNegativeButton(getString(R.string.ContinueTest), (dialog, which) -> {
        });

    AlertDialog alertDialog = builder.create();

    alertDialog.show();
  }

  private EventsListener getListener() {
    // The hosting activity must implement EventsListener; otherwise this cast throws
    // ClassCastException.
    return (EventsListener)getActivity();
  }

  /**
   * The controller finishes the test first, and only then is the activity notified.
   */
  public void finishTest() {
    controller.finishTest();
    getListener().finishTest();
  }

  @Override
  public CaseStudy getCaseStudy(int index) {
    return controller.getCaseStudy(index);
  }

  @Override
  public Question getQuestion(int index) {
    return controller.getQuestion(index);
  }

  @Override
  public QuestionResult getQuestionResult(int index) { return controller.getQuestionResult(index); }

  @Override
  public int getPreviouslyStatistics(int position) {
    return controller.getQuestionStatistics(position);
  }

  @Override
  public void clickAnswer(int index) {
    // The controller decides what the click triggers and returns it as a set of actions.
    // SHOW_RESULT renders the result the same way the answer button does. SHOW_MESSAGE asks the
    // user to deselect, with a title that depends on the count: 1 correct answer uses
    // Choose_1_answer, while 3 uses Choose_N_answers filled with 3.
    Set<TestController.Action> actions = controller.clickAnswer(index);
    updateCheckButton();
    mPagerAdapter.notifyDataSetChanged();
    if (actions.contains(TestController.Action.SHOW_RESULT)) {
      showQuestionResult();
    }
    if (actions.contains(TestController.Action.SHOW_MESSAGE)) {
      int numberOfCorrectAnswers = controller.getCurrentQuestion().getNumberOfCorrectAnswers();
      String howMuchAnswers = numberOfCorrectAnswers == 1 ?
          getString(R.string.Choose_1_answer) :
          getString(R.string.Choose_N_answers, numberOfCorrectAnswers);

      showMessage(
          getString(R.string.YouNeedToDeselect),
          howMuchAnswers);

    }
  }

  @Override
  public void onQuestionImageClick(int resId) {

  }

  @Override
  public void closeQuestionImageFragment() {

  }

  @Override
  public int getQuestionPosition(Question question) {
    return controller.getQuestionPosition(question);
  }

  @Override
  public int getCount() {
    return controller.getNumberOfQuestions();
  }

  @Override
  public QuestionPageFragment createPageFragment(int position) {
    // Every page is a test page marked as nested and as a case study. Its position is passed as
    // "page" so it can ask this data set for its own question.
    QuestionPageFragment fragment = new QuestionTestPageFragment();

    Bundle args = new Bundle();
    args.putInt("page", position);
    args.putBoolean("isNestedFragment", true);
    args.putBoolean("isCaseStudy", true);
    fragment.setArguments(args);
    return fragment;
  }

  public interface EventsListener {
    void onLoaded();
    void finishTest();
    void setHeader(String header);
  }
}
