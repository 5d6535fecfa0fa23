/*
 * Keeps a case-study test's state in parcelable form between screens: the chosen ids, the loaded
 * CaseStudy objects, the flat question order built from them, and per-question results.
 * convertToTest turns it into a generic Test by mapping each question identifier to a global id
 * and carrying over any stored results. The parcel constructor must read fields in exactly the
 * order writeToParcel writes them.
 */
package com.midenia.theorytest.casestudies;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.midenia.theorytest.model.QuestionResult;
import com.midenia.theorytest.model.Test;
import com.midenia.theorytest.model.TestType;
import com.midenia.theorytest.questions.QuestionsSource;

import java.util.ArrayList;
import java.util.List;

/**
 * A case-study test: the selected case study ids, the case studies themselves, their questions
 * in test order and the questions' results (filled by CaseStudiesController.init).
 */
public class CaseStudiesTest implements Parcelable {
    private int currentQuestion;
    private final ArrayList<Integer> selectedCaseStudies;
    private final ArrayList<CaseStudy> caseStudies = new ArrayList<>();
    private final ArrayList<QuestionResult> questionResults = new ArrayList<>();

    /**
     * The caller's list is kept as given, so later changes to it show through
     * getSelectedCaseStudies.
     */
    public CaseStudiesTest(int currentQuestion, ArrayList<Integer> selectedCaseStudies) {
        this.currentQuestion = currentQuestion;
        this.selectedCaseStudies = selectedCaseStudies;
    }

    public List<Integer> getSelectedCaseStudies() {
        return selectedCaseStudies;
    }

    public List<CaseStudy> getCaseStudies() {
        return caseStudies;
    }

    /**
     * The questions of all case studies, case study by case study.
     */
    public List<CaseStudyQuestion> getQuestions() {
        // Rebuilt on every call, so positions follow caseStudies order: with case studies of 3 and
        // 2 questions, positions 0 to 2 belong to the first and 3 to 4 to the second.
        List<CaseStudyQuestion> questions = new ArrayList<>();
        for (CaseStudy caseStudy : caseStudies) {
            questions.addAll(caseStudy.getQuestions());
        }
        return questions;
    }

    public List<QuestionResult> getQuestionResults() {
        return questionResults;
    }

    /**
     * A Test of type CaseStudy over the case study questions, with this test's results.
     */
    public static Test convertToTest(Context context, CaseStudiesTest caseStudiesTest, QuestionsSource source) {
        List<Integer> globalIds = new ArrayList<>();
        for (CaseStudyQuestion question : caseStudiesTest.getQuestions()) {
            // Every identifier must resolve in the source, since getGlobalId is called directly on
            // what getQuestion returns.
            globalIds.add(source.getQuestion(question.getQuestionId()).getGlobalId());
        }
        Test test = Test.create(context, TestType.CaseStudy, globalIds);
        // An empty list means no results are stored yet, so the new Test keeps what Test.create
        // gave it; otherwise its results are replaced wholesale by the stored ones.
        if (!caseStudiesTest.questionResults.isEmpty()) {
            test.getQuestionResults().clear();
            test.getQuestionResults().addAll(caseStudiesTest.questionResults);
        }
        return test;
    }

    public int getCurrentQuestion() {
        return currentQuestion;
    }

    public void setCurrentQuestion(int currentQuestion) {
        this.currentQuestion = currentQuestion;
    }

    /**
     * Reads in the write order: current position, selected ids, case studies, results.
     */
    protected CaseStudiesTest(Parcel in) {
        currentQuestion = in.readInt();
        selectedCaseStudies = new ArrayList<>();
        in.readList(selectedCaseStudies, Integer.class.getClassLoader());
        in.readTypedList(caseStudies, CaseStudy.CREATOR);
        in.readTypedList(questionResults, QuestionResult.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(currentQuestion);
        dest.writeList(selectedCaseStudies);
        dest.writeTypedList(caseStudies);
        dest.writeTypedList(questionResults);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CaseStudiesTest> CREATOR = new Creator<CaseStudiesTest>() {
        @Override
        public CaseStudiesTest createFromParcel(Parcel in) {
            return new CaseStudiesTest(in);
        }

        @Override
        public CaseStudiesTest[] newArray(int size) {
            return new CaseStudiesTest[size];
        }
    };
}
