/*
 * Parcelable state of a coach test: the question identifiers, their results and the current
 * position, with results matched to questions by index. Both lists are final and returned
 * directly, so callers fill and edit them in place.
 */
package com.midenia.theorytest.coachmode;

import android.os.Parcel;
import android.os.Parcelable;

import com.midenia.theorytest.model.QuestionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A coach test for CoachTestActivity: the block's question identifiers, their results and the
 * current position. It starts empty; CoachRepository fills the block.
 */
public class CoachModeModel implements Parcelable {
    private final ArrayList<String> questions = new ArrayList<>();
    private final ArrayList<QuestionResult> questionResults = new ArrayList<>();
    /**
     * Counted from 0, and 0 for a new model.
     */
    private int currentPosition;

    public CoachModeModel() {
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

    /**
     * There is no range check; a position past the end of the question list is stored as given.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * Reads in the write order of identifiers, results, then position, filling the final lists
     * created with the fields.
     */
    protected CoachModeModel(Parcel in) {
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

    public static final Creator<CoachModeModel> CREATOR = new Creator<CoachModeModel>() {
        @Override
        public CoachModeModel createFromParcel(Parcel in) {
            return new CoachModeModel(in);
        }

        @Override
        public CoachModeModel[] newArray(int size) {
            return new CoachModeModel[size];
        }
    };
}
