package com.midenia.hpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.midenia.refactoring.DeepRiverApplication;
import com.midenia.refactoring.data.access.AccessService;
import com.midenia.refactoring.data.hpt.video.HptVideoRepository;
import com.midenia.refactoring.data.hpt.video.model.ClipItem;
import com.midenia.refactoring.data.hpt.video.model.SectionItem;
import com.midenia.refactoring.data.hpt.video.model.VideoItem;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The clip list of this (Trial) build: CGI_1 and clip29 open, the other sections locked, and
 * CGI_21 to CGI_25 opened one by one by sharing and referrals.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipListTest {
    private HptVideoRepository repository;
    private AccessService access;

    @Before
    public void app() {
        DeepRiverApplication app = (DeepRiverApplication) RuntimeEnvironment.getApplication();
        repository = app.getAppModule().getHptVideoRepo();
        access = app.getAppModule().getAccessService();
    }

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
        assertEquals(List.of("CGI_1", "clip29"), openClips());
        // A locked clip is never selected.
        repository.onVideoSelectionChanged("CGI_21", true);
        VideoItem cgi21 = (VideoItem) repository.getSections().get(1).getClips().get(0);
        assertTrue(cgi21.isLocked());
        assertFalse(cgi21.isSelected());

        access.extraVideosWereUnlockBySharing();
        assertEquals(List.of("CGI_1", "clip29", "CGI_21"), openClips());
        access.setNumberOfReferrals(2);
        assertEquals(List.of("CGI_1", "clip29", "CGI_21", "CGI_22", "CGI_23"), openClips());
        access.setNumberOfReferrals(10);
        assertEquals(List.of("CGI_1", "clip29", "CGI_21", "CGI_22", "CGI_23", "CGI_24", "CGI_25"), openClips());
    }
}
