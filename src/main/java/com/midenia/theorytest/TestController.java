package com.midenia.theorytest;

import android.content.Context;

import com.midenia.dutch.DutchMock;
import com.midenia.refactoring.data.config.AppType;
import com.midenia.refactoring.data.config.Config;
import com.midenia.refactoring.data.config.ConfigImpl;
import com.midenia.theorytest.model.Answer;
import com.midenia.theorytest.model.Question;
import com.midenia.theorytest.model.QuestionResult;
import com.midenia.theorytest.model.QuestionType;
import com.midenia.theorytest.model.QuestionsListMode;
import com.midenia.theorytest.model.Test;
import com.midenia.theorytest.model.TestType;
import com.midenia.theorytest.questions.QuestionsSource;
import com.midenia.theorytest.statistics.Statistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Runs a Test for the test and result screens. Positions are indexes into the list of the
 * current QuestionsListMode; that list is one object that is refilled when the mode changes.
 */
public class TestController {

    public enum Action {
        NOTHING, SHOW_RESULT, SHOW_QUESTION, SHOW_MESSAGE, LAST_QUESTION_WAS_ANSWERED
    }

    protected final Context context;
    protected final Test test;
    protected final QuestionsSource source;
    protected final Statistics statistics;
    private final Config config = ConfigImpl.INSTANCE;
    private final List<QuestionResult> questionResults = new ArrayList<>();
    private boolean questionScrolling;

    public TestController(Context context, Test test) {
        this.context = context;
        this.test = test;
        source = QuestionsSource.instance(context);
        statistics = Statistics.instance(context);
        fillQuestionResults();
    }

    public Test getTest() {
        return test;
    }

    public Question getQuestion(int position) {
        return source.getQuestion(questionResults.get(position).getId());
    }

    public Question getCurrentQuestion() {
        return getQuestion(getCurrentQuestionIndex());
    }

    public QuestionResult getQuestionResult(int position) {
        return questionResults.get(position);
    }

    public QuestionResult getQuestionResult() {
        return getQuestionResult(getCurrentQuestionIndex());
    }

    /**
     * The questions of the current list mode. The same list object is kept and refilled.
     */
    public List<QuestionResult> getQuestionResults() {
        return questionResults;
    }

    /**
     * The stored result of the question at this position (see Statistics).
     */
    public int getQuestionStatistics(int position) {
        return statistics.getQuestionResult(getQuestion(position).getIdentifier());
    }

    /**
     * -1 when the question is not in the current list.
     */
    public int getQuestionPosition(Question question) {
        for (int i = 0; i < questionResults.size(); i++) {
            if (questionResults.get(i).getId() == question.getGlobalId()) {
                return i;
            }
        }
        return -1;
    }

    public int getNumberOfQuestions() {
        return questionResults.size();
    }

    public int getTotalNumberOfQuestions() {
        return test.getQuestionResults().size();
    }

    public int getCurrentQuestionIndex() {
        return test.getCurrentQuestion();
    }

    /**
     * Out-of-range positions are clamped. A Dutch mock never goes back to an earlier question.
     */
    public void setCurrentQuestion(int position) {
        position = Math.max(0, Math.min(position, questionResults.size() - 1));
        if (isDutchMock() && position < getCurrentQuestionIndex()) {
            return;
        }
        test.setCurrentQuestion(position);
    }

    public void setCurrentQuestion(QuestionResult questionResult) {
        int position = questionResults.indexOf(questionResult);
        if (position >= 0) {
            setCurrentQuestion(position);
        }
    }

    public boolean isFirstQuestion() {
        return isFirstQuestion(getCurrentQuestionIndex());
    }

    public boolean isFirstQuestion(int position) {
        return position == 0;
    }

    public boolean isLastQuestion() {
        return getCurrentQuestionIndex() == questionResults.size() - 1;
    }

    /**
     * Selects or deselects the answer shown in slot answerIndex of the current question. A
     * single-answer question swaps its pick; a multi-answer question with all its picks made
     * asks for a deselection first (SHOW_MESSAGE). Once all picks are made, a practice or case
     * study question is checked (SHOW_RESULT); with auto-move on, the test then moves on
     * (SHOW_QUESTION, or LAST_QUESTION_WAS_ANSWERED on the last question). Practice moves on only
     * after a correct answer, so a wrong one stays on screen. Checked questions take no picks.
     */
    public Set<Action> clickAnswer(int answerIndex) {
        Set<Action> actions = new HashSet<>();
        actions.add(Action.NOTHING);
        QuestionResult result = getQuestionResult();
        Question question = getCurrentQuestion();
        if (result.isAnswered() || answerIndex >= question.getAnswers().size()) {
            return actions;
        }
        if (!pickAnswer(question, result, answerIndex)) {
            actions.add(Action.SHOW_MESSAGE);
            return actions;
        }
        if (result.getAnswers().size() < question.getNumberOfCorrectAnswers()) {
            return actions;
        }
        boolean moveOn;
        if (test.getType() == TestType.Mock) {
            moveOn = Options.instance(context).getAutoMoveOptionMock();
        } else {
            checkQuestion();
            actions.add(Action.SHOW_RESULT);
            moveOn = Options.instance(context).getAutoMoveOption() && result.getResult() == 1;
        }
        if (moveOn) {
            actions.add(isLastQuestion() ? Action.LAST_QUESTION_WAS_ANSWERED : Action.SHOW_QUESTION);
        }
        return actions;
    }

    /**
     * Picks the answer in slot answerIndex, or unpicks it when picked. A single-answer question
     * swaps its pick. Returns false, changing nothing, when a multi-answer question already has
     * all its picks.
     */
    public static boolean pickAnswer(Question question, QuestionResult result, int answerIndex) {
        int answerId = result.getAnswerId(answerIndex);
        List<Integer> answers = result.getAnswers();
        if (answers.contains(answerId)) {
            answers.remove(Integer.valueOf(answerId));
            return true;
        }
        int needed = question.getNumberOfCorrectAnswers();
        if (needed == 1) {
            answers.clear();
        } else if (answers.size() >= needed) {
            return false;
        }
        answers.add(answerId);
        return true;
    }

    /**
     * Checks the current question: its result becomes 1, -1, or 0 when no full answer was given.
     */
    public void checkQuestion() {
        checkQuestion(getCurrentQuestion(), getQuestionResult());
    }

    public boolean isQuestionChecked() {
        return getQuestionResult().isAnswered();
    }

    /**
     * True when the question at this position has a full answer to check.
     */
    public boolean isCheckEnabled(int position) {
        Question question = getQuestion(position);
        QuestionResult result = getQuestionResult(position);
        if (question.getQuestionType() == QuestionType.EnterValue) {
            return !result.getOpenAnswer().trim().isEmpty();
        }
        return result.getAnswers().size() == question.getNumberOfCorrectAnswers();
    }

    /**
     * Scores the finished test. Every question is checked; a practice test keeps only the
     * questions that were asked or answered. Practice and case-study results go into the
     * question statistics, a mock's score into the mock statistics. The list is reset to all
     * questions for the results screen.
     */
    public void checkTest() {
        List<QuestionResult> results = test.getQuestionResults();
        if (test.getType() == TestType.Practice) {
            Iterator<QuestionResult> iterator = results.iterator();
            while (iterator.hasNext()) {
                QuestionResult result = iterator.next();
                if (!result.isAsked() && !result.isAttempted()) {
                    iterator.remove();
                }
            }
        }
        for (QuestionResult result : results) {
            if (!result.isAnswered()) {
                checkQuestion(source.getQuestion(result.getId()), result);
            }
        }
        if (test.getType() == TestType.Practice || test.getType() == TestType.CaseStudy) {
            for (QuestionResult result : results) {
                if (result.getResult() != 0) {
                    statistics.setQuestionsStat(source.getQuestion(result.getId()), result.getResult());
                }
            }
        } else if (test.getType() == TestType.Mock) {
            saveMockStatistics(results);
        }
        test.setFlaggedReview(false);
        test.setQuestionsListMode(QuestionsListMode.All);
        test.setCurrentQuestion(0);
        fillQuestionResults();
    }

    /**
     * Marks the hint as used and returns it. A question answered with the hint counts as wrong.
     */
    public String hintUsed() {
        QuestionResult result = getQuestionResult();
        result.setHintUsed(true);
        if (result.isAnswered() && result.getResult() == 1) {
            result.setResult(-1);
        }
        return getCurrentQuestion().getHint();
    }

    /**
     * Outside mock tests the flag is stored in the statistics at once.
     */
    public void changeFlagged() {
        QuestionResult result = getQuestionResult();
        boolean flagged = result.changeFlagged();
        if (test.getType() != TestType.Mock) {
            String identifier = getCurrentQuestion().getIdentifier();
            if (flagged) {
                statistics.starQuestion(identifier);
            } else {
                statistics.unstarQuestion(identifier);
            }
        }
    }

    public boolean isFlagged() {
        return getQuestionResult().isFlagged();
    }

    public boolean isFlagged(int position) {
        return getQuestionResult(position).isFlagged();
    }

    /**
     * Hazard questions of a Dutch mock cannot be flagged.
     */
    public boolean canFlagQuestion() {
        return !isDutchMock() || DutchMock.INSTANCE.canFlagQuestion(getCurrentQuestion());
    }

    public int getNumberOfFlaggedQuestions() {
        return count(QuestionsListMode.Flagged);
    }

    public int getNumberOfUnattemptedQuestons() {
        return count(QuestionsListMode.Unattempted);
    }

    /**
     * Switches the listed questions. Returns false, changing nothing, when the mode is the
     * current one or has no questions.
     */
    public boolean setQuestionsListMode(QuestionsListMode mode) {
        if (mode == test.getQuestionsListMode() || count(mode) == 0) {
            return false;
        }
        test.setQuestionsListMode(mode);
        test.setCurrentQuestion(0);
        fillQuestionResults();
        return true;
    }

    public QuestionsListMode getQuestionsListMode() {
        return test.getQuestionsListMode();
    }

    /**
     * The number of questions in each mode that has any.
     */
    public HashMap<QuestionsListMode, Integer> getAvailableModes() {
        HashMap<QuestionsListMode, Integer> modes = new HashMap<>();
        for (QuestionsListMode mode : QuestionsListMode.values()) {
            int count = count(mode);
            if (count > 0) {
                modes.put(mode, count);
            }
        }
        return modes;
    }

    public boolean isFlaggedReview() {
        return test.isFlaggedReview();
    }

    public void setFlaggedReview(boolean flaggedReview) {
        test.setFlaggedReview(flaggedReview);
    }

    public boolean newToAskAboutFlaggedReviewBeforeFinish() {
        return !test.isFlaggedReview() && getNumberOfFlaggedQuestions() > 0;
    }

    public void setQuestionScrolling(boolean questionScrolling) {
        this.questionScrolling = questionScrolling;
    }

    public boolean isQuestionScrolling() {
        return questionScrolling;
    }

    /**
     * Records that the question at this position was shown to the user.
     */
    public void setQuestionAsked(int position) {
        if (position >= 0 && position < questionResults.size()) {
            questionResults.get(position).setAsked(true);
        }
    }

    /**
     * A Dutch mock pauses after the last question of parts one and two.
     */
    public boolean needToShowPartsDividerScreen() {
        if (!isDutchMock() || test.getQuestionsListMode() != QuestionsListMode.All) {
            return false;
        }
        int index = getCurrentQuestionIndex();
        return DutchMock.INSTANCE.isLastQuestionInPartOne(index) || DutchMock.INSTANCE.isLastQuestionInPartTwo(index);
    }

    public boolean needToShowPrevButtonInMock() {
        return !isDutchMock();
    }

    public boolean isReviewOpened() {
        return test.isReviewOpened();
    }

    public void onReviewOpened() {
        test.setReviewOpened(true);
    }

    public void onReviewClosed() {
        test.setReviewOpened(false);
    }

    /**
     * Only Dutch mock questions have their own time limit.
     */
    public boolean hasQuestionTimeLimit() {
        return isDutchMock() && DutchMock.INSTANCE.hasQuestionDutchLimit(getCurrentQuestion());
    }

    public int getQuestionTimeLimit() {
        return DutchMock.INSTANCE.getQuestionDutchLimit(getCurrentQuestion());
    }

    public long getTestTimeLimit() {
        return config.getMockTestTime();
    }

    /**
     * The current question's time is over: the test moves on to the next question.
     */
    public Action questionTimeIsUp() {
        return isLastQuestion() ? Action.LAST_QUESTION_WAS_ANSWERED : Action.SHOW_QUESTION;
    }

    private boolean isDutchMock() {
        return test.getType() == TestType.Mock && config.getAppType() == AppType.Cbr;
    }

    private void fillQuestionResults() {
        questionResults.clear();
        for (QuestionResult result : test.getQuestionResults()) {
            if (isInMode(result, test.getQuestionsListMode())) {
                questionResults.add(result);
            }
        }
    }

    private int count(QuestionsListMode mode) {
        int count = 0;
        for (QuestionResult result : test.getQuestionResults()) {
            if (isInMode(result, mode)) {
                count++;
            }
        }
        return count;
    }

    private static boolean isInMode(QuestionResult result, QuestionsListMode mode) {
        switch (mode) {
            case Correct:
                return result.getResult() == 1;
            case Wrong:
                return result.getResult() != 1;
            case Flagged:
                return result.isFlagged();
            case Unattempted:
                return !result.isAttempted();
            default:
                return true;
        }
    }

    private void checkQuestion(Question question, QuestionResult result) {
        result.setResult(score(question, result));
        result.setAnswered(true);
    }

    /**
     * 1 when all picks are correct, -1 when any is wrong, 0 without a full answer. A typed value
     * must equal the first answer's text, ignoring case and surrounding spaces. With the hint
     * used, a correct answer counts as wrong.
     */
    public static int score(Question question, QuestionResult result) {
        int value;
        if (question.getQuestionType() == QuestionType.EnterValue) {
            String typed = result.getOpenAnswer().trim();
            if (typed.isEmpty()) {
                value = 0;
            } else {
                value = question.getAnswers().get(0).getText().trim().equalsIgnoreCase(typed) ? 1 : -1;
            }
        } else if (result.getAnswers().size() != question.getNumberOfCorrectAnswers()) {
            value = 0;
        } else {
            value = 1;
            for (int answerId : result.getAnswers()) {
                Answer answer = question.getAnswers().get(answerId);
                if (!answer.isCorrect()) {
                    value = -1;
                }
            }
        }
        if (value == 1 && result.isHintUsed()) {
            value = -1;
        }
        return value;
    }

    /**
     * Stores {correct answers, percent, percent of each topic} with the finish time, and for a
     * Dutch mock also its three part percentages.
     */
    private void saveMockStatistics(List<QuestionResult> results) {
        int topics = source.getNumberOfTopics();
        int[] topicCorrect = new int[topics];
        int[] topicTotal = new int[topics];
        int correct = 0;
        for (QuestionResult result : results) {
            int topic = source.getQuestion(result.getId()).getTopicId();
            topicTotal[topic]++;
            if (result.getResult() == 1) {
                topicCorrect[topic]++;
                correct++;
            }
        }
        int[] item = new int[topics + 2];
        item[0] = correct;
        item[1] = results.isEmpty() ? 0 : correct * 100 / results.size();
        for (int i = 0; i < topics; i++) {
            item[i + 2] = topicTotal[i] == 0 ? 0 : topicCorrect[i] * 100 / topicTotal[i];
        }
        long time = System.currentTimeMillis();
        statistics.addMockStatistics(item, time);
        if (config.getAppType() == AppType.Cbr) {
            com.midenia.dutch.DutchMockResult result = new com.midenia.dutch.DutchMockResult(test);
            statistics.addDutchMockStatistics(new long[]{result.getPartOnePercent(),
                    result.getPartTwoPercent(), time, result.getPartThreePercent()});
        }
    }
}
