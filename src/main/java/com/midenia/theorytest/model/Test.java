/*
 * Builds a test from question globalIds and keeps its per-question results together with the
 * list-mode, timer, pause and review state, parcelling all of it. create looks up each question in
 * QuestionsSource and gives questions that are not ordered a random answer order. Outside mock
 * tests it also seeds each flag from Statistics; createTest first turns identifiers into
 * globalIds. After that, the screens read and change the state only through the getters and
 * setters. The Parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.midenia.theorytest.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.midenia.theorytest.questions.QuestionsSource;
import com.midenia.theorytest.statistics.Statistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A test in progress or finished: one QuestionResult per question, in test order, plus the
 * screen state that must survive recreation and travel between the test screens.
 * currentQuestion is an index into the list of the current questionsListMode.
 */
public class Test implements Parcelable {
    private TestType type;
    private ArrayList<QuestionResult> questionResults = new ArrayList<>();
    private int currentQuestion;
    private QuestionsListMode questionsListMode = QuestionsListMode.All;
    /**
     * These are remaining times saved with the test; this class stores them but never counts them
     * down.
     */
    private long timeUntilFinished;
    private long timeUntilQuestionFinished;
    private boolean testPaused;
    private boolean testPausedBetweenParts;
    private boolean flaggedReview;
    private boolean reviewOpened;

    private Test(TestType type) {
        this.type = type;
    }

    /**
     * Answers of questions that are not ordered are shuffled. Outside mock tests the questions
     * start with their stored flags.
     */
    public static Test create(Context context, TestType type, List<Integer> globalIds) {
        QuestionsSource source = QuestionsSource.instance(context);
        Statistics statistics = Statistics.instance(context);
        Test test = new Test(type);
        for (int globalId : globalIds) {
            Question question = source.getQuestion(globalId);
            QuestionResult result = new QuestionResult(globalId);
            // The shuffle is a permutation of 0..n-1 over the answer list. For example, 4 answers
            // might give [3,0,2,1], so slot 0 shows answer 3.
            if (!question.isOrdered()) {
                ArrayList<Integer> shuffle = new ArrayList<>();
                for (int i = 0; i < question.getAnswers().size(); i++) {
                    shuffle.add(i);
                }
                Collections.shuffle(shuffle);
                result.setAnswersShuffle(shuffle);
            }
            // Mock questions keep the default false flag, so every mock starts unflagged.
            if (type != TestType.Mock) {
                result.setFlagged(statistics.isFlagged(question.getIdentifier()));
            }
            // Results are appended in globalIds order, which becomes the test order. A repeated
            // globalId gets two independent results.
            test.questionResults.add(result);
        }
        return test;
    }

    /**
     * Same as create, with questions given by identifier.
     */
    public static Test createTest(Context context, TestType type, List<String> identifiers) {
        QuestionsSource source = QuestionsSource.instance(context);
        List<Integer> globalIds = new ArrayList<>();
        for (String identifier : identifiers) {
            // Each identifier must exist among the loaded questions, because the lookup goes
            // through questionsMap and then the question's globalId.
            globalIds.add(source.getQuestion(identifier).getGlobalId());
        }
        return create(context, type, globalIds);
    }

    public TestType getType() {
        return type;
    }

    public List<QuestionResult> getQuestionResults() {
        // The live list is returned, so changes callers make to it change the test.
        return questionResults;
    }

    public int getCurrentQuestion() {
        return currentQuestion;
    }

    public void setCurrentQuestion(int currentQuestion) {
        this.currentQuestion = currentQuestion;
    }

    public QuestionsListMode getQuestionsListMode() {
        return questionsListMode;
    }

    public void setQuestionsListMode(QuestionsListMode questionsListMode) {
        this.questionsListMode = questionsListMode;
    }

    public long getTimeUntilFinished() {
        return timeUntilFinished;
    }

    public void setTimeUntilFinished(long timeUntilFinished) {
        this.timeUntilFinished = timeUntilFinished;
    }

    public long getTimeUntilQuestionFinished() {
        return timeUntilQuestionFinished;
    }

    public void setTimeUntilQuestionFinished(long timeUntilQuestionFinished) {
        this.timeUntilQuestionFinished = timeUntilQuestionFinished;
    }

    public boolean isTestPaused() {
        return testPaused;
    }

    public void pauseTest() {
        testPaused = true;
    }

    public void resumeTest() {
        testPaused = false;
    }

    public boolean isTestPausedBetweenParts() {
        return testPausedBetweenParts;
    }

    public void setTestPausedBetweenParts(boolean testPausedBetweenParts) {
        this.testPausedBetweenParts = testPausedBetweenParts;
    }

    public boolean isFlaggedReview() {
        return flaggedReview;
    }

    public void setFlaggedReview(boolean flaggedReview) {
        this.flaggedReview = flaggedReview;
    }

    public boolean isReviewOpened() {
        return reviewOpened;
    }

    public void setReviewOpened(boolean reviewOpened) {
        this.reviewOpened = reviewOpened;
    }

    protected Test(Parcel in) {
        // Enums are parcelled by ordinal, so reordering the TestType or QuestionsListMode
        // constants would restore a saved test with a different type or mode.
        type = TestType.values()[in.readInt()];
        // Fills the list that the field initializer already created.
        in.readTypedList(questionResults, QuestionResult.CREATOR);
        currentQuestion = in.readInt();
        questionsListMode = QuestionsListMode.values()[in.readInt()];
        timeUntilFinished = in.readLong();
        timeUntilQuestionFinished = in.readLong();
        testPaused = in.readByte() != 0;
        testPausedBetweenParts = in.readByte() != 0;
        flaggedReview = in.readByte() != 0;
        reviewOpened = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type.ordinal());
        dest.writeTypedList(questionResults);
        dest.writeInt(currentQuestion);
        dest.writeInt(questionsListMode.ordinal());
        dest.writeLong(timeUntilFinished);
        dest.writeLong(timeUntilQuestionFinished);
        dest.writeByte((byte) (testPaused ? 1 : 0));
        dest.writeByte((byte) (testPausedBetweenParts ? 1 : 0));
        dest.writeByte((byte) (flaggedReview ? 1 : 0));
        dest.writeByte((byte) (reviewOpened ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Test> CREATOR = new Creator<Test>() {
        @Override
        public Test createFromParcel(Parcel in) {
            return new Test(in);
        }

        @Override
        public Test[] newArray(int size) {
            return new Test[size];
        }
    };
}
