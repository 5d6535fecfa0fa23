package com.midenia.theorytest.questions;

import android.content.Context;

import com.midenia.refactoring.data.questions.provider.legacy.LegacyJsonQuestionsProvider;
import com.midenia.theorytest.model.Question;

import java.util.List;

import io.reactivex.Completable;

/**
 * Process-wide access to the questions of questions.json, kept in a Repository that the first
 * questions provider to parse the file fills (see getRepository).
 */
public class QuestionsSource {
    private static QuestionsSource instance;

    private final Repository repository = new Repository();
    private final LegacyJsonQuestionsProvider provider;
    private boolean repositoryGiven;

    private QuestionsSource(Context context) {
        provider = new LegacyJsonQuestionsProvider(context);
    }

    /**
     * Only the first caller's application context is kept.
     */
    public static synchronized QuestionsSource instance(Context context) {
        if (instance == null) {
            instance = new QuestionsSource(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Completes once this source's provider has parsed questions.json; the parse is cached, so it
     * runs once.
     */
    public Completable loadQuestionsCompletable() {
        return provider.getQuestions().ignoreElement();
    }

    public boolean isLoaded() {
        return repository.numberOfTopics > 0;
    }

    /**
     * The repository to fill, given to the first provider that asks; later providers get null, so
     * the questions are never added twice.
     */
    public synchronized Repository getRepository() {
        if (repositoryGiven) {
            return null;
        }
        repositoryGiven = true;
        return repository;
    }

    public Question getQuestion(int globalId) {
        return repository.questionsList.get(globalId);
    }

    public Question getQuestion(String identifier) {
        return repository.questionsList.get(repository.questionsMap.get(identifier));
    }

    public List<Question> getQuestions() {
        return repository.questionsList;
    }

    public int[] getNumberOfQuestions() {
        return repository.numberOfQuestions;
    }

    public int getNumberOfAvailableQuestions() {
        return repository.numberOfAvailableQuestions;
    }

    public String[] getTopicNames() {
        return repository.topicNames;
    }

    public int getNumberOfTopics() {
        return repository.numberOfTopics;
    }

    /**
     * Question texts are not localised in this build, so the text is returned as it is.
     */
    public String getString(String text, Context context) {
        return text;
    }
}
