/*
 * Robolectric checks of how LaunchActivity picks its first screen. With the expansion file it
 * reaches the splash, whose Start opens MainActivity and finishes the launch activity. Without it
 * the download fragment shows the unlicensed failure, and cancelling the permission explanation
 * still leads to the splash. Each test starts the app through AppRunner.launch and reads the
 * fragment in R.id.fragment.
 */
package com.midenia.carlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.midenia.refactoring.presentation.launch.LaunchActivity;
import com.midenia.refactoring.presentation.launch.download.DownloadFragment;
import com.midenia.refactoring.presentation.launch.splash.SplashFragment;
import com.midenia.refactoring.presentation.main.activity.MainActivity;
import com.midenia.theorytest.questions.QuestionsSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The fragment in the launch activity's container, or null if none.
     */
    private static Fragment shown(LaunchActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /**
     * The readiness signal the tests wait on: the start button exists and is visible.
     */
    private static boolean startShown(LaunchActivity activity) {
        View start = activity.findViewById(com.midenia.theorytest.R.id.start_button);
        return start != null && start.getVisibility() == View.VISIBLE;
    }

    @Test
    public void deliveredFileGoesToTheSplashWhoseStartOpensTheMenuOnceQuestionsLoad() throws Exception {
        AppRunner.deliverExpansionFile();
        LaunchActivity activity = AppRunner.launch().get();

        assertTrue(AppRunner.waitFor(() -> startShown(activity)));
        assertTrue(shown(activity) instanceof SplashFragment);
        // By the time Start shows, the question source has already finished loading.
        assertTrue(QuestionsSource.instance(activity).isLoaded());

        activity.findViewById(com.midenia.theorytest.R.id.start_button).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Start also finishes LaunchActivity, so Back does not return to the splash.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTheFileTheDownloadScreenShowsTheRefusedLicence() {
        // Granting storage up front lets the download path run instead of the permission
        // explanation that the third test cancels.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without this binding the download fragment's bind to its service reaches nothing under
        // Robolectric.
        AppRunner.bindDownloadService();
        LaunchActivity activity = AppRunner.launch().get();

        // The status text is compared with the unlicensed failure string, which is where this
        // download attempt settles.
        String refused = activity.getString(R.string.state_failed_unlicensed);
        assertTrue(AppRunner.waitFor(() ->
                refused.equals(((TextView) activity.findViewById(R.id.statusText)).getText().toString())));
        assertTrue(shown(activity) instanceof DownloadFragment);
        // The download screen never offers Start.
        assertFalse(startShown(activity));
    }

    @Test
    public void cancellingThePermissionExplanationGoesToTheSplash() {
        // With no file and no granted permission, the download fragment opens its permission
        // explanation as its first child fragment.
        LaunchActivity activity = AppRunner.launch().get();
        DownloadFragment download = (DownloadFragment) shown(activity);
        DialogFragment alert = (DialogFragment) download.getChildFragmentManager().getFragments().get(0);

        ((AlertDialog) alert.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // The negative button leads on to the splash and its Start rather than stopping the
        // launch.
        assertTrue(AppRunner.waitFor(() -> startShown(activity)));
        assertTrue(shown(activity) instanceof SplashFragment);
    }
}
