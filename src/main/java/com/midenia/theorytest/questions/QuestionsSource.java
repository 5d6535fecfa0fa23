package com.midenia.theorytest.questions;

import android.content.Context;

import com.midenia.theorytest.Injection;
import com.midenia.theorytest.model.Question;

import java.util.List;

import io.reactivex.Completable;

/**
 * Process-wide access to the questions of questions.json. The repository is filled when the
 * shared questions provider first parses the file (see loadQuestionsCompletable).
 */
public class QuestionsSource {
    private static QuestionsSource instance;

    private final Context context;
    private final Repository repository = new Repository();

    private QuestionsSource(Context context) {
        this.context = context;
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
     * Completes once the questions are in the repository. The file is parsed only once: the
     * shared questions repository's provider caches the parse.
     */
    public Completable loadQuestionsCompletable() {
        return Injection.provideQuestionsRepository(context).getQuestions().ignoreElement();
    }

    public boolean isLoaded() {
        return repository.numberOfTopics > 0;
    }

    public Repository getRepository() {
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
