/*
 * Runs a coach-mode practice session over blocks of up to 30 questions drawn from QuestionsSource,
 * taking first from the groups with the lowest per-question statistics value, and drives a
 * CoachModeActivity as the user answers. CoachMode holds the shared state: a list of source
 * indices, a parallel list of QuestionResult objects in the same order, and the current position,
 * which getGlobalIndex turns into a source index. init, or setCoachMode, must run before any other
 * method, since they all read coachMode. Graded answers and flag changes are written through to
 * Statistics, and the coach level is kept in shared preferences.
 */
package com.midenia.theorytest.coachmode;

import android.content.Context;

import com.midenia.theorytest.model.Answer;
import com.midenia.theorytest.model.Question;
import com.midenia.theorytest.model.QuestionResult;
import com.midenia.theorytest.questions.QuestionsSource;
import com.midenia.theorytest.statistics.Statistics;
import com.midenia.theorytest.ui.coachtest.CoachModeActivity;
import com.midenia.theorytest.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class CoachModeController {

    /**
     * Preference key under which the level's ordinal is stored.
     */
    public static final String CURRENT_MODE_LEVEL = "CoachModeLevel";
    /**
     * Largest number of questions one call to generateQuestions appends.
     */
    private static final int BLOCK_SIZE = 30;

    /**
     * The constructor's context must be a CoachModeActivity or the cast fails; it receives the
     * navigation and level-change callbacks.
     */
    private CoachModeActivity activity;
    private Context mContext;
    private CoachMode coachMode;
    private Statistics statistics;
    /**
     * Read once at construction, then advanced and saved by nextQuestion.
     */
    private Level mLevel;

    public enum Action {
        NOTHING, SHOW_QUESTION, SHOW_MESSAGE, SHOW_RESULT
    }

    public CoachModeController(Context context) {
        activity = (CoachModeActivity)context;
        mContext = context;
        mLevel = getLevel();
        statistics = Statistics.instance(mContext);
    }

    public void init() {
        // A fresh CoachMode is needed before generateQuestions, which appends to its lists rather
        // than replacing them.
        coachMode = new CoachMode();
        generateQuestions();
        coachMode.currentQuestion = 0;
    }

    public void setCoachMode(CoachMode coachMode) {
        this.coachMode = coachMode;
    }

    public CoachMode getCoachMode() {
        return coachMode;
    }

    /**
     * The argument is a position in the block. getGlobalIndex maps it to the
     * question source index.
     */
    public Question getQuestion(int position) {
        return QuestionsSource.instance(mContext).getQuestion(
                getGlobalIndex(position)
        );
    }

    public Question getQuestion() {
        return QuestionsSource.instance(mContext).getQuestion(
                getGlobalIndex(coachMode.currentQuestion)
        );
    }

    public QuestionResult getQuestionResult(int position) {
        return coachMode.questionResults.get(position);
    }

    public QuestionResult getQuestionResult() {
        return coachMode.questionResults.get(coachMode.currentQuestion);
    }

    /**
     * Returns the stored statistics value for the question at a block position, the same value
     * filterQuestionsByGroups groups on.
     */
    public int getPreviouslyStatistics(int position) {
        Question q = QuestionsSource.instance(mContext).getQuestion(
                getGlobalIndex(position)
        );
        return Statistics.instance(mContext).getQuestionResult(q.getIdentifier());
    }

    /**
     *
     * @param answerIndex, index in current question
     */
    public Set<Action> clickAnswer(int answerIndex) {
        // Clicks on an already graded question skip all of this and return only NOTHING.
        QuestionResult result = coachMode.questionResults.get(coachMode.currentQuestion);
        Set<Action> action = new HashSet<>();
        if (!result.isAnswered()) {
            Question question = QuestionsSource.instance(mContext).getQuestion(
                    getGlobalIndex(coachMode.currentQuestion)
            );
            // An index past the question's answer list is ignored.
            if (question.getAnswers().size() <= answerIndex) return Collections.singleton(Action.NOTHING);
            // answerIndex is the on-screen index; the result converts it to the id kept in its
            // answer list, which checkNormalQuestion uses as an index into the question's answers.
            int answerId = result.getAnswerId(answerIndex);
            // A click on a selected answer deselects it; Integer.valueOf makes remove drop that
            // value rather than the element at that index.
            if (result.getAnswers().contains(answerId)) {
                result.getAnswers().remove(Integer.valueOf(answerId));
            } else {
                // On a multi-answer question with every slot filled, a new pick is refused: with 2
                // correct answers and {1, 3} selected, clicking a third answer returns only
                // SHOW_MESSAGE and changes nothing.
                if (question.getNumberOfCorrectAnswers() == result.getAnswers().size()
                        && question.getNumberOfCorrectAnswers() > 1)
                    return Collections.singleton(Action.SHOW_MESSAGE);
                // On a single-answer question a new pick replaces the old one instead of being
                // refused.
                if (question.getNumberOfCorrectAnswers() == 1 && result.getAnswers().size() == 1)
                    result.getAnswers().clear();
                result.getAnswers().add(answerId);
                // Grading happens as soon as the number of picks equals the number of correct
                // answers, and SHOW_RESULT is returned along with NOTHING.
                if (question.getNumberOfCorrectAnswers() == result.getAnswers().size()) {
                    checkQuestion();
                    action.add(Action.SHOW_RESULT);
                }
            }
        }
        action.add(Action.NOTHING);
        return action;
    }

    public int getQuestionPosition(Question question) {
        // Returns -1 when the question's global id is not in the current block.
        return coachMode.questions.indexOf(question.getGlobalId());
    }

    public int getCount() {
        return coachMode.questions.size();
    }

    public boolean isShowingResult() {
        return coachMode.questionResults.get(coachMode.currentQuestion).isAnswered();
    }

    /**
     * Grades the current question, locks it against further clicks through setAnswered, and
     * records a pass only for result 1, so both 0 and -1 are stored as -1.
     */
    public void checkQuestion() {
        Question question = QuestionsSource.instance(mContext).getQuestion(
                getGlobalIndex(coachMode.currentQuestion)
        );
        QuestionResult result = coachMode.questionResults.get(coachMode.currentQuestion);
        checkQuestion(question, result);
        result.setAnswered(true);
        setQuestionStatistics(question, result.getResult() == 1);
    }

    public void nextQuestion() {
        // At the last position the level goes from FIRST to SECOND to THIRD, with THIRD kept as
        // the cap, then is saved and reported to the activity.
        if (coachMode.currentQuestion == coachMode.questions.size() - 1) {
            if (mLevel == Level.FIRST) {
                mLevel = Level.SECOND;
            } else if (mLevel == Level.SECOND) {
                mLevel = Level.THIRD;
            }
            saveLevel(mLevel);
            activity.levelChanged(mLevel);
        } else {
            coachMode.currentQuestion++;
            // Arriving at the last position appends another block, so the session keeps going and
            // the results list grows in step.
            if (coachMode.currentQuestion == coachMode.questions.size() - 1)
                generateQuestions();
            activity.showNextQuestion();
        }
    }

    public void prevQuestion() {
        // Does nothing on the first question.
        if (coachMode.currentQuestion > 0) {
            coachMode.currentQuestion--;
            activity.showPrevQuestion();
        }
    }

    public int getCurrentQuestion() {
        return coachMode.currentQuestion;
    }

    public boolean isFlagged() {
        return getQuestionResult().isFlagged();
    }

    public boolean changeFlagged() {
        QuestionResult qr = getQuestionResult();
        Question question = getQuestion();
        // The toggled flag is mirrored into Statistics as a star or unstar of the question's
        // identifier.
        boolean flagged = qr.changeFlagged();
        if (flagged)
            statistics.starQuestion(question.getIdentifier());
        else
            statistics.unstarQuestion(question.getIdentifier());
        return flagged;
    }

    public boolean isFirstQuestion() {
        return coachMode.currentQuestion == 0;
    }

    public Level getLevel() {
        // Falls back to Level.fromInt(0) when nothing is stored.
        return Level.fromInt(Utils.getIntFromPrefs(mContext, CURRENT_MODE_LEVEL, 0));
    }

    private void saveLevel(Level level) {
        // Stored as the ordinal and read back through Level.fromInt.
        Utils.setIntToPrefs(mContext, CURRENT_MODE_LEVEL, level.ordinal());
    }

    private int getGlobalIndex(int positionIndex) {
        // Throws IndexOutOfBoundsException for a position outside coachMode.questions.
        return coachMode.questions.get(positionIndex);
    }

    private void generateQuestions() {
        List<Integer> questions = new ArrayList<>();
        // Groups come back in ascending key order, so the lowest statistics values are drained
        // first: with 10 questions in group -1 and 50 in group 0, the block takes all 10, then 20
        // random ones from group 0.
        Map<Integer, List<Integer>> questionsByGroup = filterQuestionsByGroups();
        for (int group : questionsByGroup.keySet()) {
            if (questions.size() == BLOCK_SIZE) break;
            // Shuffling a group before taking its prefix picks a random subset; the map is rebuilt
            // on each call, so changing its lists affects nothing else.
            Collections.shuffle(questionsByGroup.get(group));
            int n = questionsByGroup.get(group).size() > (BLOCK_SIZE - questions.size()) ?
                    (BLOCK_SIZE - questions.size()) : questionsByGroup.get(group).size();
            questions.addAll(questionsByGroup.get(group).subList(0, n));
        }
        // The final shuffle mixes the groups so the low-scoring questions are not all at the
        // start.
        Collections.shuffle(questions);
        coachMode.questions.addAll(questions);
        QuestionsSource qs = QuestionsSource.instance(mContext);
        for (int i = 0; i < questions.size(); i++) {
            int pos = questions.get(i);
            Question question = qs.getQuestion(pos);
            // Results are added in the same order as the indices so both lists share positions.
            QuestionResult result = new QuestionResult(pos);
            coachMode.questionResults.add(result);
            // Unordered questions get a random permutation of their answer indices; ordered ones
            // keep their stored order.
            if (!question.isOrdered()) {
                ArrayList<Integer> shuffledList = new ArrayList<>();
                for (int k = 0; k < question.getAnswers().size(); k++)
                    shuffledList.add(k);
                Collections.shuffle(shuffledList);
                result.setAnswersShuffle(shuffledList);
            }
        }
    }

    private Map<Integer, List<Integer>> filterQuestionsByGroups() {
        // Keys are whatever Statistics.getQuestionResult returns for each available question;
        // values are source indices from 0 to count - 1.
        Map<Integer, List<Integer>> hashMap = new HashMap<>();
        QuestionsSource qs = QuestionsSource.instance(mContext);
        Statistics statistics = Statistics.instance(mContext);
        int count = qs.getNumberOfAvailableQuestions();
        for (int i = 0; i < count; i++) {
            String qId = qs.getQuestions().get(i).getIdentifier();
            int group = statistics.getQuestionResult(qId);
            if (hashMap.containsKey(group)) hashMap.get(group).add(i);
            else {
                List<Integer> list = new ArrayList<>();
                list.add(i);
                hashMap.put(group, list);
            }
        }
        // Copying into a TreeMap sorts the groups by key for generateQuestions.
        Map<Integer, List<Integer>> treeMap = new TreeMap<>();
        treeMap.putAll(hashMap);
        return treeMap;
    }

    private void checkQuestion(Question question, QuestionResult result) {
        // Question types other than these leave the result unchanged.
        switch (question.getQuestionType()) {
            case Normal:
            case YesNo:
                checkNormalQuestion(question, result);
                break;
            case EnterValue:
                checkOpenQuestion(question, result);
                break;
        }
    }

    private void checkNormalQuestion(Question question, QuestionResult result) {
        // Result 0 marks a wrong number of picks, -1 a wrong pick and 1 an exact match; since
        // clickAnswer never stores a duplicate, the right count with every pick correct means
        // exactly the correct set was chosen.
        if (result.getAnswers().size() != question.getNumberOfCorrectAnswers()) {
            result.setResult(0);
            return;
        }
        for(int i = 0, size = result.getAnswers().size(); i < size; i++) {
            Answer answer = question.getAnswers().get(result.getAnswers().get(i));
            if (!answer.isCorrect()) {
                result.setResult(-1);
                return;
            }
        }
        result.setResult(1);
    }

    private void checkOpenQuestion(Question question, QuestionResult result) {
        // Compares case-insensitively with the first answer's text; a null open answer counts as
        // wrong.
        if (question.getAnswers().get(0).getText().equalsIgnoreCase(result.getOpenAnswer())) {
            result.setResult(1);
        } else {
            result.setResult(-1);
        }
    }

    private void setQuestionStatistics(Question question, boolean value) {
        Statistics.instance(mContext).setQuestionsStat(question, value ? 1 : -1);
    }

}
