/*
 * Pairs the statistics screen with its presenter: the view displays star counts and totals, the
 * presenter loads them.
 */
package com.midenia.hpt.statistics;

interface StatisticsContract {
    interface View {
        /**
         * stars holds one count per star level, indexed by the number of stars.
         */
        void showStatistics(int[] stars, int numberOfVideosPlayed, int averageScore);

        void close();
    }

    interface Presenter {
        void subscribe();

        void unsubscribe();

        void onCloseButtonClicked();
    }
}
