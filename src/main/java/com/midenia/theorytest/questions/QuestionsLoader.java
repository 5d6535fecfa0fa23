package com.midenia.theorytest.questions;

import android.content.Context;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Calls a screen back once the questions are loaded: at once when they already are, otherwise
 * on the main thread after loading.
 */
public class QuestionsLoader {

    public interface Listener {
        void onLoaded();
    }

    public static void registerListener(Context context, Listener listener) {
        QuestionsSource source = QuestionsSource.instance(context);
        if (source.isLoaded()) {
            listener.onLoaded();
        } else {
            source.loadQuestionsCompletable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(listener::onLoaded);
        }
    }
}
