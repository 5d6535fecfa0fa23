package com.midenia.hpt;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.vending.expansion.downloader.Helpers;
import com.midenia.carlite.AppRunner;
import com.midenia.refactoring.data.config.ConfigImpl;
import com.midenia.refactoring.data.hpt.video.HptVideoRepository;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The device's part of a hazard perception run under Robolectric: the expansion file that Play
 * would have delivered, the player's media and the video surface.
 */
public final class HptDevice {
    public static final int CLIP_MS = 60000;

    private HptDevice() {
    }

    /**
     * main.184.com.midenia.carlite.obb of the configured size where Play puts it, holding Intro.mp4
     * and each clip's .mp4 stored uncompressed (the rest of the size is a stored filler entry).
     */
    public static File installExpansionFile(Context context, String... clips) throws IOException {
        File file = new File(Helpers.generateSaveFileName(context,
                Helpers.getExpansionAPKFileName(context, true, ConfigImpl.INSTANCE.getExpansionMainVersion())));
        file.getParentFile().mkdirs();
        String[] entries = new String[clips.length + 1];
        entries[0] = "Intro";
        System.arraycopy(clips, 0, entries, 1, clips.length);
        writeZip(file, entries, 0);
        writeZip(file, entries, ConfigImpl.INSTANCE.getExpansionMainSize() - file.length());
        return file;
    }

    private static void writeZip(File file, String[] names, long fillerSize) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : names) {
                byte[] data = ("video " + name).getBytes(StandardCharsets.UTF_8);
                CRC32 crc = new CRC32();
                crc.update(data);
                zip.putNextEntry(stored(name + ".mp4", data.length, crc.getValue()));
                zip.write(data);
            }
            byte[] zeros = new byte[1 << 16];
            CRC32 crc = new CRC32();
            for (long left = fillerSize; left > 0; left -= zeros.length) {
                crc.update(zeros, 0, (int) Math.min(left, zeros.length));
            }
            zip.putNextEntry(stored("filler", fillerSize, crc.getValue()));
            for (long left = fillerSize; left > 0; left -= zeros.length) {
                zip.write(zeros, 0, (int) Math.min(left, zeros.length));
            }
            zip.closeEntry();
        }
    }

    private static ZipEntry stored(String name, long size, long crc) {
        ZipEntry entry = new ZipEntry(name);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(size);
        entry.setCompressedSize(size);
        entry.setCrc(crc);
        return entry;
    }

    /**
     * Every video the player is given prepares at once and plays for CLIP_MS.
     */
    public static void playsVideos() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
    }

    /**
     * The surface of a laid-out SurfaceView is created.
     */
    public static void createSurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /**
     * Waits until the app has read videos.json (on its io thread), running the main looper meanwhile.
     */
    public static void awaitVideos(HptVideoRepository repository) {
        AtomicBoolean loaded = new AtomicBoolean();
        repository.getDurations(Collections.singletonList("CGI_1")).subscribe(durations -> loaded.set(true));
        if (!AppRunner.waitFor(loaded::get)) {
            throw new AssertionError("videos.json not read");
        }
    }
}
