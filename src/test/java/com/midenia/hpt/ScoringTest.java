/*
 * Scores single-clip runs of CGI_1 from lists of click times and checks the marks and cheating
 * types that clipFinished gives. The play helper builds a one-clip test of 60000 ms, plays it,
 * feeds the clicks in order and scores the clip against the repository. loadVideos waits on that
 * repository first, so the hazard windows are loaded before any scoring. The result helper takes
 * that clip's ClipResult.
 */
package com.midenia.hpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.midenia.hpt.model.ClipResult;
import com.midenia.refactoring.DeepRiverApplication;
import com.midenia.refactoring.data.hpt.video.HptVideoRepository;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * The rules of a clip's score, on the shipped videos.json: CGI_1 has a hazard from 10000 to
 * 15000 ms (five bands of 1000 ms) and one from 35000 to 40000 ms.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoringTest {
    private HptVideoRepository repository;

    @Before
    public void loadVideos() {
        repository = ((DeepRiverApplication) RuntimeEnvironment.getApplication()).getAppModule().getHptVideoRepo();
        HptDevice.awaitVideos(repository);
    }

    private Test play(int... clicks) {
        Test test = Test.createTest(Collections.singletonList((float) HptDevice.CLIP_MS), Collections.singletonList("CGI_1"));
        test.playClip();
        for (int click : clicks) {
            test.click(click);
        }
        test.clipFinished(repository);
        return test;
    }

    private ClipResult result(int... clicks) {
        return play(clicks).getResults().get(0);
    }

    @org.junit.Test
    public void firstClickInAHazardWindowScoresFiveToOneByBand() {
        // Both ends of the window are inclusive. 10000 to 10999 ms gives 5, each further 1000 ms
        // one less, and 15000 ms still gives 1.
        assertEquals(0, result(9999).getTotalMark());
        assertEquals(5, result(10000).getTotalMark());
        assertEquals(5, result(10999).getTotalMark());
        assertEquals(4, result(11000).getTotalMark());
        assertEquals(2, result(13999).getTotalMark());
        assertEquals(1, result(14000).getTotalMark());
        assertEquals(1, result(15000).getTotalMark());
        assertEquals(0, result(15001).getTotalMark());
        assertEquals(0, result().getTotalMark());
        // Only a window's first click counts, and the hazards' marks add up.
        assertEquals(2 + 3, result(13500, 14500, 37000).getTotalMark());
        // Every hazard in the clip is counted, clicked or not, so one click still reports 2.
        assertEquals(2, result(13500).getNumberOfHazards());
    }

    @org.junit.Test
    public void moreThanFifteenClicksAMinuteIsCheatingType1AndScoresNothing() {
        int[] clicks = new int[16];
        for (int i = 0; i < clicks.length; i++) {
            // Gaps grow as (2i + 1) × 150 ms: 150, 450, 750 and so on. No two gaps are within 150
            // ms of each other, so the even-gap rule can't fire. The 16th click lands at 10000 +
            // 225 × 150 = 43750 ms, well inside one minute.
            clicks[i] = 10000 + i * i * 150;
        }
        Test test = play(clicks);
        // The flag is reported on the test, and type 1 on the clip's result.
        assertTrue(test.isCheatingDetectedAtPreviousClip());
        assertEquals(1, test.getResults().get(0).getCheatingType());
        assertEquals(0, test.getResults().get(0).getTotalMark());

        ClipResult fifteen = result(Arrays.copyOf(clicks, 15));
        assertEquals(0, fifteen.getCheatingType());
        // 10000 ms opens the first window (5). 10000 + 169 × 150 = 35350 ms is the first click
        // after 35000 and opens the second window (5).
        assertEquals(5 + 5, fifteen.getTotalMark());
    }

    @org.junit.Test
    public void fiveClicksAtEvenGapsAreCheatingType2() {
        // The gaps 2000, 2150, 2000 and 2000 ms differ by at most 150 ms, which counts as even.
        ClipResult pattern = result(10000, 12000, 14150, 16150, 18150);
        assertEquals(2, pattern.getCheatingType());
        assertEquals(0, pattern.getTotalMark());

        // Gaps more than 150 ms apart, or only four clicks, are no pattern.
        assertEquals(0, result(10000, 12000, 14151, 16151, 18151).getCheatingType());
        // Four even clicks fall short of the five a pattern needs. The case above shows that a gap
        // 151 ms off is no pattern either.
        assertFalse(play(10000, 12000, 14000, 16000).isCheatingDetectedAtPreviousClip());
    }
}
