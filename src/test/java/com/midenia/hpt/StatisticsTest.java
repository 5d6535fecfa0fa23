/*
 * Finishes four one-clip tests through the model, each recorded by finish(app). It then opens the
 * statistics screen and reads its per-star counts, the number played and the average, on two
 * consecutive screens and once more after clearing. loadVideos waits for videos.json so that each
 * clipFinished scores against its hazard windows.
 */
package com.midenia.hpt;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.midenia.carlite.R;
import com.midenia.hpt.statistics.StatisticsActivity;
import com.midenia.refactoring.DeepRiverApplication;
import com.midenia.refactoring.data.hpt.video.HptVideoRepository;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/**
 * Finished clips counted by stars (their mark per hazard, rounded), kept across restarts.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private DeepRiverApplication app;
    private HptVideoRepository repository;

    @Before
    public void loadVideos() {
        app = (DeepRiverApplication) RuntimeEnvironment.getApplication();
        repository = app.getAppModule().getHptVideoRepo();
        HptDevice.awaitVideos(repository);
    }

    /**
     * A clip's whole life, in order: create it with a 60000 ms duration, play, click, score, then
     * finish, after which the statistics count it.
     */
    private void finish(String clip, int... clicks) {
        Test test = Test.createTest(Collections.singletonList((float) HptDevice.CLIP_MS), Collections.singletonList(clip));
        test.playClip();
        for (int click : clicks) {
            test.click(click);
        }
        test.clipFinished(repository);
        test.finish(app);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @org.junit.Test
    public void screenCountsClipsByStars() {
        finish("CGI_1", 10000);         // 5 over 2 hazards: 2.5 stars round to 3
        finish("clip29", 13000);        // 3 over 1 hazard: 3
        finish("CGI_21", 16000, 38500); // 1 + 2 over 2 hazards: 1.5 round to 2
        finish("CGI_22", 13000, 14000, 15000, 16000, 17000); // a pattern: 0

        ActivityController<StatisticsActivity> controller = Robolectric.buildActivity(StatisticsActivity.class).setup();
        // Two passes: the second reads a recreated screen, so the counts must come from stored
        // results and not from the first activity's state.
        for (int restart = 0; restart < 2; restart++) {
            StatisticsActivity activity = controller.get();
            assertEquals("2x", text(activity, R.id._3_stars_result));
            assertEquals("1x", text(activity, R.id._2_stars_result));
            assertEquals("1x", text(activity, R.id._0_stars_result));
            assertEquals("0x", text(activity, R.id._5_stars_result));
            assertEquals("Videos played: 4", text(activity, R.id.number_of_videos_played));
            // (3 + 3 + 2 + 0) of 4 times 5 stars
            assertEquals("Average score: 40%", text(activity, R.id.average_score));
            controller.recreate();
        }

        // The clearing goes through the Statistics singleton, and the screen is recreated to read
        // the emptied store.
        Statistics.getInstance(app).clearResults();
        controller.recreate();
        // Cleared results show zero counts rather than blanks.
        assertEquals("0x", text(controller.get(), R.id._3_stars_result));
        assertEquals("Videos played: 0", text(controller.get(), R.id.number_of_videos_played));
    }
}
