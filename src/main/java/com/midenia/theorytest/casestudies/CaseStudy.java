/*
 * Holds one case study's id, scenario text, questions and locked flag, and parcels them so a
 * CaseStudy can travel inside a CaseStudiesTest.
 */
package com.midenia.theorytest.casestudies;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A scenario text with its questions; a locked one cannot be taken.
 */
public class CaseStudy implements Parcelable {
    private final int id;
    private final String text;
    private final ArrayList<CaseStudyQuestion> questions;
    private final boolean locked;

    /**
     * The questions list is stored as passed, not copied.
     */
    public CaseStudy(int id, String text, ArrayList<CaseStudyQuestion> questions, boolean locked) {
        this.id = id;
        this.text = text;
        this.questions = questions;
        this.locked = locked;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public List<CaseStudyQuestion> getQuestions() {
        // The list itself is returned, so a caller that changes it changes this case study.
        return questions;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Fields are read in the order writeToParcel writes them; the flag travels as a byte, and any
     * non-zero value means locked.
     */
    protected CaseStudy(Parcel in) {
        id = in.readInt();
        text = in.readString();
        questions = in.createTypedArrayList(CaseStudyQuestion.CREATOR);
        locked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(text);
        dest.writeTypedList(questions);
        dest.writeByte((byte) (locked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CaseStudy> CREATOR = new Creator<CaseStudy>() {
        @Override
        public CaseStudy createFromParcel(Parcel in) {
            return new CaseStudy(in);
        }

        @Override
        public CaseStudy[] newArray(int size) {
            return new CaseStudy[size];
        }
    };
}
