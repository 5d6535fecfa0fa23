/*
 * Identifies one question inside a case study by its question identifier, the owning case study's
 * id and its index there, and parcels these three values in a fixed order.
 */
package com.midenia.theorytest.casestudies;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A question of a case study: questionId is the question's identifier, id its index in the case
 * study.
 */
public class CaseStudyQuestion implements Parcelable {
    private final String questionId;
    private final int caseStudyId;
    /**
     * Index within the owning case study, counted from 0 as CaseStudies assigns it; it restarts in
     * each case study, so it is unique only together with caseStudyId.
     */
    private final int id;

    public CaseStudyQuestion(String questionId, int caseStudyId, int id) {
        this.questionId = questionId;
        this.caseStudyId = caseStudyId;
        this.id = id;
    }

    public String getQuestionId() {
        return questionId;
    }

    public int getCaseStudyId() {
        return caseStudyId;
    }

    public int getId() {
        return id;
    }

    /**
     * Same order as writeToParcel: identifier, case study id, index.
     */
    protected CaseStudyQuestion(Parcel in) {
        questionId = in.readString();
        caseStudyId = in.readInt();
        id = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(questionId);
        dest.writeInt(caseStudyId);
        dest.writeInt(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CaseStudyQuestion> CREATOR = new Creator<CaseStudyQuestion>() {
        @Override
        public CaseStudyQuestion createFromParcel(Parcel in) {
            return new CaseStudyQuestion(in);
        }

        @Override
        public CaseStudyQuestion[] newArray(int size) {
            return new CaseStudyQuestion[size];
        }
    };
}
