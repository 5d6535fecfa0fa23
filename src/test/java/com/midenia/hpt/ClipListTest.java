/*
 * Robolectric tests of the hazard-perception clip list in a Trial build. They read lock and
 * selection state straight from the app module's HptVideoRepository and AccessService, and drive
 * the list from MainActivity's drawer. One test raises access through sharing and referral counts
 * and records which VideoItems become unlocked. The other selects a free clip, checks that a
 * locked row leads to the upgrade screen, starts a test activity, replays a result and reads its
 * stars, then checks the error for a selection whose video is absent.
 */
package com.midenia.hpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.midenia.carlite.AppRunner;
import com.midenia.carlite.R;
import com.midenia.hpt.ui.VideoTestActivityV2;
import com.midenia.refactoring.DeepRiverApplication;
import com.midenia.refactoring.data.access.AccessService;
import com.midenia.refactoring.data.hpt.video.HptVideoRepository;
import com.midenia.refactoring.data.hpt.video.model.ClipItem;
import com.midenia.refactoring.data.hpt.video.model.SectionItem;
import com.midenia.refactoring.data.hpt.video.model.VideoItem;
import com.midenia.refactoring.presentation.main.activity.MainActivity;
import com.midenia.refactoring.presentation.main.upgrade.UpgradeFragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The clip list of this (Trial) build, opened from the main menu: CGI_1 and clip29 open, the other
 * sections locked, and CGI_21 to CGI_25 opened one by one by sharing and referrals.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipListTest {
    /**
     * The app, its repository and its access service come from one module, so access changes show
     * up in what the repository reports.
     */
    private DeepRiverApplication app;
    private HptVideoRepository repository;
    private AccessService access;

    @Before
    public void app() {
        // The Robolectric application is the app's DeepRiverApplication, whose module supplies
        // both services.
        app = (DeepRiverApplication) RuntimeEnvironment.getApplication();
        repository = app.getAppModule().getHptVideoRepo();
        access = app.getAppModule().getAccessService();
    }

    /**
     * Names of unlocked VideoItems in section and clip order; any other ClipItem kind is skipped.
     */
    private List<String> openClips() {
        List<String> open = new ArrayList<>();
        for (SectionItem section : repository.getSections()) {
            for (ClipItem clip : section.getClips()) {
                if (clip instanceof VideoItem && !((VideoItem) clip).isLocked()) {
                    open.add(((VideoItem) clip).getName());
                }
            }
        }
        return open;
    }

    @org.junit.Test
    public void sharingAndReferralsOpenUpToFiveClips() {
        // The Trial starting state has only these two clips unlocked.
        assertEquals(List.of("CGI_1", "clip29"), openClips());
        // A locked clip is never selected.
        repository.onVideoSelectionChanged("CGI_21", true);
        // CGI_21 is the first clip of the second section.
        VideoItem cgi21 = (VideoItem) repository.getSections().get(1).getClips().get(0);
        assertTrue(cgi21.isLocked());
        assertFalse(cgi21.isSelected());

        // Sharing opens exactly one more clip.
        access.extraVideosWereUnlockBySharing();
        assertEquals(List.of("CGI_1", "clip29", "CGI_21"), openClips());
        access.setNumberOfReferrals(2);
        // Two referrals add CGI_22 and CGI_23, one clip per referral on top of the shared one.
        assertEquals(List.of("CGI_1", "clip29", "CGI_21", "CGI_22", "CGI_23"), openClips());
        access.setNumberOfReferrals(10);
        // Ten referrals add only CGI_24 and CGI_25, so the extra clips stop at five.
        assertEquals(List.of("CGI_1", "clip29", "CGI_21", "CGI_22", "CGI_23", "CGI_24", "CGI_25"), openClips());
    }

    /**
     * Idles the main looper, then forces a 480 by 4000 pixel layout so the RecyclerView binds the
     * rows the test reads; returns its children in display order.
     */
    private static List<View> rows(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int shown(View view, int id) {
        return view.findViewById(id).getVisibility();
    }

    /**
     * A star counts as lit only when its image alpha is fully opaque, 255.
     */
    private static int litStars(View clip) {
        int lit = 0;
        for (int id : new int[]{R.id.star_ic_1, R.id.star_ic_2, R.id.star_ic_3, R.id.star_ic_4, R.id.star_ic_5}) {
            lit += ((ImageView) clip.findViewById(id)).getImageAlpha() == 255 ? 1 : 0;
        }
        return lit;
    }

    @org.junit.Test
    public void menuOpensClipListToSelectClipsAndStartATest() throws Exception {
        // Installs an expansion file holding only these two clips, so CGI_2, used at the end, has
        // no readable video.
        HptDevice.installExpansionFile(app, "CGI_1", "clip29");
        // MainActivity's setup binds to billing, which would otherwise reach nothing.
        AppRunner.bindBillingService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Clicks the drawer row whose text is the Hazard Perception string.
        for (View row : rows(main.findViewById(R.id.drawer_list))) {
            if (text(row, R.id.text).equals(main.getString(R.string.Hazard_Perception))) {
                row.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.video_list);
        // Free clips: CGI_1, clip29 and the buy row; then the locked sections.
        List<View> rows = rows(list);
        // Row 0 is the Free clips header, rows 1 and 2 the free clips, row 3 the buy row and row 4
        // the next header, so row 5 is the first locked clip, numbered 3 after the two free ones.
        assertEquals("Free clips", text(rows.get(0), R.id.section_name));
        assertEquals("1", text(rows.get(1), R.id.clip_number));
        assertEquals(View.GONE, shown(rows.get(1), R.id.lock_icon));
        assertEquals("Platinum CGI clips", text(rows.get(4), R.id.section_name));
        assertEquals("3", text(rows.get(5), R.id.clip_number));
        assertEquals(View.VISIBLE, shown(rows.get(5), R.id.lock_icon));
        // Start is disabled while no clip is selected.
        assertFalse(main.findViewById(R.id.btn_start).isEnabled());

        rows.get(1).performClick();
        // Rows are read again after the click because the list rebinds them.
        assertEquals(View.VISIBLE, shown(rows(list).get(1), R.id.check));
        assertTrue(main.findViewById(R.id.btn_start).isEnabled());
        assertEquals("1 of 78 selected", text(main.findViewById(R.id.header), R.id.header_title));

        // A locked clip opens the upgrade screen in the main container instead of being selected.
        rows(list).get(5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof UpgradeFragment);
        // After popping back, the list is looked up again since the returned screen may hold a new
        // view.
        main.getSupportFragmentManager().popBackStackImmediate();
        list = main.findViewById(R.id.video_list);

        main.findViewById(R.id.btn_start).performClick();
        // A one-element array lets the lambda pass the found intent out.
        Intent[] started = new Intent[1];
        assertTrue(AppRunner.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null));
        assertEquals(VideoTestActivityV2.class.getName(), started[0].getComponent().getClassName());
        Test test = started[0].getParcelableExtra("Test");
        // Only CGI_1 is carried, since the locked tap selected nothing.
        assertEquals(Collections.singletonList("CGI_1"), test.getClips());

        // Back from the test, CGI_1 shows the stars of its result: 5 over 2 hazards, 3 stars.
        test.playClip();
        test.click(10000);
        test.clipFinished(repository);
        test.finish(app);
        // Pausing and resuming acts as the return from the test activity, letting the list pick up
        // the stored result.
        controller.pause().resume();
        assertEquals(3, litStars(rows(list).get(1)));

        // A stored selection of a clip whose video can't be read starts no test and says so.
        repository.onVideoSelectionChanged("CGI_2", true);
        main.findViewById(R.id.btn_start).performClick();
        assertTrue(AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(main.getString(R.string.VideoNotFound), ShadowToast.getTextOfLatestToast());
        // No test activity is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
