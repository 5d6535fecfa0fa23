/*
 * Builds a finished two-clip test through the same model calls the scoring tests use, opens the
 * results grid on it, follows a cell's click into the replay screen and checks what that screen
 * draws and shows. The setup installs an expansion file holding CGI_1 and clip29, gives every
 * video a 60000 ms duration and waits until videos.json is read, so clipFinished scores against
 * loaded hazard windows. Surfaces are created by hand, and time passes only when the main looper
 * is idled.
 */
package com.midenia.hpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.midenia.carlite.R;
import com.midenia.hpt.ui.ResultCircleView;
import com.midenia.hpt.ui.SeekBarView;
import com.midenia.hpt.ui.VideoResultActivity;
import com.midenia.hpt.videosresults.VideosResultsActivity;
import com.midenia.refactoring.DeepRiverApplication;
import com.midenia.refactoring.data.hpt.video.HptVideoRepository;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The results of a finished test in a grid, and one clip's replay with its hazard circles, its seek
 * bar's bands and its explanation.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
    private DeepRiverApplication app;
    private HptVideoRepository repository;

    @Before
    public void device() throws Exception {
        app = (DeepRiverApplication) RuntimeEnvironment.getApplication();
        // Passed to clipFinished, so scoring reads the hazards that awaitVideos waited for.
        repository = app.getAppModule().getHptVideoRepo();
        HptDevice.installExpansionFile(app, "CGI_1", "clip29");
        HptDevice.playsVideos();
        HptDevice.awaitVideos(repository);
    }

    /**
     * Reads a view's current text as a String. If the id belongs to a view that isn't a TextView,
     * the cast throws and the test fails.
     */
    private static String text(android.app.Activity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Native graphics mode makes Bitmap.getPixel return what the seek bar really drew, and the
     * pixel check below depends on it.
     */
    @org.junit.Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gridShowsEachClipsStarsAndOpensItsReplay() {
        // CGI_1 gets one click at 10000 ms, the first millisecond of its first hazard's top band
        // (5 marks), and none in its second hazard. clip29 gets no clicks at all.
        Test test = Test.createTest(Arrays.asList(60000f, 60000f), Arrays.asList("CGI_1", "clip29"));
        test.playClip();
        test.click(10000);
        test.clipFinished(repository);
        test.playClip();
        test.clipFinished(repository);
        test.finish(app);

        VideosResultsActivity results = Robolectric.buildActivity(VideosResultsActivity.class,
                new Intent(app, VideosResultsActivity.class).putExtra("Test", test)).setup().get();
        GridView grid = results.findViewById(R.id.results_grid);
        assertEquals(2, grid.getAdapter().getCount());
        // CGI_1: 5 marks over 2 hazards, 2.5 stars shown as 3.
        View cell = grid.getAdapter().getView(0, null, grid);
        // Star 3 opaque (alpha 255) and star 4 dimmed to alpha 100 pins the boundary of the
        // rounding exactly at three.
        assertEquals(255, ((ImageView) cell.findViewById(R.id.star_ic_3)).getImageAlpha());
        assertEquals(100, ((ImageView) cell.findViewById(R.id.star_ic_4)).getImageAlpha());

        grid.performItemClick(cell, 0, 0);
        // The grid starts the replay itself. Its recorded Intent is then used to build
        // VideoResultActivity, as the system would.
        Intent replay = shadowOf(results).getNextStartedActivity();
        ActivityController<VideoResultActivity> controller = Robolectric.buildActivity(VideoResultActivity.class, replay).setup();
        VideoResultActivity activity = controller.get();
        HptDevice.createSurface(activity.findViewById(R.id.surfaceView));
        // Twelve seconds of looper time play the replay into the first hazard, and the info panel
        // stays hidden while it plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(View.GONE, activity.findViewById(R.id.resumeLayout).getVisibility());

        // At 12 s the first hazard's circle, 0.05 to 0.1 of the video's width across from 10 to
        // 15 s, is 0.07 of it across: a radius of 0.035.
        List<Float> radii = new ArrayList<>();
        ((ResultCircleView) activity.findViewById(R.id.circleView)).onDraw(new Canvas() {
            // Only drawCircle is overridden, to collect radii. Any other drawing the view does
            // goes to the plain Canvas.
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                radii.add(radius);
            }
        });
        assertEquals(1, radii.size());
        // 0.07 matches a linear growth: 0.05 + (12 − 10) / (15 − 10) × 0.05. Halving the fraction
        // times the video width gives the pixel radius, and the 0.5 px tolerance absorbs float
        // rounding.
        assertEquals(0.07f * activity.getVideoWidth() / 2, radii.get(0), 0.5f);
        // Half-way down the seek bar's bands, the first band of the first hazard (10 to 11 s) has
        // its darkest shade, 0x227D22 (its edges are 0x51B251).
        SeekBarView bar = activity.findViewById(R.id.seekbarView);
        // The bar must already be laid out, because a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        // Multiplying before dividing keeps the x position from truncating to 0 (10500 / 60000 is
        // 0 in int). 10500 ms is the middle of the 10000–11000 ms band. The tolerance of 2 allows
        // for shading at the pixel.
        assertEquals(0x7D, Color.green(bitmap.getPixel(bar.getWidth() * 10500 / 60000, bar.getHeight() * 5 / 8)), 2);

        // The info button, first in the left navigation.
        ((ViewGroup) activity.findViewById(R.id.leftNavigation)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.resumeLayout).getVisibility());
        // The first grid cell is shown as clip 1, counting from 1.
        assertEquals("Clip 1 of 2", text(activity, R.id.clipTitle));
        // Counts the single click given to CGI_1.
        assertEquals("Number of clicks: 1", text(activity, R.id.numberOfClicksText));
        // Hidden since the clip was scored with no cheating type.
        assertEquals(View.GONE, activity.findViewById(R.id.cheatingTypeText).getVisibility());
        assertEquals("Click as soon as the hazard starts to develop.", text(activity, R.id.importantText));

        // Recreated (rotated) with the info shown, the screen plays the clip again.
        controller.recreate();
        // recreate() replaces the activity object, so the old reference is dropped. The new
        // screen's surface must be created again before it can play.
        activity = controller.get();
        HptDevice.createSurface(activity.findViewById(R.id.surfaceView));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second is enough for the replay to be playing again, even though the info panel was
        // open before recreation.
        assertTrue(activity.isPlaying());
    }
}
