package com.midenia.hpt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.midenia.carlite.R;
import com.midenia.refactoring.presentation.hpt.HptActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * The introduction video plays Intro.mp4 from the expansion file, continues where it was when the
 * app comes back from the background, and closes its screen at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroductionVideoTest {
    @org.junit.Test
    public void introPlaysToTheEndAndCloses() throws Exception {
        HptDevice.installExpansionFile(RuntimeEnvironment.getApplication());
        HptDevice.playsVideos();
        // The player refuses a call its state doesn't allow, as a device's does.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ActivityController<HptActivity> controller = Robolectric.buildActivity(HptActivity.class,
                HptActivity.Companion.intentForIntroduction(RuntimeEnvironment.getApplication())).setup();
        HptActivity activity = controller.get();
        HptDevice.createSurface(activity.findViewById(R.id.surfaceView));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20000));

        // To the background and back: the surface is created again.
        controller.pause().stop().restart().resume();
        HptDevice.createSurface(activity.findViewById(R.id.surfaceView));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HptDevice.CLIP_MS - 20000 - 1000));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(activity.isFinishing());
    }
}
