/*
 * Parcelable holder for a coach session, with public lists of question global ids and their
 * results, matched by index, plus the current position. Callers read and write the fields
 * directly.
 */
package com.midenia.theorytest.coachmode;

import android.os.Parcel;
import android.os.Parcelable;

import com.midenia.theorytest.model.QuestionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A coach session for CoachModeController: the questions' global ids and their results, which
 * share positions, and the current position.
 */
public class CoachMode implements Parcelable {
    public int currentQuestion;
    /**
     * Starts as an empty list so that the parcel constructor can fill it with readList.
     */
    public List<Integer> questions = new ArrayList<>();
    public List<QuestionResult> questionResults = new ArrayList<>();

    public CoachMode() {
    }

    protected CoachMode(Parcel in) {
        currentQuestion = in.readInt();
        // readList adds to the existing list, so this relies on the field already being
        // initialised; Integer's class loader lets the boxed ids be rebuilt.
        in.readList(questions, Integer.class.getClassLoader());
        in.readTypedList(questionResults, QuestionResult.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(currentQuestion);
        dest.writeList(questions);
        dest.writeTypedList(questionResults);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CoachMode> CREATOR = new Creator<CoachMode>() {
        @Override
        public CoachMode createFromParcel(Parcel in) {
            return new CoachMode(in);
        }

        @Override
        public CoachMode[] newArray(int size) {
            return new CoachMode[size];
        }
    };
}
