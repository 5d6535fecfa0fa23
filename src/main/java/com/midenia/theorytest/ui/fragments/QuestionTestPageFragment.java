/*
 * Test page that builds the same three answer layouts as the result page. The list and the grid
 * also get a footer sized for the mock-test timer and a click listener that turns tapped positions
 * into answer indexes for the data set. Because the adapter is stored in the base field, update()
 * refreshes it. Helper methods find the row of the correct answer in display order, so it can be
 * scrolled to, fetched or clicked on the user's behalf.
 */
package com.midenia.theorytest.ui.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.midenia.theorytest.R;
import com.midenia.theorytest.model.Answer;
import com.midenia.theorytest.model.Question;
import com.midenia.theorytest.model.QuestionResult;
import com.midenia.theorytest.model.QuestionType;
import com.midenia.theorytest.ui.adapters.AnswerListAdapter;
import com.midenia.theorytest.ui.adapters.GridAnswerListAdapter;

import java.util.List;

// Instances of this class are fragments representing a single
// object in the dataSet.
public class QuestionTestPageFragment extends QuestionPageFragment
		implements AdapterView.OnItemClickListener {

	@Override
	protected void showAnswers(Question question, QuestionResult questionResult) {
		List<Answer> answers = question.getAnswers();

		if (answers.size() == 0) {
			return;
		}

		isImageInAnswer = !TextUtils.isEmpty(answers.get(0).getPicture());

		boolean isOpenQuestion = question.getQuestionType() == QuestionType.EnterValue;

		if (isOpenQuestion) {
			openQuestionContainer.addView(mViewQuestion);

			openAnswer = LayoutInflater.from(getContext()).inflate(R.layout.open_answer, openQuestionContainer, false);
			openQuestionContainer.addView(openAnswer);

			resultOpenAnswer = LayoutInflater.from(getContext()).inflate(R.layout.answer, openQuestionContainer, false);
			openQuestionContainer.addView(resultOpenAnswer);

			setOpenQuestionView();

			super.getGridView().setVisibility(View.GONE);
			super.getList().setVisibility(View.GONE);
			openQuestion.setVisibility(View.VISIBLE);
		} else if (!isImageInAnswer) {
			// Stored in the base adapter field so that update() and onItemClick can refresh it.
			adapter = getListAdapter(getActivity(), question, questionResult);

			super.getList().addHeaderView(getQuestionView());
			// The footer follows the answers, so the list positions run header 0, answers 1..n,
			// footer n+1.
			super.getList().addFooterView(getEmptyFooter(super.getList()));
			super.getList().setAdapter(adapter);
			super.getList().setOnItemClickListener(this);

			super.getGridView().setVisibility(View.GONE);
			super.getList().setVisibility(View.VISIBLE);

			openQuestion.setVisibility(View.GONE);

		} else {
			// show images gallery

			adapter = new GridAnswerListAdapter(getActivity(), answers, questionResult, false);

			super.getGridView().addHeaderView(getQuestionView());
			super.getGridView().addFooterView(getEmptyFooter(super.getGridView()));
			super.getGridView().setAdapter(adapter);
			super.getGridView().setOnItemClickListener(this);

			super.getGridView().setVisibility(View.VISIBLE);
			super.getList().setVisibility(View.GONE);

			openQuestion.setVisibility(View.GONE);
		}

		update();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// List trace: a tap at position 2 becomes 2, passes the check and is reported as answer 1.
		// Position 0, the header, fails the check. Grid trace: position 2 is first raised to 3 and
		// is then reported as answer 2.
		int answerIndex = position;

		// When we use view header, position is incremented by 1
		if (isImageInAnswer) {
			answerIndex++;
		}

		if (answerIndex > 0) {
			answerIndex -= 1;
			super.getDataSet().clickAnswer(answerIndex);
			this.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only refreshes the views from the current result.
	 */
	public void clearResult() {
		update();
	}

	/**
	 * Same as clearResult: only refreshes the views.
	 */
	public void setResult() {
		update();
	}

	@Override
	public void scrollToExplanation() {
		super.scrollToExplanation();
		// Position answers.size() + 1 is the footer row (header 0, answers 1..n), so the list
		// scrolls past the last answer.
		super.getList().smoothScrollToPosition(super.getQuestion().getAnswers().size() + 1);
	}

	/**
	 * Adds 1 for the header. setSelection is used when the position is outside the child views
	 * present, and null is returned until the list lays out there. getChildAt indexes the child
	 * views present, so the first visible position is taken off the adapter position.
	 */
	public View getCorrectAnswerView() {
		AdapterView<?> viewGroup;

		if (!isImageInAnswer) {
			viewGroup = getList();
		} else {
			viewGroup = getGridView();
		}

		int correctPosition = getCorrectPosition() + 1; // The header view has a 0 position.
		// Example: the correct answer in display slot 2 has position 3, and with first visible
		// position 1 it is child 2.
		int childIndex = correctPosition - viewGroup.getFirstVisiblePosition();

		if (childIndex < 0 || childIndex >= viewGroup.getChildCount()) {
			if (viewGroup instanceof ListView)
				((ListView) viewGroup).setSelection(correctPosition);
			else
				((GridView) viewGroup).setSelection(correctPosition);
		}

		return viewGroup.getChildAt(childIndex);
	}

	public void onCorrectAnswerClick() {
		// Passes the display slot found by getCorrectPosition, the same index onItemClick reports.
		int correctPosition = getCorrectPosition();
		super.getDataSet().clickAnswer(correctPosition);
		// Null for a typed-value question, which has no answer list.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private int getCorrectPosition() {
		// Walks the display slots in order and maps each to its answer through getAnswerId. It
		// returns the first slot whose answer is correct, or 0 when none is. Example: with display
		// order [2, 0, 1] and answer 0 correct, it returns 1.
		int correctPosition = 0;

		for (int i = 0; i < getQuestion().getAnswers().size(); i++) {
			int index = getQuestionResult().getAnswerId(i);
			Answer answer = getQuestion().getAnswers().get(index);

			if (answer.isCorrect()) {
				correctPosition = i;
				break;
			}
		}
		return correctPosition;
	}

	private BaseAdapter getListAdapter(Context activity, Question question, QuestionResult questionResult) {
		// Passes this fragment to the adapter along with the question and its result.
		return new AnswerListAdapter(activity, question, questionResult, this);
	}
}
