/*
 * Keeps a practice test's question identifiers, one fresh QuestionResult per question at the same
 * index, and the current position, so the test can be parcelled along with its screen.
 * PracticeRepository reads and changes it through the live lists and the position setter.
 */
package com.midenia.theorytest.practice;

import android.os.Parcel;
import android.os.Parcelable;

import com.midenia.theorytest.model.Question;
import com.midenia.theorytest.model.QuestionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A practice test for PracticeActivity: the question identifiers in test order, their results
 * and the current position.
 */
public class PracticeTestModel implements Parcelable {
    /**
     * Index i of questions and index i of questionResults describe the same question; the
     * constructor fills both together and nothing here reorders them.
     */
    private final ArrayList<String> questions = new ArrayList<>();
    private final ArrayList<QuestionResult> questionResults = new ArrayList<>();
    /**
     * Starts at 0 and is not range-checked, so callers must keep it inside the lists.
     */
    private int currentPosition;

    public PracticeTestModel(List<Question> questions) {
        for (Question question : questions) {
            this.questions.add(question.getIdentifier());
            // Results start unanswered and without a shuffle, so the answers show in stored order.
            questionResults.add(new QuestionResult(question.getGlobalId()));
        }
    }

    public List<String> getQuestions() {
        return questions;
    }

    public List<QuestionResult> getQuestionResults() {
        return questionResults;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    protected PracticeTestModel(Parcel in) {
        // Reads into the final lists that the field initializers already created; the read order
        // must match writeToParcel.
        in.readStringList(questions);
        in.readTypedList(questionResults, QuestionResult.CREATOR);
        currentPosition = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(questions);
        dest.writeTypedList(questionResults);
        dest.writeInt(currentPosition);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PracticeTestModel> CREATOR = new Creator<PracticeTestModel>() {
        @Override
        public PracticeTestModel createFromParcel(Parcel in) {
            return new PracticeTestModel(in);
        }

        @Override
        public PracticeTestModel[] newArray(int size) {
            return new PracticeTestModel[size];
        }
    };
}
