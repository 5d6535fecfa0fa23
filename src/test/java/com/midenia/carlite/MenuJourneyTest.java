package com.midenia.carlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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

import com.midenia.refactoring.data.config.ConfigImpl;
import com.midenia.refactoring.data.intro.NoItem;
import com.midenia.refactoring.data.menu.MenuItemInfo;
import com.midenia.refactoring.data.menu.model.Action;
import com.midenia.refactoring.data.menu.model.MenuItem;
import com.midenia.refactoring.interactor.intro.IntroInteractor;
import com.midenia.refactoring.presentation.camrider.schools.SchoolsFragment;
import com.midenia.refactoring.presentation.hpt.videos.VideosFragment;
import com.midenia.refactoring.presentation.insurance.auth.AuthFragment;
import com.midenia.refactoring.presentation.launch.LaunchActivity;
import com.midenia.refactoring.presentation.main.activity.MainActivity;
import com.midenia.refactoring.presentation.main.casestudies.CaseStudiesFragment;
import com.midenia.refactoring.presentation.main.coach.CoachFragment;
import com.midenia.refactoring.presentation.main.highway.list.HighwayFragment;
import com.midenia.refactoring.presentation.main.inapppurchase.InAppPurchaseFragment;
import com.midenia.refactoring.presentation.main.menu.MenuAdapter;
import com.midenia.refactoring.presentation.main.mock.MockFragment;
import com.midenia.refactoring.presentation.main.otherapps.OtherAppsFragment;
import com.midenia.refactoring.presentation.main.practice.TopicsFragment;
import com.midenia.refactoring.presentation.main.search.SearchFragment;
import com.midenia.refactoring.presentation.main.settings.SettingsFragment;
import com.midenia.refactoring.presentation.main.share.ShareFragment;
import com.midenia.refactoring.presentation.main.upgrade.UpgradeFragment;
import com.midenia.refactoring.utils.ExtensionsKt;
import com.midenia.theorytest.app.AppTheme;
import com.midenia.theorytest.ui.dialogs.HelpDialogFragment;
import com.midenia.theorytest.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/** Starts the app as a user does and opens each row of the main menu's drawer. */
@RunWith(RobolectricTestRunner.class)
public class MenuJourneyTest {

    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        // Android starts the Facebook SDK's init provider with the app; Robolectric leaves providers to the test.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.midenia.carlite.FacebookInitProvider");
        AppRunner.deliverExpansionFile();
        LaunchActivity launch = AppRunner.launch().get();
        assertTrue(AppRunner.waitFor(() -> {
            View start = launch.findViewById(com.midenia.theorytest.R.id.start_button);
            return start != null && start.getVisibility() == View.VISIBLE;
        }));
        launch.findViewById(com.midenia.theorytest.R.id.start_button).performClick();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(launch).getNextStartedActivity()).setup().get();
        assertTrue(AppRunner.waitFor(() -> shown() != null));
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The drawer's row for the entry, scrolled into view with the drawer open. */
    private View row(MenuItemInfo info) {
        main.showMenu();
        RecyclerView list = main.findViewById(R.id.drawer_list);
        List<MenuItem> items = items();
        int position = 0;
        while (position < items.size() && items.get(position).getAction() != info.getAction()) {
            position++;
        }
        assertTrue(info + " is in the menu", position < items.size());
        int at = position;
        list.scrollToPosition(at);
        assertTrue(AppRunner.waitFor(() -> list.findViewHolderForAdapterPosition(at) != null));
        return list.findViewHolderForAdapterPosition(at).itemView;
    }

    private List<MenuItem> items() {
        return ((MenuAdapter) ((RecyclerView) main.findViewById(R.id.drawer_list)).getAdapter()).getData();
    }

    /** Taps the entry's row and returns the screen then shown in the main container. */
    private Fragment open(MenuItemInfo info) {
        row(info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown();
    }

    private Intent started() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void startShowsPracticeAndItsRowOpensItAnew() {
        Fragment first = shown();
        assertTrue(first instanceof TopicsFragment);
        assertTrue(open(MenuItemInfo.Practice) instanceof TopicsFragment);
        assertNotSame(first, shown());
    }

    @Test
    public void theoryRowsOpenTheirScreens() {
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
        assertTrue(open(MenuItemInfo.Insurance) instanceof AuthFragment);
    }

    @Test
    public void settingsAndOtherAppsOpenTheirScreens() {
        assertTrue(open(MenuItemInfo.Settings) instanceof SettingsFragment);
        assertTrue(open(MenuItemInfo.TheoryTestApps) instanceof OtherAppsFragment);
    }

    @Test
    public void upgradeRowsOpenTheUpgradeAndPurchaseScreens() {
        assertTrue(open(MenuItemInfo.UpgradeTheoryTest) instanceof UpgradeFragment);
        assertTrue(open(MenuItemInfo.Upgrade) instanceof InAppPurchaseFragment);
    }

    @Test
    public void unlockRowOpensTheShareScreenAndVideosOneIsLeftOutAsConfigured() {
        assertTrue(open(MenuItemInfo.Unlock) instanceof ShareFragment);
        assertFalse(ConfigImpl.INSTANCE.getCanUnlockVideosBySharing());
        assertTrue(items().stream().noneMatch(item -> item.getAction() == Action.ShowUnlockVideosForFree));
    }

    @Test
    public void introHelpShowsTheHelpDialog() {
        open(MenuItemInfo.IntroHelp);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof HelpDialogFragment);
    }

    @Test
    public void introRestartsTheTutorialOnPractice() {
        IntroInteractor intro = ExtensionsKt.appModuleOf(main).getIntroInteractor();
        intro.skipIntro();
        Fragment before = shown();
        assertTrue(open(MenuItemInfo.Intro) instanceof TopicsFragment);
        assertNotSame(before, shown());
        assertNotEquals(NoItem.INSTANCE, intro.getCurrentIntroItem());
    }

    @Test
    public void recommendToFriendOpensNothingAsFacebookSdk5RetiredAppInvites() {
        // AppInviteDialog.show is empty in facebook-share 5.15.3: no screen opens and the menu stays.
        Fragment before = shown();
        row(MenuItemInfo.RecommendToFriend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started());
        assertSame(before, shown());
    }

    @Test
    public void nightModeRestartsTheMenuWithTheDarkThemeStored() {
        row(MenuItemInfo.NightMode).findViewById(com.midenia.theorytest.R.id.switcher).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(AppTheme.DarkTheme, Utils.getTheme(main));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
