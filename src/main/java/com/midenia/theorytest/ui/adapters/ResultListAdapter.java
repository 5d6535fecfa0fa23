/*
 * Builds list rows for answered questions, each showing the question text, its picture if it has
 * one, and a tick or cross. Without headers, row positions map straight onto the result list.
 * setHeaders switches to a sectioned layout by building itemsId, a per-row marker of header or
 * question, along with sparse maps from row position to section title and to result. Once
 * hasHeaders is set, getCount, getItem, getItemId and getView all read those structures. Question
 * text and pictures come from the shared QuestionsSource, looked up by the result's id.
 */
package com.midenia.theorytest.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midenia.theorytest.R;
import com.midenia.theorytest.model.Question;
import com.midenia.theorytest.model.QuestionResult;
import com.midenia.theorytest.questions.QuestionsSource;
import com.midenia.theorytest.utils.Utils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ResultListAdapter extends BaseAdapter {
	private static final int sLayout = R.layout.question_list_item;
	private static final int HEADER_ID = 1;
	private static final int ITEM_ID = 0;
	private Context mContext;
	private QuestionsSource source;
	private List<QuestionResult> mQuestionResults;
	private SparseArray<String> headersMap;
	private SparseArray<QuestionResult> resultsMap;
	private boolean hasHeaders;
	/**
	 * Per-row type marker, HEADER_ID or ITEM_ID, indexed by row position; it is only consulted
	 * after setHeaders.
	 */
	private List<Integer> itemsId;

	
	public ResultListAdapter(Context context,
							 List<QuestionResult> questionResults) {
		this.mContext = context;
		this.mQuestionResults = questionResults;
		source = QuestionsSource.instance(mContext);

		// prepare default items ids array
		itemsId = new ArrayList<Integer>();
		for (int i = 0; i < questionResults.size(); i++) {
			itemsId.add(ITEM_ID);
		}
	}

	/**
	 * Replaces only the list; a sectioned layout built by setHeaders keeps the results it
	 * captured.
	 */
	public void setQuestionResults(List<QuestionResult> mQuestionResults) {
		this.mQuestionResults = mQuestionResults;
	}
	
	/**
	 * headers and questionCount run in parallel, and the counts consume mQuestionResults in order,
	 * so their sum must not exceed the size of the result list.
	 */
	public void setHeaders(List<String> headers, List<Integer> questionCount) {
		this.hasHeaders = true;
		this.itemsId = new ArrayList<Integer>();
		
		this.resultsMap = new SparseArray<QuestionResult>();
		this.headersMap = new SparseArray<String>();
		
	    int id = 0;
		int idHeader = 0;		
		for (int i = 0; i < headers.size(); i++) {
			// Sections with no questions get no header row.
			if (questionCount.get(i) == 0) {
				continue;
			}
			itemsId.add(HEADER_ID);						
			this.headersMap.append(id, headers.get(i));
			idHeader++;
			id++;
		
			for (int j = 0; j < questionCount.get(i); j++) {
				itemsId.add(ITEM_ID);
				// id - idHeader is the number of question rows placed so far, which is the next
				// result's index. With counts [2, 0, 1], row 0 is the first header, rows 1 and 2
				// take results 0 and 1, row 3 is the third header and row 4 takes result 2.
				this.resultsMap.append(id, mQuestionResults.get(id - idHeader));
				id++;
			}			
		}
	}
	
	@Override
	public int getCount() {
		return hasHeaders? itemsId.size() : mQuestionResults.size();
	}

	@Override
	public Object getItem(int position) {
		if (hasHeaders) {
			// Header rows and positions past the end give null instead of a result.
			if (position >= itemsId.size() || getItemId(position) == HEADER_ID) {
				return null;
			} else {
				return this.resultsMap.get(position);
			}
		} else {
			return mQuestionResults.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		// Without headers every row is a result, however long the list has grown.
		return hasHeaders ? itemsId.get(position) : ITEM_ID;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (getItemId(position) == HEADER_ID) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Headers are inflated without a parent, so the layout params declared on the section
			// layout's root are not applied.
			View sectionView = inflater.inflate(R.layout.section, null);
			TextView text = sectionView.findViewById(R.id.section_name);
			text.setText(this.headersMap.get(position));
		
			return sectionView;
		}
		
		QuestionResult result = (QuestionResult) getItem(position);

		LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A fresh row is inflated on every call; the view passed in is not reused.
		view = li.inflate(sLayout, parent, false);

		// find views:
		TextView questionTxt = view.findViewById(R.id.question_txt);
		SimpleDraweeView questionPic = view.findViewById(R.id.question_pic);
		ImageView imageResult = view.findViewById(R.id.result_pic);
		
		RelativeLayout root = view.findViewById(R.id.root);
		root.setBackgroundColor(Utils.getColor(mContext, R.attr.answer_unselected));

		int questionId = result.getId();
		Question question = QuestionsSource.instance(mContext).getQuestion(questionId);

		String mDrawableName = question.getPicture();

		if (!TextUtils.isEmpty(mDrawableName)) {
			int resId = mContext.getResources()
					.getIdentifier(mDrawableName.toLowerCase(), "drawable",
							mContext.getPackageName());
			questionPic.setVisibility(View.VISIBLE);
			// The picture reaches the drawee as a res: URI built from the resource id found by
			// name.
			questionPic.setImageURI(new Uri.Builder().scheme("res").path(
					String.valueOf(resId)).build());
		} else {
			questionPic.setVisibility(View.GONE);
		}

		questionTxt.setText(source.getString(
				question.getText(), mContext));

		int drawResultId = -1;

		// Both -1 and 0 draw a cross and 1 draws a tick; any other value leaves -1, so the result
		// icon is hidden.
		switch (result.getResult()) {
			case -1:
			case 0:
				drawResultId = Utils.getResId(mContext, R.attr.cross);
				break;
			case 1:
				drawResultId = Utils.getResId(mContext, R.attr.tick);
		}

		if (drawResultId != -1) {
			imageResult.setImageResource(drawResultId);
		} else {
			imageResult.setVisibility(View.INVISIBLE);
		}


		return view;
	}

}
