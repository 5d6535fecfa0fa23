package com.midenia.theorytest.coachmode;

/**
 * The coach mode's levels, stored by ordinal.
 */
public enum Level {
    FIRST, SECOND, THIRD;

    public static Level fromInt(int value) {
        Level[] levels = values();
        return value >= 0 && value < levels.length ? levels[value] : FIRST;
    }
}
