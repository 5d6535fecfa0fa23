/*
 * Drives the coach-mode test screen. onResume subscribes to the interactor's updates on the main
 * thread, keeps the latest TestModel and passes it to the view, then requests the current model.
 * onPause clears the subscriptions, so models emitted while paused are dropped, and the next
 * onResume loads again. Actions run through run, which ignores each Single's value because the
 * updates subscription delivers it. Next is refused until the cached model says the question is
 * answered. The end-of-block errors choose which level message the view shows.
 */
package com.midenia.theorytest.ui.coachtest;

import com.midenia.theorytest.coachmode.AllQuestionsAnsweredCorrectlyException;
import com.midenia.theorytest.coachmode.AllQuestionsAnsweredCorrectlyTwiceException;
import com.midenia.theorytest.coachmode.CoachModeInteractor;
import com.midenia.theorytest.test.model.TestModel;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Drives CoachTestActivity: each state change of the test reaches the view through the
 * interactor's updates while the screen is resumed. Next needs an answered question; at the end
 * of the block the interactor's error tells which level message to show.
 */
public class CoachTestPresenter implements CoachTestContract.Presenter {
    private final CoachTestContract.View view;
    private final CoachModeInteractor interactor;
    private final CompositeDisposable disposable = new CompositeDisposable();
    /**
     * This is the last model from the updates stream. It is null until the first emission, and
     * clearing on pause does not reset it.
     */
    private TestModel testModel;

    public CoachTestPresenter(CoachTestContract.View view, CoachModeInteractor interactor) {
        this.view = view;
        this.interactor = interactor;
    }

    @Override
    public void onResume() {
        view.showProgressIndicator(true);
        disposable.add(interactor.getTestModelUpdates()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    testModel = model;
                    view.updateTestState(model);
                }));
        // The subscription comes first because the subject does not replay; the model emitted by
        // getTestModel would be lost otherwise.
        run(interactor.getTestModel());
    }

    @Override
    public void onPause() {
        // clear disposes the current subscriptions but leaves the container usable for the next
        // onResume.
        disposable.clear();
    }

    @Override
    public void onFinishButtonClick() {
        view.showExitConfirmMessage();
    }

    @Override
    public void onPrevClick() {
        run(interactor.moveToPrevQuestion());
    }

    @Override
    public void onNextClick() {
        if (testModel == null || !testModel.getCurrentQuestionModel().isAnswered()) {
            view.showQuestionNotAnsweredMessage();
            return;
        }
        disposable.add(interactor.moveToNextQuestion()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> { }, error -> {
                    if (error instanceof AllQuestionsAnsweredCorrectlyException) {
                        view.showAllQuestionsAnsweredCorrectlyMessage();
                    } else if (error instanceof AllQuestionsAnsweredCorrectlyTwiceException) {
                        view.showAllQuestionsAnsweredCorrectlyTwiceMessage();
                    }
                }));
    }

    @Override
    public void onAnswerClick() {
        run(interactor.checkQuestion());
    }

    @Override
    public void onHintClick() {
        // The hint goes straight to the view, because getHint returns text rather than a new
        // TestModel.
        disposable.add(interactor.getHint()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::showHint));
    }

    @Override
    public void onFlagClick() {
        run(interactor.changeFlagged());
    }

    @Override
    public void onHelpClick() {
        view.showHelp();
    }

    @Override
    public void onBackButtonClick() {
        view.showExitConfirmMessage();
    }

    @Override
    public void onExitConfirmed() {
        view.closeTest();
    }

    @Override
    public void onQuestionOpened(int position) {
        run(interactor.moveToQuestion(position));
    }

    // The new state arrives through the updates subscription.
    private void run(Single<TestModel> action) {
        // Nothing here touches the view, so no main-thread hop is needed.
        disposable.add(action.subscribe(model -> { }));
    }
}
