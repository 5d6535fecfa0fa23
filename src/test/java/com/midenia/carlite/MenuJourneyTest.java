/*
 * Robolectric tests that walk the app from LaunchActivity through the splash's Start button into
 * MainActivity, then tap rows of the drawer list and check which fragment lands in the main
 * container. Setup delivers the expansion file, waits for Start, clicks it, builds MainActivity
 * from the intent LaunchActivity fired, and waits until a fragment is shown. Helpers find a row by
 * its menu action, scroll it into view and click it, then idle the main looper before reading the
 * container.
 */
package com.midenia.carlite;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.internal.FacebookInitProvider;

import com.midenia.refactoring.data.menu.MenuItemInfo;
import com.midenia.refactoring.data.menu.model.MenuItem;
import com.midenia.refactoring.presentation.camrider.schools.SchoolsFragment;
import com.midenia.refactoring.presentation.hpt.videos.VideosFragment;
import com.midenia.refactoring.presentation.insurance.auth.AuthFragment;
import com.midenia.refactoring.presentation.launch.LaunchActivity;
import com.midenia.refactoring.presentation.main.activity.MainActivity;
import com.midenia.refactoring.presentation.main.casestudies.CaseStudiesFragment;
import com.midenia.refactoring.presentation.main.coach.CoachFragment;
import com.midenia.refactoring.presentation.main.highway.list.HighwayFragment;
import com.midenia.refactoring.presentation.main.menu.MenuAdapter;
import com.midenia.refactoring.presentation.main.mock.MockFragment;
import com.midenia.refactoring.presentation.main.practice.TopicsFragment;
import com.midenia.refactoring.presentation.main.search.SearchFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Starts the app as a user does and opens the drawer's rows whose screens MainActivityTest doesn't open. */
@RunWith(RobolectricTestRunner.class)
public class MenuJourneyTest {

    /**
     * Built fresh in setup for each test from the intent that Start fired.
     */
    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        // Android starts the Facebook SDK's init provider with the app; Robolectric leaves providers to the test.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.midenia.carlite.FacebookInitProvider");
        // Without this file the launch goes to the download screen instead of the splash, and
        // Start never shows.
        AppRunner.deliverExpansionFile();
        LaunchActivity launch = AppRunner.launch().get();
        // Setup fails if Start is not visible within the ten seconds waitFor allows.
        assertTrue(AppRunner.waitFor(() -> {
            View start = launch.findViewById(com.midenia.theorytest.R.id.start_button);
            return start != null && start.getVisibility() == View.VISIBLE;
        }));
        launch.findViewById(com.midenia.theorytest.R.id.start_button).performClick();
        // Robolectric only records started activities, so MainActivity is built by hand from the
        // recorded intent.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(launch).getNextStartedActivity()).setup().get();
        // Tests start only once the first screen is attached to the container.
        assertTrue(AppRunner.waitFor(() -> shown() != null));
    }

    /**
     * The fragment in the main container, or null before any is attached.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The drawer's row for the entry, scrolled into view with the drawer open. */
    private View row(MenuItemInfo info) {
        // Opens the drawer as a user would before tapping.
        main.showMenu();
        RecyclerView list = main.findViewById(R.id.drawer_list);
        List<MenuItem> items = items();
        int position = 0;
        // Rows are matched by action, stopping at the first match; a position equal to
        // items.size() means no row has the action.
        while (position < items.size() && items.get(position).getAction() != info.getAction()) {
            position++;
        }
        assertTrue(info + " is in the menu", position < items.size());
        // Copied into an effectively final local so the lambda below can use it.
        int at = position;
        // Only rows near the visible window have view holders, so the scroll must come before the
        // lookup.
        list.scrollToPosition(at);
        assertTrue(AppRunner.waitFor(() -> list.findViewHolderForAdapterPosition(at) != null));
        return list.findViewHolderForAdapterPosition(at).itemView;
    }

    private List<MenuItem> items() {
        // The adapter's data is in row order, so an index into it is the adapter position row()
        // scrolls to.
        return ((MenuAdapter) ((RecyclerView) main.findViewById(R.id.drawer_list)).getAdapter()).getData();
    }

    /** Taps the entry's row and returns the screen then shown in the main container. */
    private Fragment open(MenuItemInfo info) {
        row(info).performClick();
        // Runs the posted fragment transaction so shown() sees the new screen.
        shadowOf(Looper.getMainLooper()).idle();
        return shown();
    }

    private Intent started() {
        // Each call takes the next recorded intent, so null means nothing was started since the
        // last read.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void startShowsPracticeAndItsRowOpensItAnew() {
        Fragment first = shown();
        assertTrue(first instanceof TopicsFragment);
        assertTrue(open(MenuItemInfo.Practice) instanceof TopicsFragment);
        // Same class but a different instance: the Practice row replaces the start screen with a
        // new TopicsFragment.
        assertNotSame(first, shown());
    }

    @Test
    public void theoryRowsOpenTheirScreens() {
        // Each open starts from the screen the previous one left, reopening the drawer through
        // row().
        assertTrue(open(MenuItemInfo.CoachMode) instanceof CoachFragment);
        assertTrue(open(MenuItemInfo.CaseStudies) instanceof CaseStudiesFragment);
        assertTrue(open(MenuItemInfo.Mock) instanceof MockFragment);
        assertTrue(open(MenuItemInfo.Search) instanceof SearchFragment);
    }

    @Test
    public void hazardPerceptionAndHighwayCodeRowsOpenTheirScreens() {
        assertTrue(open(MenuItemInfo.HptNew) instanceof VideosFragment);
        assertTrue(open(MenuItemInfo.HighwayCode) instanceof HighwayFragment);
    }

    @Test
    public void schoolsAndSignedOutInsuranceOpenTheirFirstScreens() {
        assertTrue(open(MenuItemInfo.Schools) instanceof SchoolsFragment);
        // With no one signed in, the Insurance row's first screen is AuthFragment.
        assertTrue(open(MenuItemInfo.Insurance) instanceof AuthFragment);
    }

    @Test
    public void recommendToFriendOpensNothingAsFacebookSdk5RetiredAppInvites() {
        // AppInviteDialog.show is empty in facebook-share 5.15.3: no screen opens and the menu stays.
        Fragment before = shown();
        row(MenuItemInfo.RecommendToFriend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No started activity and the same fragment instance still shown mean the tap changed
        // nothing.
        assertNull(started());
        assertSame(before, shown());
    }
}
