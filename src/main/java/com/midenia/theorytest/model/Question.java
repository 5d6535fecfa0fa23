/*
 * Holds one question's text, picture, hint, answers and answer settings. Of the stored fields,
 * only topicId has a setter. The three transient ints are assigned after construction and are
 * marked transient so serializers that honour the modifier skip them.
 */
package com.midenia.theorytest.model;

import java.util.List;

/**
 * A question as read from questions.json. globalId, id and topicId are set after loading (see
 * LegacyJsonQuestionsProvider); previouslyResult is filled by the search screen.
 */
public class Question {
    private String identifier;
    private int topicId;
    private String text;
    private String picture;
    private String hint;
    private int numberOfCorrectAnswers;
    private QuestionType questionType;
    private boolean ordered;
    private List<Answer> answers;

    /**
     * These ints stay 0 until set, so a question whose global id was never assigned reports 0.
     */
    private transient int globalId;
    private transient int id;
    private transient int previouslyResult;

    public String getIdentifier() {
        return identifier;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public int getGlobalId() {
        return globalId;
    }

    public void setGlobalId(int globalId) {
        this.globalId = globalId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public String getPicture() {
        return picture;
    }

    public String getHint() {
        return hint;
    }

    public int getNumberOfCorrectAnswers() {
        return numberOfCorrectAnswers;
    }

    /**
     * Normal when questions.json gives no type.
     */
    public QuestionType getQuestionType() {
        // A null type maps to Normal here, so this getter never returns null.
        return questionType == null ? QuestionType.Normal : questionType;
    }

    public boolean isOrdered() {
        return ordered;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public int getPreviouslyResult() {
        return previouslyResult;
    }

    public void setPreviouslyResult(int previouslyResult) {
        this.previouslyResult = previouslyResult;
    }
}
