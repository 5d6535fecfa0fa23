/*
 * Drives the practice test screen. onResume subscribes the view to the interactor's updates on the
 * main thread and then requests the current model. onPause clears everything until the next
 * resume. Each action runs through run and ignores its own value, since the new state arrives
 * through the updates subscription. Only the hint text is delivered directly.
 */
package com.midenia.theorytest.ui.practicetest;

import com.midenia.theorytest.practice.PracticeTestInteractor;
import com.midenia.theorytest.test.model.TestModel;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Drives PracticeActivity: each state change of the test reaches the view through the
 * interactor's updates while the screen is resumed.
 */
public class PracticeTestPresenter implements PracticeTestContract.Presenter {
    private final PracticeTestContract.View view;
    private final PracticeTestInteractor interactor;
    private final CompositeDisposable disposable = new CompositeDisposable();

    public PracticeTestPresenter(PracticeTestContract.View view, PracticeTestInteractor interactor) {
        this.view = view;
        this.interactor = interactor;
    }

    @Override
    public void onResume() {
        view.showProgressIndicator(true);
        disposable.add(interactor.getTestModelUpdates()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::updateTestState));
        // This follows the subscription, so the model it emits is not missed by the non-replaying
        // updates stream.
        run(interactor.getTestModel());
    }

    @Override
    public void onPause() {
        disposable.clear();
    }

    @Override
    public void onFinishButtonClick() {
        view.showFinishConfirmationMessage();
    }

    @Override
    public void onFlagClick() {
        run(interactor.changeFlagged());
    }

    @Override
    public void onAnswerClick() {
        run(interactor.checkQuestion());
    }

    @Override
    public void onHintClick() {
        disposable.add(interactor.getHint()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::showHint));
    }

    @Override
    public void onPrevClick() {
        run(interactor.moveToPrevQuestion());
    }

    @Override
    public void onNextClick() {
        // Next does not check whether the current question is answered.
        run(interactor.moveToNextQuestion());
    }

    @Override
    public void onHelpClick() {
        view.showHelp();
    }

    @Override
    public void onQuestionOpened(int position) {
        run(interactor.moveToQuestion(position));
    }

    // The new state arrives through the updates subscription.
    private void run(Single<TestModel> action) {
        // The returned model is unused here; no main-thread hop is needed since the view is not
        // touched.
        disposable.add(action.subscribe(model -> { }));
    }
}
