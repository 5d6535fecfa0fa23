/*
 * Builds one page of a question pager. onCreate reads the page arguments and takes the data set
 * from the parent fragment or the activity. onCreateView then inflates the page, looks up the
 * question and its result by position, and calls askQuestion. askQuestion fills the header (image,
 * text, last-attempt line, number of answers to choose) and hands the answer area to the subclass
 * through showAnswers. For typed-value questions the fragment watches its own edit field and
 * writes each change into the cached QuestionResult, and update() switches between the editable
 * field and the result view. onCreate must run before onCreateView, which relies on mDataSet,
 * mPosition and mIsCaseStudy.
 */
package com.midenia.theorytest.ui.fragments;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.midenia.theorytest.R;
import com.midenia.theorytest.casestudies.CaseStudy;
import com.midenia.theorytest.casestudies.view.ScenarioBehaviour;
import com.midenia.theorytest.model.Answer;
import com.midenia.theorytest.model.Question;
import com.midenia.theorytest.model.QuestionResult;
import com.midenia.theorytest.model.QuestionType;
import com.midenia.theorytest.questions.QuestionsSource;
import com.midenia.theorytest.utils.Utils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public abstract class QuestionPageFragment extends Fragment implements TextWatcher {

	/**
	 * Argument keys read in onCreate. Only ARG_PAGE is read without a containsKey check. The
	 * boolean flags fall back to a default when absent.
	 */
	public static final String ARG_PAGE = "page";
	public static final String SHOW_LAST_ATTEMPT = "showLastAttempt";
	public static final String IS_MOCK_TEST = "isMockTest";

	public static final String IS_NESTED_FRAGMENT = "isNestedFragment";
	public static final String IS_CASE_STUDY = "isCaseStudy";

	private int mPosition;
	private QuestionFragmentDataSet mDataSet;
	private Question mQuestion;

	private QuestionResult questionResult;
	private boolean mShowLastAttempt;
	protected boolean isMockTest;
	private boolean mIsCaseStudy;

	private ListView mList;

	private GridViewWithHeaderAndFooter gridView;
	/**
	 * Share of the screen height given to the question image. For example, a 1920 px display gives
	 * (int)(1920 * 0.33) = 633 px.
	 */
	public static final float QUESTION_IMAGE_FACTOR = 0.33f;
	protected boolean isImageInAnswer;

	protected View mViewQuestion;
	protected SimpleDraweeView mImgQuestion;
	protected TextView mTxtQuestion;
	protected TextView mTxtPreviouslyResult;
	protected TextView mTxtChooseAnswers;
	/**
	 * Screen height in pixels, captured in onCreateView before askQuestion uses it to size the
	 * image.
	 */
	private int displayHeight;

	protected QuestionsSource source;

	/**
	 * Assigned by subclasses that attach a list or grid. update() notifies it only when it is
	 * non-null, so a page that never sets it skips the refresh.
	 */
	protected BaseAdapter adapter;

	protected NestedScrollView openQuestion;

	protected ViewGroup openQuestionContainer;
	protected EditText field;

	public View getQuestionView() {
		return mViewQuestion;
	}

	protected abstract void showAnswers(Question question, QuestionResult questionResult);

	private LinearLayout scenarioText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.question, container, false);

		mList = rootView.findViewById(R.id.AnswerListView);

		openQuestion = rootView.findViewById(R.id.open_question);
		openQuestionContainer = rootView.findViewById(R.id.open_question_container);

		// Inflated without a parent so that subclasses can attach it as a list or grid header, or
		// into the typed-value container.
		mViewQuestion = inflater.inflate(R.layout.header_question, null);
		mTxtQuestion = mViewQuestion.findViewById(R.id.question_text);
		mTxtPreviouslyResult = mViewQuestion.findViewById(R.id.previously_result);
		mTxtChooseAnswers = mViewQuestion.findViewById(R.id.choose_answer);

		mImgQuestion = mViewQuestion.findViewById(R.id.question_pic);

		gridView = rootView.findViewById(R.id.grid_view);

		DisplayMetrics metrics = new DisplayMetrics();
		// Calls getActivity(), so the fragment must be attached to a host when its view is
		// created.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		displayHeight = metrics.heightPixels;

		LinearLayout scenarioContainer = rootView.findViewById(R.id.scenario_container);
		scenarioText = rootView.findViewById(R.id.scenario_text);
		RelativeLayout scenarioTab = rootView.findViewById(R.id.scenario_tab);
		caseStudiesText = rootView.findViewById(R.id.scenario);
		ImageView arrowUp = rootView.findViewById(R.id.arrow_up);
		ImageView arrowDown = rootView.findViewById(R.id.arrow_down);

		// The scenario block is made visible only for case-study pages; otherwise it keeps the
		// visibility set in the layout.
		if (mIsCaseStudy) {
			scenarioContainer.setVisibility(View.VISIBLE);
		}

		// Created for every page, but only case-study pages register it for layout callbacks in
		// askQuestion.
		scenarioBehaviour = new ScenarioBehaviour(getContext(), scenarioContainer, scenarioText, scenarioTab, arrowUp, arrowDown);

		// Fetched once here. getQuestion() and getQuestionResult() return these cached references,
		// and typed answers are written into this same result object.
		mQuestion = mDataSet.getQuestion(mPosition);
		questionResult = mDataSet.getQuestionResult(mPosition);

		// The drawable id is resolved at click time, so a question without a picture sends -1.
		mImgQuestion.setOnClickListener(v -> {
			mDataSet.onQuestionImageClick(getQuestionImageId(mQuestion));
		});

		// With no question, neither the header nor showAnswers is filled in, and the page stays
		// blank.
		if (mQuestion != null) {
			askQuestion();
		}

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// getArguments() must not be null. A missing ARG_PAGE reads as page 0.
		mPosition = args.getInt(ARG_PAGE);
		source = QuestionsSource.instance(getActivity());

		boolean isNestedFragment = args.containsKey(IS_NESTED_FRAGMENT) && args.getBoolean(IS_NESTED_FRAGMENT);
		// Nested pages use the parent fragment as the data set. Whichever host is chosen must
		// implement QuestionFragmentDataSet, or the cast throws ClassCastException.
		mDataSet = (QuestionFragmentDataSet) (isNestedFragment ? getParentFragment() : getActivity());

		if (args.containsKey(SHOW_LAST_ATTEMPT)) {
			mShowLastAttempt = args.getBoolean(SHOW_LAST_ATTEMPT);
		} else {
			// The last-attempt line is on by default, while the case-study and mock-test flags
			// default to false.
			mShowLastAttempt = true;
		}

		mIsCaseStudy = (args.containsKey(IS_CASE_STUDY) && args.getBoolean(IS_CASE_STUDY));

		isMockTest = args.containsKey(IS_MOCK_TEST) && args.getBoolean(IS_MOCK_TEST);
	}

	/**
	 * Reads the result from the data set afresh instead of using the cached field.
	 */
	protected void askQuestion() {
		askQuestion(mQuestion, mDataSet.getQuestionResult(mPosition));
	}

	private void askQuestion(Question question, QuestionResult questionResult) {
		if (mIsCaseStudy) {
			CaseStudy caseStudy = mDataSet.getCaseStudy(mPosition);
			// isCollapsed is true only for the first question of the case study, with ids compared
			// ignoring case. The listener is never removed, so every later layout pass calls
			// onGlobalLayout with the same flag.
			boolean isCollapsed = caseStudy.getQuestions().get(0).getQuestionId().equalsIgnoreCase(question.getIdentifier());
			scenarioText.getViewTreeObserver().addOnGlobalLayoutListener(
					() -> scenarioBehaviour.onGlobalLayout(isCollapsed));

			caseStudiesText.setText(caseStudy.getText());
		}

		if (!TextUtils.isEmpty(question.getPicture())) {
			// getIdentifier returns 0 when no drawable matches the lower-cased picture name.
			int res = getQuestionImageId(question);

			mImgQuestion.setVisibility(View.VISIBLE);
			final int height = (int) (displayHeight * QUESTION_IMAGE_FACTOR);


			mImgQuestion.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			mImgQuestion.getLayoutParams().height = height;
			// Builds a URI with the "res" scheme and the resource id as its path, which Fresco
			// loads as an app resource.
			Uri uri = (new Uri.Builder()).scheme("res").path(String.valueOf(res)).build();

			AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
					.setUri(uri)
					.setAutoPlayAnimations(true)
					.build();

			mImgQuestion.setController(controller);

		} else {
			mImgQuestion.setVisibility(View.GONE);
		}

		String text = source.getString(question.getText(), getActivity());
		mTxtQuestion.setText(text);

		// Runs after the header is filled, because subclasses attach mViewQuestion to their own
		// list, grid or container.
		showAnswers(question, questionResult);

		if (mShowLastAttempt) {
			// Uses the sign convention of getPreviouslyStatistics. 0 means never attempted. A
			// positive value counts correct attempts, so 1 selects the singular text and 3 fills
			// "last N" with 3. Any negative value shows the wrong-attempt text with no count.
			int stats = mDataSet.getPreviouslyStatistics(mPosition);

			if (stats == 0) {
				mTxtPreviouslyResult.setText(R.string.NotPreviouslyAttempted);

			} else {
				if (stats > 0) {
					if (stats == 1) {
						mTxtPreviouslyResult.setText(R.string.LastAttemptWasCorrect);
					} else {
						mTxtPreviouslyResult.setText(getString(R.string.LastNAttemptsWasCorrect, stats));
					}
				} else {
					mTxtPreviouslyResult.setText(R.string.LastAttemptWasWrong);
				}
			}
		}

		// Any count other than 1, including 0, uses the plural string formatted with that count.
		int correctAnswers = question.getNumberOfCorrectAnswers();

		if (correctAnswers == 1) {
			mTxtChooseAnswers.setText(R.string.Choose_1_answer);
		} else {
			mTxtChooseAnswers.setText(getString(R.string.Choose_N_answers, correctAnswers));
		}

		// The data set is told only after the page content has been filled in.
		getDataSet().onQuestionAsked(mPosition);
	}

	/**
	 * Lower-cases the picture name to match drawable resource names. Returns -1 when there is no
	 * picture, and 0 when nothing matches.
	 */
	private int getQuestionImageId(Question question) {
		String imgName = question.getPicture();

		if (!TextUtils.isEmpty(imgName)) {
			String name = imgName.toLowerCase();

			return getResources().getIdentifier(name,
					"drawable", getActivity().getPackageName());
		}

		return -1;
	}

	protected View getEmptyFooter(ViewGroup parent) {
		View emptyFooter = LayoutInflater.from(getActivity()).inflate(R.layout.empty_footer, parent, false);
		ViewGroup.LayoutParams params = emptyFooter.getLayoutParams();

		// Reserves room for the mock-test timer so that the last answer is not hidden under it.
		// Outside mock tests the height is 0.
		params.height = getEmptyFooterHeight();
		emptyFooter.setLayoutParams(params);

		return emptyFooter;
	}

	protected int getEmptyFooterHeight() {
		return isMockTest ? this.getResources().getDimensionPixelSize(R.dimen.mock_test_timer_height) : 0;
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		// Each keystroke stores the field's whole current text as the open answer, replacing the
		// previous value.
		getQuestionResult().setOpenAnswer(charSequence.toString());
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

	/**
	 * Needs a loaded question and result. For typed-value questions the subclass must already have
	 * set openAnswer and resultOpenAnswer. Once answered, the field is hidden and the marked
	 * result view is shown instead.
	 */
	public void update() {
		boolean isOpenQuestion = getQuestion().getQuestionType() == QuestionType.EnterValue;
		boolean isAnswered = getQuestionResult().isAnswered();

		if (isOpenQuestion) {
			if (isAnswered) {
				setOpenQuestionResultView();
			} else {
				// An unanswered question reloads the stored text into the field and leaves it
				// editable.
				setOpenQuestionView();
			}

			openAnswer.setVisibility(isAnswered ? View.GONE : View.VISIBLE);
			resultOpenAnswer.setVisibility(isAnswered ? View.VISIBLE : View.GONE);
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns null when there is no field or the result is already answered (it also hides the
	 * keyboard in that case). Otherwise it asks for the soft keyboard only if the field accepted
	 * focus, but returns the field either way.
	 */
	public EditText showKeyboard() {
		if (field == null) {
			return null;
		}

		QuestionResult questionResult = getQuestionResult();
		if (questionResult != null && questionResult.isAnswered()) {
			hideKeyboard();
			return null;
		}

		if (field.requestFocus()) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
		}

		return field;
	}

	public void hideKeyboard() {
		// Uses the window token of whatever view has focus. Nothing happens when no view is
		// focused.
		View focused = getActivity().getCurrentFocus();

		if (focused != null) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
		}
	}

	public void hideKeyboard(EditText focused) {
		if (focused != null) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);

		} else {
			// With no field given, falls back to the view that currently has focus.
			hideKeyboard();
		}
	}

	public ListView getList() {
		return mList;
	}

	public GridViewWithHeaderAndFooter getGridView() {
		return gridView;
	}

	protected QuestionFragmentDataSet getDataSet() {
		return mDataSet;
	}

	protected Question getQuestion() {
		return mQuestion;
	}

	protected QuestionResult getQuestionResult() {
		return questionResult;
	}

	public int getActualPosition() {
		// Asks the data set where this question sits. That place can differ from the page index
		// mPosition.
		return mDataSet.getQuestionPosition(mQuestion);
	}

	public int getPosition() {
		return mPosition;
	}

	/**
	 * Contract the host must implement. onCreate casts either the parent fragment or the activity
	 * to it.
	 */
	public interface QuestionFragmentDataSet {

		void clickAnswer(int answerIndex);

		int getQuestionPosition(Question question);

		/**
		 * The sign of the return value selects the last-attempt message in askQuestion.
		 */
		int getPreviouslyStatistics(int questionIndex);

		QuestionResult getQuestionResult(int position);

		int getCount();

		QuestionPageFragment createPageFragment(int position);

		void onQuestionImageClick(int resId);

		void closeQuestionImageFragment();

		Question getQuestion(int position);

		/**
		 * Queried only for pages created with IS_CASE_STUDY set.
		 */
		CaseStudy getCaseStudy(int position);

		// Listener for when question is asked.
		default void onQuestionAsked(int questionIndex) {
			// no-op
		}
	}

	protected View resultOpenAnswer;

	/**
	 * Treats the first answer as the correct text of a typed-value question. A result of 1 shows
	 * only that text in the correct color. Otherwise the correct text is shown in bold and the
	 * user's entry appears below it, struck through, for example "(12)".
	 */
	protected void setOpenQuestionResultView() {
		RelativeLayout answer = resultOpenAnswer.findViewById(R.id.answer);
		View correctLabel = resultOpenAnswer.findViewById(R.id.correct_label);
		View correctLabelTriangle = resultOpenAnswer.findViewById(R.id.correct_label_triangle);

		correctLabel.setVisibility(View.GONE);
		correctLabelTriangle.setVisibility(View.GONE);

		answer.setBackgroundColor(Utils.getColor(getContext(), R.attr.answer_selected));

		TextView answerText1 = resultOpenAnswer.findViewById(R.id.answer_txt_1);
		TextView answerText2 = resultOpenAnswer.findViewById(R.id.answer_txt_2);
		answerText2.setVisibility(View.GONE);

		Question question = getQuestion();
		QuestionResult result = getQuestionResult();
		Answer correctAnswer = question.getAnswers().get(0);

		if (result.getResult() == 1) {
			answerText1.setVisibility(View.VISIBLE);
			answerText2.setVisibility(View.GONE);
			answerText1.setText(source.getString(correctAnswer.getText(), getContext()));
			answerText1.setTextColor(Utils.getColor(getContext(), R.attr.answer_correct));

		} else {
			answerText1.setVisibility(View.VISIBLE);
			answerText1.setText(source.getString(correctAnswer.getText(), getContext()));
			answerText2.setText(String.format("(%s)", result.getOpenAnswer()));

			// An empty entry leaves the second line hidden, so no bare "()" is shown.
			if (!result.getOpenAnswer().isEmpty()) {
				answerText2.setVisibility(View.VISIBLE);
			}

			answerText2.setPaintFlags(answerText2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			answerText1.setTextColor(Utils.getColor(getContext(), R.attr.answer_correct));
			answerText1.setTypeface(null, Typeface.BOLD);
		}
	}

	protected View openAnswer;

	protected void setOpenQuestionView() {
		// This lookup is what gives showKeyboard a non-null field.
		field = openAnswer.findViewById(R.id.field);
		String result = getQuestionResult().getOpenAnswer();

		// The stored text is set before this fragment is added as a watcher, so loading it does
		// not fire onTextChanged and write it back.
		field.setText(result);
		field.setEnabled(true);
		field.addTextChangedListener(this);
	}

	private ScenarioBehaviour scenarioBehaviour;
	protected TextView caseStudiesText;

	/**
	 * Does nothing by default; the test page overrides it to scroll its list.
	 */
	public void scrollToExplanation() {
		// no-op
	}
}
