package com.midenia.refactoring.data.preferences.legacy;

import com.midenia.theorytest.coachmode.Level;

/**
 * One-time tips and counters of the older screens, kept in the default shared preferences.
 */
public interface Preferences {
    boolean wasInsuranceHelpShowed();

    void insuranceHelpWasShowed();

    boolean wasReuseDetailsTipShowed();

    void reuseDetailsWasShowed();

    boolean isMockByTopicStatisticsInfoShowed();

    void mockByTopicStatisticsInfoShowed();

    /**
     * Returns the count after this start.
     */
    int incrementNumberOfHWCodeAppStarts();

    boolean wasHWCodeAppRated();

    void hwCodeAppWasRated();

    boolean isMockTestReviewShowed();

    void mockTestReviewInfoShowed();

    Level getCoachLevel();

    void saveCoachLevel(Level level);
}
