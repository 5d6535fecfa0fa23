/*
 * Serves a coach-mode test from a CoachModeModel and fills an empty model with a block of
 * questions chosen by stored statistics. Every read of the count, an identifier or a result first
 * calls generateBlock. The block is therefore made lazily on first access and reused for as long
 * as the model holds questions. Position reads and writes go straight to the model and never
 * trigger generation.
 */
package com.midenia.theorytest.repository;

import com.midenia.refactoring.data.questions.QuestionsRepository;
import com.midenia.theorytest.coachmode.CoachModeModel;
import com.midenia.theorytest.model.Question;
import com.midenia.theorytest.model.QuestionResult;
import com.midenia.theorytest.statistics.StatisticsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A coach test kept in its CoachModeModel. An empty model gets a block of up to BLOCK_SIZE of
 * the available questions, taken from the lowest stored result up (wrong, then new, then known)
 * and shuffled, with shuffled answers unless a question is ordered.
 */
public class CoachRepository extends BaseTestRepository {
    private static final int BLOCK_SIZE = 30;

    private final StatisticsService statisticsService;
    private final CoachModeModel model;

    public CoachRepository(QuestionsRepository questionsRepository, StatisticsService statisticsService,
                           CoachModeModel model) {
        super(questionsRepository);
        this.statisticsService = statisticsService;
        this.model = model;
    }

    @Override
    public int getCurrentPosition() {
        return model.getCurrentPosition();
    }

    @Override
    public void setCurrentPosition(int position) {
        model.setCurrentPosition(position);
    }

    @Override
    public int getNumberOfQuestions() {
        generateBlock();
        return model.getQuestions().size();
    }

    @Override
    public String getQuestionId(int position) {
        generateBlock();
        return model.getQuestions().get(position);
    }

    @Override
    public QuestionResult getQuestionResult(int position) {
        generateBlock();
        return model.getQuestionResults().get(position);
    }

    private void generateBlock() {
        // A model that already has questions keeps its block, including one restored along with
        // the model.
        if (!model.getQuestions().isEmpty()) {
            return;
        }
        // The TreeMap orders groups by ascending stored score, so negative scores come first, then
        // 0, then positive scores.
        Map<Integer, List<Question>> groups = new TreeMap<>();
        // blockingGet waits for the questions on the calling thread.
        for (Question question : questionsRepository.getQuestions().blockingGet()) {
            int group = statisticsService.getQuestionResult(question.getIdentifier());
            if (!groups.containsKey(group)) {
                groups.put(group, new ArrayList<>());
            }
            groups.get(group).add(question);
        }
        List<Question> block = new ArrayList<>();
        for (List<Question> group : groups.values()) {
            Collections.shuffle(group);
            // Each group fills only the room that is left. With 12 questions at negative scores
            // and 40 at 0, all 12 are taken, then 18 of the shuffled new ones, and later groups
            // add none.
            block.addAll(group.subList(0, Math.min(group.size(), BLOCK_SIZE - block.size())));
        }
        // Shuffled again so the questions are not shown grouped by score.
        Collections.shuffle(block);
        for (Question question : block) {
            QuestionResult result = new QuestionResult(question.getGlobalId());
            if (!question.isOrdered()) {
                ArrayList<Integer> shuffle = new ArrayList<>();
                for (int i = 0; i < question.getAnswers().size(); i++) {
                    shuffle.add(i);
                }
                Collections.shuffle(shuffle);
                result.setAnswersShuffle(shuffle);
            }
            // Identifiers and results are appended together, which keeps index i of both lists on
            // the same question.
            model.getQuestions().add(question.getIdentifier());
            model.getQuestionResults().add(result);
        }
    }
}
