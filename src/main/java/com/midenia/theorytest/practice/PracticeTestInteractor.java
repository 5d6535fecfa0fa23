package com.midenia.theorytest.practice;

import com.midenia.theorytest.test.QuestionInteractor;
import com.midenia.theorytest.test.model.TestModel;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * A running practice test. Every change of the test state is also sent to getTestModelUpdates.
 */
public interface PracticeTestInteractor extends QuestionInteractor {

    Observable<TestModel> getTestModelUpdates();

    Single<TestModel> getTestModel();

    Single<TestModel> moveToQuestion(int position);

    Single<TestModel> moveToNextQuestion();

    Single<TestModel> moveToPrevQuestion();

    Single<TestModel> checkQuestion();

    Single<TestModel> changeFlagged();

    Single<String> getHint();
}
