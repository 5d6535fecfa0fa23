package com.midenia.carlite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.google.android.vending.expansion.downloader.Helpers;
import com.midenia.refactoring.data.config.ConfigImpl;
import com.midenia.refactoring.data.expansion.ExpansionDownloaderService;
import com.midenia.refactoring.presentation.launch.LaunchActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app the way the launcher does, and the device parts that Robolectric leaves out: the
 * expansion file where Play delivers it, and the binding to the download service.
 */
public final class AppRunner {

    private AppRunner() {
    }

    /** Places an expansion file of the configured size where Play delivers it. */
    public static File deliverExpansionFile() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        String name = Helpers.getExpansionAPKFileName(context, true, ConfigImpl.INSTANCE.getExpansionMainVersion());
        File file = new File(Helpers.generateSaveFileName(context, name));
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(ConfigImpl.INSTANCE.getExpansionMainSize());
        }
        return file;
    }

    /** Lets a bind to the download service reach a running instance of it, as on a device. */
    public static void bindDownloadService() {
        Context context = RuntimeEnvironment.getApplication();
        ExpansionDownloaderService service = Robolectric.setupService(ExpansionDownloaderService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, ExpansionDownloaderService.class), service.onBind(null));
    }

    /** Lets the app's bind to Play's billing service reach the billing stand-in, as Play would answer. */
    public static void bindBillingService() {
        Context context = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(context, InAppBillingService.class),
                Robolectric.setupService(InAppBillingService.class).onBind(bind));
    }

    /** Starts LaunchActivity as the launcher does, with Play's billing service on the device. */
    public static ActivityController<LaunchActivity> launch() {
        bindBillingService();
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        return Robolectric.buildActivity(LaunchActivity.class, intent).setup();
    }

    /** Runs the main looper until the condition holds, giving background work up to ten seconds. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** The texts of the visible text views, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
