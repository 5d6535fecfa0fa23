package com.midenia.theorytest.coachmode;

/**
 * The coach cycle ended at the second level or later: the level is THIRD.
 */
public class AllQuestionsAnsweredCorrectlyTwiceException extends Exception {
}
