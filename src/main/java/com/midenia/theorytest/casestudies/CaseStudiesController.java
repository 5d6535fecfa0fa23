package com.midenia.theorytest.casestudies;

import android.app.Activity;
import android.content.Context;

import com.midenia.refactoring.utils.ExtensionsKt;
import com.midenia.theorytest.TestController;
import com.midenia.theorytest.model.Question;
import com.midenia.theorytest.model.QuestionResult;
import com.midenia.theorytest.model.Test;
import com.midenia.theorytest.questions.QuestionsSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Runs a CaseStudiesTest through a TestController over its questions, case study by case study.
 * The results and the current question live in the CaseStudiesTest, so it carries them to the
 * results screen and through recreation. Everything but getTest and getCaseStudiesTest needs
 * init first.
 */
public class CaseStudiesController {
    private final CaseStudiesTest test;
    private final List<CaseStudy> caseStudyByPosition = new ArrayList<>();
    private TestController controller;
    private int positionOfScrollingQuestion;

    private CaseStudiesController(CaseStudiesTest test) {
        this.test = test;
    }

    public static CaseStudiesController create(Context context, CaseStudiesTest test) {
        return new CaseStudiesController(test);
    }

    /**
     * Loads the selected case studies and their questions' results on first use and maps each
     * question position to its case study; call once the questions are loaded.
     */
    public void init(Activity activity) {
        if (test.getCaseStudies().isEmpty()) {
            CaseStudies caseStudies = new CaseStudies(activity, ExtensionsKt.appModule(activity).getAccessService());
            for (int id : test.getSelectedCaseStudies()) {
                test.getCaseStudies().add(caseStudies.getCaseStudyById(id));
            }
        }
        Test questionsTest = CaseStudiesTest.convertToTest(activity, test, QuestionsSource.instance(activity));
        if (test.getQuestionResults().isEmpty()) {
            test.getQuestionResults().addAll(questionsTest.getQuestionResults());
        }
        questionsTest.setCurrentQuestion(test.getCurrentQuestion());
        controller = new TestController(activity, questionsTest);
        positionOfScrollingQuestion = test.getCurrentQuestion();
        caseStudyByPosition.clear();
        for (CaseStudy caseStudy : test.getCaseStudies()) {
            for (int i = 0; i < caseStudy.getQuestions().size(); i++) {
                caseStudyByPosition.add(caseStudy);
            }
        }
    }

    public CaseStudiesTest getTest() {
        return test;
    }

    public CaseStudy getCaseStudy(int position) {
        return caseStudyByPosition.get(position);
    }

    public CaseStudyQuestion getCurrentCaseStudyQuestion() {
        return test.getQuestions().get(getCurrentQuestionIndex());
    }

    /**
     * The position that was current before the last setCurrentQuestion: the page scrolled away
     * from.
     */
    public int getPositionOfScrollingQuestion() {
        return positionOfScrollingQuestion;
    }

    /**
     * Checks every question and stores the results in the statistics.
     */
    public void finishTest() {
        controller.checkTest();
    }

    public void setCurrentQuestion(int position) {
        positionOfScrollingQuestion = getCurrentQuestionIndex();
        controller.setCurrentQuestion(position);
        test.setCurrentQuestion(getCurrentQuestionIndex());
    }

    public int getCurrentQuestionIndex() {
        return controller.getCurrentQuestionIndex();
    }

    public void setQuestionScrolling(boolean questionScrolling) {
        controller.setQuestionScrolling(questionScrolling);
    }

    public boolean isQuestionScrolling() {
        return controller.isQuestionScrolling();
    }

    public boolean isFirstQuestion() {
        return controller.isFirstQuestion();
    }

    public boolean isLastQuestion() {
        return controller.isLastQuestion();
    }

    public boolean isQuestionChecked() {
        return controller.isQuestionChecked();
    }

    public void checkQuestion() {
        controller.checkQuestion();
    }

    public Question getCurrentQuestion() {
        return controller.getCurrentQuestion();
    }

    public Question getQuestion(int position) {
        return controller.getQuestion(position);
    }

    public QuestionResult getQuestionResult(int position) {
        return controller.getQuestionResult(position);
    }

    public int getQuestionStatistics(int position) {
        return controller.getQuestionStatistics(position);
    }

    public int getQuestionPosition(Question question) {
        return controller.getQuestionPosition(question);
    }

    public int getNumberOfQuestions() {
        return controller.getNumberOfQuestions();
    }

    public void changeFlagged() {
        controller.changeFlagged();
    }

    public boolean isFlagged() {
        return controller.isFlagged();
    }

    public Set<TestController.Action> clickAnswer(int answerIndex) {
        return controller.clickAnswer(answerIndex);
    }
}
