package com.midenia.theorytest.casestudies;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A scenario text with its questions.
 */
public class CaseStudy implements Parcelable {
    private final int id;
    private final String text;
    private final ArrayList<CaseStudyQuestion> questions;

    public CaseStudy(int id, String text, ArrayList<CaseStudyQuestion> questions) {
        this.id = id;
        this.text = text;
        this.questions = questions;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public List<CaseStudyQuestion> getQuestions() {
        return questions;
    }

    protected CaseStudy(Parcel in) {
        id = in.readInt();
        text = in.readString();
        questions = in.createTypedArrayList(CaseStudyQuestion.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(text);
        dest.writeTypedList(questions);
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
