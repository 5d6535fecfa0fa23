package com.midenia.theorytest.test;

import com.midenia.theorytest.test.model.QuestionModel;

import io.reactivex.Single;

/**
 * What a question page of a running test needs. Positions are question indexes in the test.
 */
public interface QuestionInteractor {

    Single<QuestionModel> getQuestion(int position);

    /**
     * Picks or unpicks the answer in slot answerIndex. Fails with TooManyAnswersException when a
     * multi-answer question already has all its picks.
     */
    Single<QuestionModel> selectAnswer(int position, int answerIndex);

    Single<QuestionModel> enterAnswer(int position, String answer);
}
