/*
 * Drives VideoTestActivityV2 with a one-clip CGI_1 test. The expansion file, 60000 ms media and
 * loaded videos.json are set up first, and the surface is created by hand. Time advances only
 * through playFor, which idles the main looper. tap sends a single ACTION_DOWN at the view's (10,
 * 10), which the screen counts as a click. The first test checks scoring and the hand-off to the
 * results screen, and the second checks that a clip paused before recreation restarts from its
 * start.
 */
package com.midenia.hpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midenia.carlite.R;
import com.midenia.hpt.model.ClipResult;
import com.midenia.hpt.ui.VideoTestActivityV2;
import com.midenia.hpt.videosresults.VideosResultsActivity;
import com.midenia.refactoring.DeepRiverApplication;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

/**
 * A clip test played from the expansion file: taps while the clip plays are clicks, and the end of
 * the last clip scores the test and opens its results.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTestTest {
    private DeepRiverApplication app;

    @Before
    public void device() throws Exception {
        app = (DeepRiverApplication) RuntimeEnvironment.getApplication();
        HptDevice.installExpansionFile(app, "CGI_1");
        HptDevice.playsVideos();
        HptDevice.awaitVideos(app.getAppModule().getHptVideoRepo());
    }

    private static void playFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Only the down event is sent, with no ACTION_UP. Both event times are now, so the event is a
     * fresh touch.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @org.junit.Test
    public void clipIsScoredFromItsClicksAndTheResultsOpen() {
        Test test = Test.createTest(Collections.singletonList((float) HptDevice.CLIP_MS), Collections.singletonList("CGI_1"));
        VideoTestActivityV2 activity = Robolectric.buildActivity(VideoTestActivityV2.class,
                new Intent(app, VideoTestActivityV2.class).putExtra("Test", test)).setup().get();
        View surface = activity.findViewById(R.id.surfaceView);
        HptDevice.createSurface(activity.findViewById(R.id.surfaceView));

        // Before any clip starts, the header counts from 0.
        assertEquals("Clip 0 of 1", ((TextView) activity.findViewById(R.id.headerText)).getText().toString());
        // Before the first clip there is no last clip to review.
        activity.findViewById(R.id.resumeButton).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.nextClipButton).performClick();
        // Starts the clip. 10500 ms later the tap falls in the first hazard's top band, worth 5.
        playFor(10500);
        tap(surface);
        // 10500 + 26500 = 37000 ms is the third band of the 35000–40000 ms hazard, worth 3.
        playFor(26500);
        tap(surface);
        // Each click adds one view to the footer.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.footer)).getChildCount());
        // A further full clip length runs past the clip's end, which ends the last clip and scores
        // the test.
        playFor(HptDevice.CLIP_MS);

        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideosResultsActivity.class.getName(), results.getComponent().getClassName());
        // The results screen gets the scored test as a Parcelable under the same "Test" key the
        // test screen was started with.
        ClipResult result = ((Test) results.getParcelableExtra("Test")).getResults().get(0);
        assertEquals(2, result.getClicks().size());
        assertEquals(5 + 3, result.getTotalMark());
        assertEquals(0, result.getCheatingType());
        assertTrue(activity.isFinishing());
        // The statistics store keeps 5 + 3 as the clip's last score.
        assertEquals(Integer.valueOf(8), Statistics.getInstance(app).getResult("CGI_1").getLastScore());
    }

    @org.junit.Test
    public void clipPausedBeforeTheScreenIsRecreatedPlaysAgainOnResume() {
        Test test = Test.createTest(Collections.singletonList((float) HptDevice.CLIP_MS), Collections.singletonList("CGI_1"));
        ActivityController<VideoTestActivityV2> controller = Robolectric.buildActivity(VideoTestActivityV2.class,
                new Intent(app, VideoTestActivityV2.class).putExtra("Test", test)).setup();
        HptDevice.createSurface(controller.get().findViewById(R.id.surfaceView));
        controller.get().findViewById(R.id.nextClipButton).performClick();
        // Pauses 5000 ms into the clip.
        playFor(5000);
        controller.get().findViewById(R.id.pausePlay).performClick();

        // Rotated while paused: resuming on the new screen plays the clip from its start.
        controller.recreate();
        VideoTestActivityV2 activity = controller.get();
        HptDevice.createSurface(activity.findViewById(R.id.surfaceView));
        // The same button resumes.
        activity.findViewById(R.id.pausePlay).performClick();
        // A tap 10500 ms after resuming scores 5 only if the clip restarted from 0. Continued from
        // 5000 ms, it would fall at 15500 ms, past the 15000 ms end of the window, and score 0.
        playFor(10500);
        tap(activity.findViewById(R.id.surfaceView));
        // Only the new screen's click is in the footer.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.footer)).getChildCount());
        playFor(HptDevice.CLIP_MS);

        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(5, ((Test) results.getParcelableExtra("Test")).getResults().get(0).getTotalMark());
    }
}
