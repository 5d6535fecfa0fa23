package com.midenia.theorytest.model;

/**
 * Which questions of a test are listed: all of them or a subset by result or flag.
 */
public enum QuestionsListMode {
    All, Correct, Wrong, Flagged, Unattempted
}
