/*
 * Displays play statistics: one count per star level from 0 to 5, the number of videos played and
 * an average score. The fragment builds its presenter in onCreate and binds its text views in
 * onViewCreated. On every onResume it asks the presenter to subscribe, and the presenter then
 * pushes fresh numbers back through showStatistics. The close icon goes through the presenter,
 * which calls close to finish the host activity.
 */
package com.midenia.hpt.statistics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.midenia.carlite.R;
import com.midenia.hpt.Statistics;

import java.util.Locale;

public class StatisticsFragment extends Fragment implements StatisticsContract.View {
    private StatisticsContract.Presenter presenter;

    private TextView averageScoreText;
    private TextView numberOfVideosPlayedText;
    /**
     * Six fields, index i showing how many clips scored i stars; marks passed to showStatistics
     * must not be longer than this.
     */
    private TextView[] starsResultTexts;

    public static StatisticsFragment newInstance() {
        return new StatisticsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before any view exists, so the presenter must not call back into
        // the view until subscribe runs from onResume.
        presenter = new StatisticsPresenter(this, Statistics.getInstance(getContext()));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_statistics, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        averageScoreText = view.findViewById(R.id.average_score);

        numberOfVideosPlayedText = view.findViewById(R.id.number_of_videos_played);

        starsResultTexts = new TextView[]{
                view.findViewById(R.id._0_stars_result),
                view.findViewById(R.id._1_stars_result),
                view.findViewById(R.id._2_stars_result),
                view.findViewById(R.id._3_stars_result),
                view.findViewById(R.id._4_stars_result),
                view.findViewById(R.id._5_stars_result),
        };

        // The click is routed through the presenter rather than finishing directly, so the
        // presenter decides what closing does.
        view.findViewById(R.id.close_icon).setOnClickListener(v -> presenter.onCloseButtonClicked());

        ((ImageView) view.findViewById(R.id._0_star)).setAlpha(100);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the statistics on each return to the screen, so numbers change after more clips
        // are played.
        presenter.subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.unsubscribe();
    }

    @Override
    public void showStatistics(int[] marks, int numberOfVideosPlayed, int averageScore) {
        averageScoreText.setText(getString(R.string.Average_score_N, averageScore));
        numberOfVideosPlayedText.setText(getString(R.string.Number_of_videos_played_N, numberOfVideosPlayed));
        for (int i = 0; i < marks.length; i++) {
            // Each count is shown with an "x" suffix, so a count of 3 reads "3x".
            starsResultTexts[i].setText(String.format(Locale.getDefault(), "%dx", marks[i]));
        }
    }

    @Override
    public void close() {
        // Finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }
}
