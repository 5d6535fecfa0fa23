/*
 * Implements the legacy tips and counters on the default shared preferences. Each one-time tip is
 * a boolean key that reads false until its setter stores true. The start counter is an int that is
 * read, incremented and written back, and the coach level is stored as its enum ordinal. Writes
 * use apply, so they reach disk in the background while later reads in the same process already
 * see them.
 */
package com.midenia.refactoring.data.preferences.legacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.midenia.theorytest.coachmode.Level;

public class PreferencesImpl implements Preferences {

    /**
     * These strings are the stored key names, so renaming one makes existing users' saved values
     * read as the default.
     */
    private static final String INSURANCE_HELP_SHOWED = "insuranceHelpShowed";
    private static final String REUSE_DETAILS_TIP_SHOWED = "reuseDetailsTipShowed";
    private static final String MOCK_BY_TOPIC_STATISTICS_INFO_SHOWED = "mockByTopicStatisticsInfoShowed";
    private static final String HW_CODE_APP_STARTS = "hwCodeAppStarts";
    private static final String HW_CODE_APP_RATED = "hwCodeAppRated";
    private static final String MOCK_TEST_REVIEW_SHOWED = "mockTestReviewShowed";
    // The key that CoachModeController reads and Settings resets.
    private static final String COACH_MODE_LEVEL = "CoachModeLevel";

    private final SharedPreferences prefs;

    public PreferencesImpl(Context context) {
        // The default preferences file is shared with other code that uses it, so these keys must
        // not clash with theirs.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public boolean wasInsuranceHelpShowed() {
        return prefs.getBoolean(INSURANCE_HELP_SHOWED, false);
    }

    @Override
    public void insuranceHelpWasShowed() {
        prefs.edit().putBoolean(INSURANCE_HELP_SHOWED, true).apply();
    }

    @Override
    public boolean wasReuseDetailsTipShowed() {
        return prefs.getBoolean(REUSE_DETAILS_TIP_SHOWED, false);
    }

    @Override
    public void reuseDetailsWasShowed() {
        prefs.edit().putBoolean(REUSE_DETAILS_TIP_SHOWED, true).apply();
    }

    @Override
    public boolean isMockByTopicStatisticsInfoShowed() {
        return prefs.getBoolean(MOCK_BY_TOPIC_STATISTICS_INFO_SHOWED, false);
    }

    @Override
    public void mockByTopicStatisticsInfoShowed() {
        prefs.edit().putBoolean(MOCK_BY_TOPIC_STATISTICS_INFO_SHOWED, true).apply();
    }

    @Override
    public int incrementNumberOfHWCodeAppStarts() {
        // A missing key reads as 0, so the first call stores and returns 1.
        int starts = prefs.getInt(HW_CODE_APP_STARTS, 0) + 1;
        prefs.edit().putInt(HW_CODE_APP_STARTS, starts).apply();
        return starts;
    }

    @Override
    public boolean wasHWCodeAppRated() {
        return prefs.getBoolean(HW_CODE_APP_RATED, false);
    }

    @Override
    public void hwCodeAppWasRated() {
        prefs.edit().putBoolean(HW_CODE_APP_RATED, true).apply();
    }

    @Override
    public boolean isMockTestReviewShowed() {
        return prefs.getBoolean(MOCK_TEST_REVIEW_SHOWED, false);
    }

    @Override
    public void mockTestReviewInfoShowed() {
        prefs.edit().putBoolean(MOCK_TEST_REVIEW_SHOWED, true).apply();
    }

    @Override
    public Level getCoachLevel() {
        // With no stored level, 0 is passed to Level.fromInt.
        return Level.fromInt(prefs.getInt(COACH_MODE_LEVEL, 0));
    }

    @Override
    public void saveCoachLevel(Level level) {
        // The level is saved as its ordinal and read back through Level.fromInt, so the two must
        // agree on numbering. Reordering the Level constants changes what stored numbers mean.
        prefs.edit().putInt(COACH_MODE_LEVEL, level.ordinal()).apply();
    }
}
