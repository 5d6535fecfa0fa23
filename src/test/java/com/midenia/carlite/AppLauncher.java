package com.midenia.carlite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.midenia.refactoring.presentation.launch.LaunchActivity;
import com.midenia.refactoring.presentation.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app under Robolectric as the launcher does (README: "Start the app"): the expansion
 * file delivered, LaunchActivity, the splash until its Start shows, then Start into the main menu.
 * Prints what each screen shows and writes a screenshot of each to target/screens. Not one of the
 * tests: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws IOException {
        AppRunner.deliverExpansionFile();
        LaunchActivity launch = AppRunner.launch().get();
        View start = launch.findViewById(com.midenia.theorytest.R.id.start_button);
        AppRunner.waitFor(() -> start != null && start.getVisibility() == View.VISIBLE);
        show("splash", launch);
        if (start == null || start.getVisibility() != View.VISIBLE) {
            return;
        }
        start.performClick();
        Intent next = shadowOf(launch).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppRunner.waitFor(() -> true);
        show("main menu", main);
    }

    private static void show(String name, Activity activity) throws IOException {
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        for (String text : AppRunner.texts(activity)) {
            System.out.println("  " + text);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file.getPath());
    }
}
