/*
 * Gives test screens uniform access to a test's questions by position. Subclasses supply the
 * storage for the position, count, identifiers and results. This base turns an identifier into a
 * Question, and a topic id into a name, through the shared QuestionsRepository.
 */
package com.midenia.theorytest.repository;

import com.midenia.refactoring.data.questions.QuestionsRepository;
import com.midenia.theorytest.model.Question;
import com.midenia.theorytest.model.QuestionResult;

import io.reactivex.Single;

/**
 * The questions of a running test, by position, with their results and the current position.
 */
public abstract class BaseTestRepository {
    protected final QuestionsRepository questionsRepository;

    protected BaseTestRepository(QuestionsRepository questionsRepository) {
        this.questionsRepository = questionsRepository;
    }

    public abstract int getCurrentPosition();

    public abstract void setCurrentPosition(int position);

    public abstract int getNumberOfQuestions();

    public abstract String getQuestionId(int position);

    public abstract QuestionResult getQuestionResult(int position);

    public Single<Question> getQuestion(int position) {
        // The question is resolved from the identifier at that position, so it follows whatever
        // order the subclass stores.
        return questionsRepository.getQuestion(getQuestionId(position));
    }

    public Single<String> getTopicName(int topicId) {
        return questionsRepository.getTopicName(topicId);
    }
}
