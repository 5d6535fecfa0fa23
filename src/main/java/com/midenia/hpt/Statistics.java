package com.midenia.hpt;

import android.content.Context;
import android.content.SharedPreferences;

import com.midenia.hpt.model.ClipResult;

import java.util.Map;

/**
 * Hazard perception results kept across restarts: each clip's last mark and number of hazards, and
 * how many clips have been played in all. A clip's stars are its mark per hazard, rounded.
 */
public class Statistics {
    private static final String PREFS_NAME = "hptStatistics";
    private static final String LAST_SCORE = "lastScore_";
    private static final String NUMBER_OF_HAZARDS = "numberOfHazards_";
    private static final String VIDEOS_PLAYED = "numberOfVideosPlayed";

    private final SharedPreferences prefs;

    private Statistics(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Every instance reads and writes the same preferences, so none needs to be kept.
     */
    public static Statistics getInstance(Context context) {
        return new Statistics(context);
    }

    /**
     * A clip's last result: lastScore is null when the clip was never played.
     */
    public static class Result {
        private final Integer lastScore;
        private final int numberOfHazards;

        Result(Integer lastScore, int numberOfHazards) {
            this.lastScore = lastScore;
            this.numberOfHazards = numberOfHazards;
        }

        public Integer getLastScore() {
            return lastScore;
        }

        public int getNumberOfHazards() {
            return numberOfHazards;
        }
    }

    public Result getResult(String clipName) {
        Integer lastScore = prefs.contains(LAST_SCORE + clipName) ? prefs.getInt(LAST_SCORE + clipName, 0) : null;
        return new Result(lastScore, prefs.getInt(NUMBER_OF_HAZARDS + clipName, 0));
    }

    public void addResult(ClipResult result) {
        prefs.edit()
                .putInt(LAST_SCORE + result.getName(), result.getTotalMark())
                .putInt(NUMBER_OF_HAZARDS + result.getName(), result.getNumberOfHazards())
                .putInt(VIDEOS_PLAYED, getNumberOfVideosPlayed() + 1)
                .apply();
    }

    /**
     * How many clips have this many stars (0..5) in their last result.
     */
    public int getMarkCount(int stars) {
        int count = 0;
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(LAST_SCORE)) {
                String clipName = entry.getKey().substring(LAST_SCORE.length());
                if (stars(getResult(clipName)) == stars) {
                    count++;
                }
            }
        }
        return count;
    }

    public int getNumberOfVideosPlayed() {
        return prefs.getInt(VIDEOS_PLAYED, 0);
    }

    public void clearResults() {
        prefs.edit().clear().apply();
    }

    private static int stars(Result result) {
        if (result.getNumberOfHazards() == 0) {
            return 0;
        }
        return Math.round((float) result.getLastScore() / result.getNumberOfHazards());
    }
}
