/*
 * Holds two boolean settings, one for auto-moving to the next question in normal tests and one for
 * mock tests. They are read and written through Utils under fixed keys and default to false when
 * unset.
 */
package com.midenia.theorytest;

import android.content.Context;

import com.midenia.theorytest.utils.Utils;

public class Options {

    /**
     * Keys for the stored values. Renaming one makes the getter fall back to false and ignore
     * values already saved.
     */
    private static final String AUTO_MOVE_NEXT_QUESTION = "autoMoveToNextQuestion";
    private static final String AUTO_MOVE_NEXT_QUESTION_MOCK = "autoMoveToNextQuestionMock";

    private static Options instance;
    private Context context;

    private Options(Context context) {
        this.context = context;
    }

    /**
     * The instance keeps the Context from the call that created it. Later calls ignore their
     * argument and return that same object.
     */
    public static Options instance(Context context) {
        if (instance == null) {
            synchronized (Options.class) {
                instance = new Options(context);
            }
        }
        return instance;
    }

    public void setAutoMoveOption(boolean bool) {
        Utils.setBool(context, AUTO_MOVE_NEXT_QUESTION, bool);
    }

    public boolean getAutoMoveOption() {
        return Utils.getBool(context, AUTO_MOVE_NEXT_QUESTION, false);
    }

    public void setAutoMoveOptionMock(boolean bool) {
        Utils.setBool(context, AUTO_MOVE_NEXT_QUESTION_MOCK, bool);
    }

    public boolean getAutoMoveOptionMock() {
        return Utils.getBool(context, AUTO_MOVE_NEXT_QUESTION_MOCK, false);
    }
}
