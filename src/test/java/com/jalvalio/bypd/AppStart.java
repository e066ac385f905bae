/*
 * Runs the app for a set number of seconds as a device would. It prints the app's log lines, and
 * at the end saves each shown window as a PNG under target/start. The steps run in this order:
 * plant the log hook, start the desktop thread, launch the screen, create its surface, then
 * advance time. The loop moves the main looper forward 100 ms and sleeps 100 ms in turn, so
 * virtual time and real time keep pace. It then draws the windows, waits for the desktop thread to
 * end, and closes the screen.
 */
package com.jalvalio.bypd;

import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command (not a test: surefire's default includes skip it). Runs the app as a device
 * does for start.seconds (default 20) with the desktop stand-in trying to connect over USB, prints
 * the app's log lines, and saves a PNG of each shown window to target/start/.
 *
 *     mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dstart.seconds=20
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AppStart {
    /**
     * Indexed by Android log priority, from 2 (VERBOSE) to 7 (ASSERT). Slots 0 and 1 are not log
     * levels and stay empty.
     */
    private static final String[] LEVELS = {"", "", "V", "D", "I", "W", "E", "A"};

    @Test
    public void start() throws Exception {
        // Integer.getInteger reads the system property start.seconds and falls back to 20 when it
        // is missing or not a number.
        int seconds = Integer.getInteger("start.seconds", 20);
        // Robolectric's ShadowLog then also copies Log calls to standard output.
        ShadowLog.stream = System.out;
        MainScreen.plant(new n8.a_2.c_2() {
            @Override
            public void log(int priority, String message) {
                System.out.println("app " + LEVELS[priority] + ": " + message);
            }
        });
        // The desktop thread runs for the same number of seconds as the loop below.
        Thread desktop = MainScreen.desktop(seconds);

        MainScreen screen = MainScreen.launch();
        screen.surfaceCreated();
        // the looper's clock goes on with the real time
        for (int step = 0; step < seconds * 10; step++) {
            MainScreen.pass(100);
            Thread.sleep(100);
        }

        File dir = new File("target/start");
        dir.mkdirs();
        // Old PNGs are removed first, so only this run's windows are left in the folder.
        for (File old : dir.listFiles()) old.delete();
        List<View> windows = MainScreen.windows();
        for (int i = 0; i < windows.size(); i++) {
            View root = windows.get(i);
            // The bitmap takes the root view's laid-out size. NATIVE graphics mode makes draw
            // produce real pixels instead of an empty image.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The activity's decor view is named "main". Any other root is "popup" if its class
            // name contains Popup, and "dialog" otherwise.
            String kind = root == screen.activity.getWindow().getDecorView() ? "main"
                    : root.getClass().getSimpleName().contains("Popup") ? "popup" : "dialog";
            File png = new File(dir, "window" + i + "-" + kind + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved " + png.getPath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
        }
        // Joining waits for the desktop thread to finish its run before the screen is closed.
        desktop.join();
        screen.close();
    }
}
