package com.midenia.theorytest.model;

/**
 * How a question is answered: by picking answers, by yes/no, or by typing a value. Gson reads the
 * constant names from questions.json.
 */
public enum QuestionType {
    Normal, YesNo, EnterValue
}
