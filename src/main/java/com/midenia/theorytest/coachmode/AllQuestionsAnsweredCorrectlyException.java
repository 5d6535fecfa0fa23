package com.midenia.theorytest.coachmode;

/**
 * The coach cycle ended at the first level: the level went up to SECOND.
 */
public class AllQuestionsAnsweredCorrectlyException extends Exception {
}
