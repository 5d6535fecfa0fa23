/*
 * Runs a test whose state lives in the repository: the current position and one QuestionResult per
 * position. Results and flags are written to StatisticsService. Every state-changing method ends
 * in getTestModel, which builds the TestModel for the current position and pushes it into the
 * updates subject. Callers therefore see the new state through getTestModelUpdates rather than
 * only through the returned Single. check scores a result once and passes nonzero scores to
 * statistics.
 */
package com.midenia.theorytest.test;

import com.midenia.theorytest.TestController;
import com.midenia.theorytest.model.Question;
import com.midenia.theorytest.model.QuestionResult;
import com.midenia.theorytest.repository.BaseTestRepository;
import com.midenia.theorytest.statistics.StatisticsService;
import com.midenia.theorytest.test.model.CurrentQuestionModel;
import com.midenia.theorytest.test.model.QuestionModel;
import com.midenia.theorytest.test.model.TestModel;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

/**
 * A running test over a BaseTestRepository. A question is checked as soon as it has all its
 * picks, or when asked to; each check and flag goes into the statistics at once. Every change of
 * the test state is sent to getTestModelUpdates.
 */
public class TestInteractorImpl implements QuestionInteractor {
    protected final BaseTestRepository testRepository;
    protected final StatisticsService statisticsService;
    /**
     * A PublishSubject does not replay, so a subscriber sees only models emitted after it
     * subscribed.
     */
    private final PublishSubject<TestModel> updates = PublishSubject.create();

    public TestInteractorImpl(BaseTestRepository testRepository, StatisticsService statisticsService) {
        this.testRepository = testRepository;
        this.statisticsService = statisticsService;
    }

    public Observable<TestModel> getTestModelUpdates() {
        return updates;
    }

    public Single<TestModel> getTestModel() {
        int position = testRepository.getCurrentPosition();
        // The result is read before the question loads. "Correct" means a stored score of exactly
        // 1.
        QuestionResult result = testRepository.getQuestionResult(position);
        return testRepository.getQuestion(position)
                .flatMap(question -> testRepository.getTopicName(question.getTopicId()))
                .map(topicName -> new TestModel(testRepository.getNumberOfQuestions(),
                        new CurrentQuestionModel(position, result.isAnswered(), result.getResult() == 1,
                                result.isFlagged(), topicName)))
                .doOnSuccess(updates::onNext);
    }

    public Single<TestModel> moveToQuestion(int position) {
        // An out-of-range position leaves the position unchanged but still emits the current
        // model. Next on the last question therefore re-sends the same state.
        if (position >= 0 && position < testRepository.getNumberOfQuestions()) {
            testRepository.setCurrentPosition(position);
        }
        return getTestModel();
    }

    public Single<TestModel> moveToNextQuestion() {
        return moveToQuestion(testRepository.getCurrentPosition() + 1);
    }

    public Single<TestModel> moveToPrevQuestion() {
        return moveToQuestion(testRepository.getCurrentPosition() - 1);
    }

    public Single<TestModel> checkQuestion() {
        int position = testRepository.getCurrentPosition();
        return testRepository.getQuestion(position)
                .flatMap(question -> {
                    // check does nothing for a question that is already answered, so pressing
                    // Answer twice scores once.
                    check(question, testRepository.getQuestionResult(position));
                    return getTestModel();
                });
    }

    public Single<TestModel> changeFlagged() {
        int position = testRepository.getCurrentPosition();
        QuestionResult result = testRepository.getQuestionResult(position);
        // The value returned by changeFlagged on the in-test result is what gets stored as the
        // flag.
        statisticsService.setFlagged(testRepository.getQuestionId(position), result.changeFlagged());
        return getTestModel();
    }

    /**
     * Marks the hint of the current question as used.
     */
    public Single<String> getHint() {
        int position = testRepository.getCurrentPosition();
        // This is marked before the question loads. AnswerListAdapter then shows the correct
        // answers for this question.
        testRepository.getQuestionResult(position).setHintUsed(true);
        return testRepository.getQuestion(position).map(Question::getHint);
    }

    @Override
    public Single<QuestionModel> getQuestion(int position) {
        return testRepository.getQuestion(position)
                .map(question -> new QuestionModel(question, testRepository.getQuestionResult(position)));
    }

    @Override
    public Single<QuestionModel> selectAnswer(int position, int answerIndex) {
        QuestionResult result = testRepository.getQuestionResult(position);
        return testRepository.getQuestion(position).flatMap(question -> {
            // An answered question or an index past the last answer leaves the state as it is and
            // returns the current model.
            if (!result.isAnswered() && answerIndex < question.getAnswers().size()) {
                if (!TestController.pickAnswer(question, result, answerIndex)) {
                    return Single.error(new TooManyAnswersException(question.getNumberOfCorrectAnswers()));
                }
                // The question is checked automatically once the picks reach the number of correct
                // answers. For example, with 2 correct answers the second pick scores it.
                // getTestModel is subscribed so the header update is emitted, and the page still
                // gets a QuestionModel.
                if (result.getAnswers().size() == question.getNumberOfCorrectAnswers()) {
                    check(question, result);
                    return getTestModel().map(testModel -> new QuestionModel(question, result));
                }
            }
            return Single.just(new QuestionModel(question, result));
        });
    }

    @Override
    public Single<QuestionModel> enterAnswer(int position, String answer) {
        QuestionResult result = testRepository.getQuestionResult(position);
        if (!result.isAnswered()) {
            // Once the question is checked, the typed answer is no longer changed.
            result.setOpenAnswer(answer);
        }
        return getQuestion(position);
    }

    private void check(Question question, QuestionResult result) {
        if (result.isAnswered()) {
            return;
        }
        result.setResult(TestController.score(question, result));
        result.setAnswered(true);
        // A zero score is not sent, so the stored run in the statistics stays as it was.
        if (result.getResult() != 0) {
            statisticsService.addResult(question.getIdentifier(), result.getResult());
        }
    }
}
