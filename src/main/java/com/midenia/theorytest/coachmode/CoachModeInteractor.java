package com.midenia.theorytest.coachmode;

import com.midenia.theorytest.test.QuestionInteractor;
import com.midenia.theorytest.test.model.TestModel;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * A running coach test. moveToNextQuestion on the block's last question fails with
 * AllQuestionsAnsweredCorrectlyException or AllQuestionsAnsweredCorrectlyTwiceException.
 */
public interface CoachModeInteractor extends QuestionInteractor {

    Observable<TestModel> getTestModelUpdates();

    Single<TestModel> getTestModel();

    Single<TestModel> moveToQuestion(int position);

    Single<TestModel> moveToNextQuestion();

    Single<TestModel> moveToPrevQuestion();

    Single<TestModel> checkQuestion();

    Single<TestModel> changeFlagged();

    Single<String> getHint();
}
