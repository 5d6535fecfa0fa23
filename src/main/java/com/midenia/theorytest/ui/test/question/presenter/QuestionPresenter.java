/*
 * Drives one question page of a test. On resume it loads the question at its position from the
 * interactor and hands it to the view on the main thread, also deciding whether the keyboard
 * shows. Answer taps and typed answers go back to the interactor under the same position. All
 * subscriptions share one CompositeDisposable that onPause clears, so onResume and onPause are
 * expected in pairs and results arriving after a pause are dropped.
 */
package com.midenia.theorytest.ui.test.question.presenter;

import com.midenia.theorytest.model.QuestionType;
import com.midenia.theorytest.test.QuestionInteractor;
import com.midenia.theorytest.test.TooManyAnswersException;
import com.midenia.theorytest.ui.test.question.view.View;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Shows one question of the running test and passes the user's answers on.
 */
public class QuestionPresenter implements Presenter {
    private final View view;
    private final int position;
    private final QuestionInteractor interactor;
    /**
     * clear in onPause disposes every subscription but leaves the container usable for the next
     * onResume; dispose would make later add calls dispose immediately.
     */
    private final CompositeDisposable disposable = new CompositeDisposable();

    public QuestionPresenter(View view, int position, QuestionInteractor interactor) {
        this.view = view;
        this.position = position;
        this.interactor = interactor;
    }

    @Override
    public void onResume() {
        disposable.add(interactor.getQuestion(position)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    view.showQuestion(model);
                    // The keyboard opens only for an EnterValue question not yet answered, so an
                    // answered EnterValue question or any other type gets false.
                    view.setKeyboard(model.getQuestion().getQuestionType() == QuestionType.EnterValue
                            && !model.getQuestionResult().isAnswered());
                }));
    }

    @Override
    public void onPause() {
        disposable.clear();
    }

    @Override
    public void onAnswerClick(int index) {
        disposable.add(interactor.selectAnswer(position, index)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::showQuestion, error -> {
                    // Only TooManyAnswersException produces a message, carrying how many correct
                    // answers the question has.
                    if (error instanceof TooManyAnswersException) {
                        view.showTooManyAnswersMessage(((TooManyAnswersException) error).getNumberOfCorrectAnswers());
                    }
                }));
    }

    /**
     * The typed text is only stored; the page is not redrawn, so the field keeps its cursor.
     */
    @Override
    public void onAnswerEnterted(String answer) {
        // No observeOn is needed here because the emitted model is ignored.
        disposable.add(interactor.enterAnswer(position, answer).subscribe(model -> { }));
    }
}
