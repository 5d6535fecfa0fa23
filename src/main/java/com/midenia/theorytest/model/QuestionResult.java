/*
 * Holds one question's state within a test and carries it across Android parcels. Screens change
 * result, the flags and the typed answer through setters, and add picked indexes to the live list
 * from getAnswers. getAnswerId maps a screen slot to a stored answer index, falling back to the
 * slot itself when there is no shuffle. The Parcel constructor and writeToParcel must keep the
 * same field order, including the presence byte written before the optional shuffle list.
 */
package com.midenia.theorytest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of one question in a test. id is the question's globalId. result is 1 for correct,
 * -1 for wrong and 0 while not answered. answers holds the picked answer indexes into the
 * question's answer list; answer slot i on screen shows answer getAnswerId(i).
 */
public class QuestionResult implements Parcelable {
    private int id;
    private int result;
    private boolean answered;
    private boolean flagged;
    private boolean hintUsed;
    private boolean asked;
    private String openAnswer = "";
    private ArrayList<Integer> answers = new ArrayList<>();
    /**
     * Null means answers are shown in stored order. Test.create and CoachRepository set it only
     * for questions that are not ordered; with [2,0,1], slot 0 shows answer 2.
     */
    private ArrayList<Integer> answersShuffle;

    public QuestionResult(int globalId) {
        this.id = globalId;
    }

    public int getId() {
        return id;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    /**
     * Returns the new state.
     */
    public boolean changeFlagged() {
        flagged = !flagged;
        return flagged;
    }

    public boolean isHintUsed() {
        return hintUsed;
    }

    public void setHintUsed(boolean hintUsed) {
        this.hintUsed = hintUsed;
    }

    public boolean isAsked() {
        return asked;
    }

    public void setAsked(boolean asked) {
        this.asked = asked;
    }

    public List<Integer> getAnswers() {
        return answers;
    }

    /**
     * Without a shuffle, slot i shows answer i.
     */
    public int getAnswerId(int slot) {
        // A slot past the end of the shuffle also falls back to itself. With shuffle [2,0,1], slot
        // 1 gives 0 and slot 5 gives 5.
        if (answersShuffle != null && slot < answersShuffle.size()) {
            return answersShuffle.get(slot);
        }
        return slot;
    }

    public void setAnswersShuffle(ArrayList<Integer> answersShuffle) {
        this.answersShuffle = answersShuffle;
    }

    public String getOpenAnswer() {
        return openAnswer;
    }

    public void setOpenAnswer(String openAnswer) {
        // Null becomes empty so that isAttempted can call isEmpty without a null check.
        this.openAnswer = openAnswer == null ? "" : openAnswer;
    }

    /**
     * True once an answer was picked or typed, or the question was checked.
     */
    public boolean isAttempted() {
        return answered || !answers.isEmpty() || !openAnswer.isEmpty();
    }

    protected QuestionResult(Parcel in) {
        id = in.readInt();
        result = in.readInt();
        answered = in.readByte() != 0;
        flagged = in.readByte() != 0;
        hintUsed = in.readByte() != 0;
        asked = in.readByte() != 0;
        openAnswer = in.readString();
        // answers already holds an empty list from its initializer, so readList appends into it in
        // place.
        in.readList(answers, Integer.class.getClassLoader());
        // The presence byte keeps a null shuffle null after the round trip, rather than turning it
        // into an empty list, so getAnswerId still falls back to stored order.
        if (in.readByte() != 0) {
            answersShuffle = new ArrayList<>();
            in.readList(answersShuffle, Integer.class.getClassLoader());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(result);
        dest.writeByte((byte) (answered ? 1 : 0));
        dest.writeByte((byte) (flagged ? 1 : 0));
        dest.writeByte((byte) (hintUsed ? 1 : 0));
        dest.writeByte((byte) (asked ? 1 : 0));
        dest.writeString(openAnswer);
        dest.writeList(answers);
        // Written ahead of the list so the reading constructor knows whether a list follows.
        dest.writeByte((byte) (answersShuffle != null ? 1 : 0));
        if (answersShuffle != null) {
            dest.writeList(answersShuffle);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by readTypedList in Test and PracticeTestModel to rebuild each result.
     */
    public static final Creator<QuestionResult> CREATOR = new Creator<QuestionResult>() {
        @Override
        public QuestionResult createFromParcel(Parcel in) {
            return new QuestionResult(in);
        }

        @Override
        public QuestionResult[] newArray(int size) {
            return new QuestionResult[size];
        }
    };
}
