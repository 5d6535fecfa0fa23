/*
 * Serves a practice test from its PracticeTestModel. The position, count, identifiers and results
 * are read from and written to the model directly, with no block generation, so everything
 * reflects the model that was passed in.
 */
package com.midenia.theorytest.repository;

import com.midenia.refactoring.data.questions.QuestionsRepository;
import com.midenia.theorytest.model.QuestionResult;
import com.midenia.theorytest.practice.PracticeTestModel;

/**
 * A practice test kept in its PracticeTestModel, so its state survives with the model.
 */
public class PracticeRepository extends BaseTestRepository {
    private final PracticeTestModel model;

    public PracticeRepository(QuestionsRepository questionsRepository, PracticeTestModel model) {
        super(questionsRepository);
        this.model = model;
    }

    @Override
    public int getCurrentPosition() {
        return model.getCurrentPosition();
    }

    @Override
    public void setCurrentPosition(int position) {
        model.setCurrentPosition(position);
    }

    @Override
    public int getNumberOfQuestions() {
        return model.getQuestions().size();
    }

    @Override
    public String getQuestionId(int position) {
        // A position outside the list makes get throw IndexOutOfBoundsException.
        return model.getQuestions().get(position);
    }

    @Override
    public QuestionResult getQuestionResult(int position) {
        return model.getQuestionResults().get(position);
    }
}
