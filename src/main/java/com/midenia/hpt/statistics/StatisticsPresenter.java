/*
 * Reads per-star counts from Statistics on subscribe, derives an average score and pushes
 * everything to the view. Closing is passed straight through to the view.
 */
package com.midenia.hpt.statistics;

import com.midenia.hpt.Statistics;

@SuppressWarnings({"WeakerAccess", "unused"})
class StatisticsPresenter implements StatisticsContract.Presenter {
    private StatisticsContract.View view;
    private Statistics statistics;

    StatisticsPresenter(StatisticsContract.View view, Statistics statistics) {
        this.view = view;
        this.statistics = statistics;
    }

    @Override
    public void subscribe() {
        int[] marks = new int[6];
        int marksSum = 0;
        int scoresSum = 0;
        for (int i = 0; i < marks.length; i++) {
            int markCount = this.statistics.getMarkCount(i);
            marks[i] = markCount;
            marksSum += markCount;
            // Weights each count by its star level, so scoresSum is the total stars earned across
            // all clips.
            scoresSum += markCount * i;
        }
        // The played count comes from Statistics on its own and is not derived from the star
        // counts.
        int numberOfVideosPlayed = statistics.getNumberOfVideosPlayed();
        // Percentage of the maximum stars: counts of one 0-star and one 5-star clip give 5 / (5*2)
        // * 100 = 50. With no counts this is 0/0, which is NaN in float and becomes 0 when cast to
        // int.
        int averageScore = (int) ((float) scoresSum / (5 * marksSum) * 100);
        view.showStatistics(marks, numberOfVideosPlayed, averageScore);
    }

    @Override
    public void unsubscribe() {

    }

    @Override
    public void onCloseButtonClicked() {
        view.close();
    }
}
