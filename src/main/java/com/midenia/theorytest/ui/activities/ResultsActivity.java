/*
 * Shows the results screen for a finished test, with a summary header above a filterable list of
 * per-question results. onCreate restores the Test from saved state or the launching intent, wraps
 * it in a TestController, shows a loading layout and registers for QuestionsLoader; the real
 * layout is only built in onLoaded. onLoaded chooses the result type, builds the header and list,
 * wires the filter buttons and starts the intro sequence driven by IntroInteractor. Tapping a row
 * opens ResultQuestionActivity, and the test it returns replaces the controller. The
 * QuestionFragmentDataSet methods hand data from the controller to the question page fragments.
 */
package com.midenia.theorytest.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.midenia.dutch.DutchMock;
import com.midenia.dutch.DutchMockResult;
import com.midenia.refactoring.data.config.AppType;
import com.midenia.refactoring.data.config.Config;
import com.midenia.refactoring.data.config.ConfigImpl;
import com.midenia.refactoring.interactor.intro.IntroInteractor;
import com.midenia.refactoring.presentation.BaseActivity;
import com.midenia.refactoring.presentation.main.view.intro.IntroView;
import com.midenia.theorytest.R;
import com.midenia.theorytest.TestController;
import com.midenia.theorytest.casestudies.CaseStudy;
import com.midenia.theorytest.mock.MockTestResult;
import com.midenia.theorytest.model.Question;
import com.midenia.theorytest.model.QuestionResult;
import com.midenia.theorytest.model.QuestionsListMode;
import com.midenia.theorytest.model.Test;
import com.midenia.theorytest.model.TestResult;
import com.midenia.theorytest.model.TestType;
import com.midenia.theorytest.questions.QuestionsLoader;
import com.midenia.theorytest.ui.adapters.ResultListAdapter;
import com.midenia.theorytest.ui.fragments.QuestionPageFragment;
import com.midenia.theorytest.ui.fragments.QuestionResultPageFragment;
import com.midenia.theorytest.ui.views.DutchMockResultView;
import com.midenia.theorytest.ui.views.TestResultView;
import com.midenia.theorytest.utils.Utils;

import java.util.HashMap;

public class ResultsActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		QuestionPageFragment.QuestionFragmentDataSet, QuestionsLoader.Listener {
	/**
	 * Tracks which intro step is current; each closed intro asks it for the next step.
	 */
	private IntroInteractor introInteractor;

	private Button btnAll;
	private Button btnCorrect;
	private Button btnWrong;
	private Button btnFlagged;
	private Button exitButton;

	/**
	 * Holds the test and its list mode; it is rebuilt whenever ResultQuestionActivity returns a
	 * test.
	 */
	private TestController mTestController;
	private ResultListAdapter mQuestionsAdapter;
	private TestResult mTestResult;
	private ListView questionsList;

	/**
	 * Set to true only in the per-topic mock branch of onLoaded, and gates the failed-topics text
	 * in the header.
	 */
	private boolean showFailedTopics;

	/**
	 * Header view inflated in setQuestionsList; it also anchors the overall-result intro.
	 */
	private View resultViewContainer;
	/**
	 * Pass threshold read from config in onLoaded and passed both to the result object and to the
	 * diagram.
	 */
	private int needCorrectPercent;
	private View buttonsContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		Test test;
		// After recreation the test comes from the saved bundle; on first launch it comes from the
		// intent extras, whose class loader is set so the Test parcel can be read.
		if (savedInstanceState != null) {
			test = savedInstanceState.getParcelable("test");
		} else {
			Bundle extras = getIntent().getExtras();
			extras.setClassLoader(Test.class.getClassLoader());
			test = extras.getParcelable("test");
		}
		mTestController = new TestController(this, test);
		introInteractor = getAppModule().getIntroInteractor();
		// The result layout is only inflated in onLoaded, so onResume and onActivityResult check
		// whether mQuestionsAdapter exists before touching the list.
		QuestionsLoader.registerListener(getApplicationContext(), this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saving the controller's test lets a recreated activity rebuild the controller with the
		// same test, including its list mode.
		outState.putParcelable("test", mTestController.getTest());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the current list mode; setMode only refreshes the adapter and buttons when the
		// controller reports a change.
		if (mQuestionsAdapter != null) {
			setMode(mTestController.getQuestionsListMode());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The question screen returns the test, so a fresh controller wraps it and the adapter is
		// handed the new question results.
		mTestController = new TestController(this, data.getParcelableExtra("test"));
		if (mQuestionsAdapter != null) {
			mQuestionsAdapter.setQuestionResults(mTestController.getQuestionResults());
			setMode(mTestController.getQuestionsListMode());
		}
	}

	@Override
	public void onLoaded() {
		setContentView(R.layout.result_page_phone);
		Config config = ConfigImpl.INSTANCE;

		needCorrectPercent = config.getPercentForCorrectMock();

		// A plain result is built first and then replaced by the branches below. A Mock test in a
		// Cbr app gets a DutchMockResult; a Mock with a per-topic minimum and no locked topics
		// gets a MockTestResult and turns on showFailedTopics; anything else stays a plain
		// TestResult.
		mTestResult = new TestResult(mTestController.getTest(), needCorrectPercent);

		if (mTestController.getTest().getType() == TestType.Mock
				&& config.getAppType() == AppType.Cbr) {
			mTestResult = new DutchMockResult(mTestController.getTest());
		} else if (mTestController.getTest().getType() == TestType.Mock
				&& config.getHasMinScorePerTopicInMock()
				&& !getAppModule().getAccessService().hasLockedTopics()) {
			showFailedTopics = true;

			mTestResult = new MockTestResult(config.getMinScorePerTopic(),
					mTestController.getTest(), needCorrectPercent);
		} else {
			mTestResult = new TestResult(mTestController.getTest(), needCorrectPercent);
		}

		Toolbar toolbar = findViewById(R.id.toolbar);
		exitButton = toolbar.findViewById(R.id.exit_button);
		exitButton.setOnClickListener((v) -> onBtnExit());
		setSupportActionBar(toolbar);
		questionsList = findViewById(R.id.ResultListView);
		buttonsContainer = findViewById(R.id.buttons_container);
		btnAll = findViewById(com.midenia.carlite.R.id.btn_all);
		btnCorrect = findViewById(com.midenia.carlite.R.id.btn_correct);
		btnWrong = findViewById(com.midenia.carlite.R.id.btn_wrong);
		btnFlagged = findViewById(com.midenia.carlite.R.id.btn_flagged);

		btnAll.setOnClickListener((v) -> onBtnAll());
		btnCorrect.setOnClickListener((v) -> onBtnCorrect());
		btnWrong.setOnClickListener((v) -> onBtnWrong());
		btnFlagged.setOnClickListener((v) -> onBtnFlagged());
		// The list, header and buttons must all exist before showIntro, because the intro views
		// are anchored to resultViewContainer, buttonsContainer, questionsList and exitButton.
		setQuestionsList();
		setBtnMode();

		showIntro();
	}

	private void showIntroOverall() {
		// The overall-result intro text is filled in with the configured pass percent.
		String overallText = getString(R.string.Intro_Test_Result_Overall, getAppModule().getConfig().getPercentForCorrectMock());
		IntroView.Companion.showIntroView(this, resultViewContainer, overallText, false, () -> {
			onIntroClosed();
			return null;
		});
	}

	private void showIntroButtons() {
		IntroView.Companion.showIntroView(this, buttonsContainer, R.string.Intro_Test_Result_Buttons, false, () -> {
			onIntroClosed();
			return null;
		});
	}

	private void showIntroAnswer() {
		// Child 0 is the header when the list sits at the top, so child 1 is the first question
		// row.
		IntroView.Companion.showIntroView(this, questionsList.getChildAt(1), R.string.Intro_Test_Result_Answer, false, () -> {
			onIntroClosed();
			return null;
		});
	}

	private void showIntroExit() {
		// Closing this intro moves to the next intro step and also finishes the activity.
		IntroView.Companion.showIntroView(this, exitButton, R.string.Intro_Test_Result_Exit, true, () -> {
			onIntroClosed();
			onBtnExit();
			return null;
		});
	}

	private void setQuestionsList() {
		// Builds the adapter and the header view; the header shows either the three-part Dutch
		// diagram or the single-percent diagram and hides the other one.
		mQuestionsAdapter = new ResultListAdapter(this, mTestController.getQuestionResults());

		final boolean isMock = mTestController.getTest().getType() == TestType.Mock;

		LayoutInflater inflater = LayoutInflater.from(this);
		resultViewContainer = inflater.inflate(R.layout.results_view, null);
		TestResultView resultDiagram = resultViewContainer.findViewById(R.id.result_diagram);
		DutchMockResultView dutchMockResultDiagram = resultViewContainer.findViewById(R.id.dutch_mock_result_diagram);
		TextView resultText = resultViewContainer.findViewById(com.midenia.carlite.R.id.result);
		TextView resultPercent = resultViewContainer.findViewById(R.id.result_percent);
		TextView resultNumber = resultViewContainer.findViewById(R.id.result_number);
		TextView failedTopics = resultViewContainer.findViewById(R.id.failed_topics);

		if (mTestResult instanceof DutchMockResult) {
			DutchMockResult result = (DutchMockResult) mTestResult;
			// Each part's pass threshold comes from the DutchMock constants, alongside the part's
			// own percent and passed flag.
			final int partOnePercent = DutchMock.correctPercentPart1;
			final int partTwoPercent = DutchMock.correctPercentPart2;
			final int partThreePercent = DutchMock.correctPercentPart3;
			dutchMockResultDiagram.setResult(result.getPartOnePercent(), partOnePercent, result.getPartOnePassed(),
					result.getPartTwoPercent(), partTwoPercent, result.getPartTwoPassed(),
					result.getPartThreePercent(), partThreePercent, result.getPartThreePassed());

			dutchMockResultDiagram.setVisibility(View.VISIBLE);
			resultDiagram.setVisibility(View.GONE);
		} else {
			resultDiagram.setResult(mTestResult.getPercentOfCorrectAnswers(), needCorrectPercent, isMock);

			dutchMockResultDiagram.setVisibility(View.GONE);
			resultDiagram.setVisibility(View.VISIBLE);
			// For a failed per-topic mock, each topic whose result is false adds a line with its
			// 1-based number and percent. For example, topic results {true, false, false} give
			// lines for topics 2 and 3, joined by one newline.
			if (showFailedTopics && !mTestResult.isPassed() && mTestResult instanceof MockTestResult) {
				failedTopics.setVisibility(View.VISIBLE);
				MockTestResult mockTestResult = (MockTestResult) mTestResult;
				StringBuilder failedTopicsList = new StringBuilder();
				boolean shouldEndl = false;
				for (int i = 0; i < mockTestResult.getTopicResults().length; ++i) {
					if (!mockTestResult.getTopicResults()[i]) {
						// A newline is added only before the second and later entries, so the text
						// has no leading or trailing blank line.
						if (shouldEndl) {
							failedTopicsList.append("\n");
						}
						failedTopicsList.append(getString(R.string.Failed_topic_result, i + 1, mockTestResult.getTopicPercents()[i]));
						shouldEndl = true;
					}
				}
				failedTopics.setText(failedTopicsList.toString());
			}
		}

		// The Passed or Failed label appears only for mock tests and is hidden otherwise.
		if (isMock) {
			if (mTestResult.isPassed())
				resultText.setText(getString(R.string.Passed));
			else
				resultText.setText(getString(R.string.Failed));
		} else {
			resultText.setVisibility(View.GONE);
		}

		if (mTestResult instanceof DutchMockResult) {
			DutchMockResult result = (DutchMockResult) mTestResult;
			final int partOnePercent = DutchMock.correctPercentPart1;
			final int partTwoPercent = DutchMock.correctPercentPart2;
			final int partThreePercent = DutchMock.correctPercentPart3;
			// The Dutch text lists each part's percent next to its threshold, and all-caps is
			// turned off for it; other results show a single percent-correct line.
			resultPercent.setText(getString(R.string.Dutch_mock_result_text,
					result.getPartOnePercent(), partOnePercent,
					result.getPartTwoPercent(), partTwoPercent,
					result.getPartThreePercent(), partThreePercent));
			resultPercent.setAllCaps(false);
		} else {
			resultPercent.setText(getString(R.string.N_correct, mTestResult.getPercentOfCorrectAnswers()));
		}
		resultNumber.setText(getString(R.string.questions_answered_N, mTestResult.getTotalNumberOfQuestions()));

		// Adds the header at list position 0 and an empty footer sized to test_bottom_bar_height,
		// both before setAdapter.
		questionsList.addHeaderView(resultViewContainer);
		View v = inflater.inflate(R.layout.empty_footer, questionsList, false);
		ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
		layoutParams.height = getResources().getDimensionPixelSize(R.dimen.test_bottom_bar_height);
		v.setLayoutParams(layoutParams);
		questionsList.addFooterView(v);
		questionsList.setAdapter(mQuestionsAdapter);
		questionsList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The list has a header view at position 0
		position--;

		// After the shift, a header tap gives -1 and a footer tap gives the question count, and
		// both are rejected. For example, with 20 questions a footer tap at 21 becomes 20 and
		// fails 20 > 20.
		if ((mTestController.getNumberOfQuestions() > position) && position >= 0) {
			mTestController.setCurrentQuestion(position);
			Intent questionIntent = new Intent(this, ResultQuestionActivity.class);
			// The whole test is sent with the current question set on it, and onActivityResult
			// reads it back from the result intent.
			questionIntent.putExtra("test", mTestController.getTest());
			startActivityForResult(questionIntent, ResultQuestionActivity.REQUEST_CODE);
		}
	}

	@Override
	public void onBackPressed() {
		// While back is locked the press is ignored; otherwise the screen just finishes.
		if (isBackPressedLocked()) {
			return;
		}
		finish();
	}

	public void onBtnExit() {
		finish();
	}

	public void onBtnAll() {
		setMode(QuestionsListMode.All);
	}

	public void onBtnCorrect() {
		setMode(QuestionsListMode.Correct);
	}

	public void onBtnWrong() {
		setMode(QuestionsListMode.Wrong);
	}

	public void onBtnFlagged() {
		setMode(QuestionsListMode.Flagged);
	}

	private void setMode(QuestionsListMode mode) {
		// The controller decides whether the mode changed; only then is the adapter notified and
		// the buttons restyled.
		if (mTestController.setQuestionsListMode(mode)) {
			mQuestionsAdapter.notifyDataSetChanged();
			setBtnMode();
		}
	}

	private void setBtnMode() {
		// The mode is read from the test and not from the controller, and the matching button gets
		// the selected text color.
		QuestionsListMode questionsListMode = mTestController.getTest().getQuestionsListMode();

		btnAll.setTextColor(Utils.getColor(this, questionsListMode == QuestionsListMode.All ?
				R.attr.results_mode_button_selected_text_color :
				R.attr.results_mode_button_text_color));

		btnCorrect.setTextColor(Utils.getColor(this, questionsListMode == QuestionsListMode.Correct ?
				R.attr.results_mode_button_selected_text_color :
				R.attr.results_mode_button_text_color));

		btnWrong.setTextColor(Utils.getColor(this, questionsListMode == QuestionsListMode.Wrong ?
				R.attr.results_mode_button_selected_text_color :
				R.attr.results_mode_button_text_color));

		btnFlagged.setTextColor(Utils.getColor(this, questionsListMode == QuestionsListMode.Flagged ?
				R.attr.results_mode_button_selected_text_color :
				R.attr.results_mode_button_text_color));

		// A mode button is enabled only when its mode is a key in the controller's available
		// modes. Correct, Wrong and Flagged are also dimmed to alpha 100 of 255 when unavailable,
		// while All only changes its enabled state.
		HashMap<QuestionsListMode, Integer> availableModes = mTestController.getAvailableModes();

		btnAll.setEnabled(availableModes.containsKey(QuestionsListMode.All));

		btnCorrect.setEnabled(availableModes.containsKey(QuestionsListMode.Correct));
		Utils.setButtonAlpha(btnCorrect, availableModes.containsKey(QuestionsListMode.Correct) ? 255 : 100);

		btnWrong.setEnabled(availableModes.containsKey(QuestionsListMode.Wrong));
		Utils.setButtonAlpha(btnWrong, availableModes.containsKey(QuestionsListMode.Wrong) ? 255 : 100);

		btnFlagged.setEnabled(availableModes.containsKey(QuestionsListMode.Flagged));
		Utils.setButtonAlpha(btnFlagged, availableModes.containsKey(QuestionsListMode.Flagged) ? 255 : 100);
	}

	@Override
	public Question getQuestion(int position) {
		// These data-set methods pass the page position straight to the controller.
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
	public QuestionPageFragment createPageFragment(int position) {
		// Each results page fragment gets its index as the "page" argument.
		QuestionResultPageFragment pageFragment = new QuestionResultPageFragment();
		Bundle args = new Bundle();
		args.putInt("page", position);
		pageFragment.setArguments(args);
		return pageFragment;
	}

	@Override
	public void clickAnswer(int ans) {
	}

	@Override
	public void closeQuestionImageFragment() {
	}

	@Override
	public CaseStudy getCaseStudy(int id) {
		return null;
	}

	@Override
	public void onQuestionImageClick(int resId) {
	}

	private void showIntro() {
		// Shows whichever intro step the interactor currently holds.
		handleIntroId(introInteractor.getCurrentIntroItem().getIntroId());
	}

	private void onIntroClosed() {
		// Asks the interactor to move to the next step and shows it.
		handleIntroId(introInteractor.onIntroClosed().getIntroId());
	}

	private void handleIntroId(String introId) {
		// Step ids are mapped to 0 to 3 and then dispatched. Any other id leaves -1 and shows
		// nothing, so the intro chain stops on this screen.
		int id = -1;
		switch (introId) {
			case "testResultOverall":
				id = 0;
				break;
			case "testResultButtons":
				id = 1;
				break;
			case "testResultAnswer":
				id = 2;
				break;
			case "testResultExit":
				id = 3;
				break;
		}
		switch (id) {
			case 0:
				showIntroOverall();
				break;
			case 1:
				showIntroButtons();
				break;
			case 2:
				showIntroAnswer();
				break;
			case 3:
				showIntroExit();
				break;
		}
	}
}
