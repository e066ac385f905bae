/*
 * Checks that a FileLogger, once added to a_2.a under its lock, receives lines logged through the
 * Logger2 facade. It writes the INFO line, formatted and tagged, to a file in the app's external
 * files directory, and leaves out a DEBUG line.
 */
package app.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.AppContext;
import app.log.Logger2;
import app.override.OverrideConfig;
import n8.a_2;

@RunWith(RobolectricTestRunner.class)
public class FileLoggerTest {
    private FileLogger tree;

    @After
    public void tearDown() {
        // This undoes the test's registration under the same lock with the same rebuild of a_2.b.
        // It also clears the config that the logger was built with.
        synchronized (a_2.a) {
            a_2.a.remove(tree);
            a_2.b = a_2.a.toArray(new a_2.c_2[0]);
        }
        AppContext.config = null;
    }

    @Test
    public void aLineLoggedThroughTheFacadeLandsInTheLogFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The config is set before the FileLogger is built, and tearDown clears it again.
        AppContext.config = new OverrideConfig(app);
        tree = new FileLogger(app);
        // planted the way MainActivity.onCreate plants it
        synchronized (a_2.a) {
            a_2.a.add(tree);
            a_2.b = a_2.a.toArray(new a_2.c_2[a_2.a.size()]);
        }

        Logger2.info("connection manager started on port %d", 51112);
        Logger2.debug("below the default level");

        // The file is read straight after logging, with no wait or flush, so the write must
        // already have reached the file when Logger2.info returns.
        String text = new String(Files.readAllBytes(new File(app.getExternalFilesDir(null), "Easycanvas-0.log.txt").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(text, text.contains("[GENERAL:INFO]"));
        assertTrue(text, text.contains("connection manager started on port 51112"));
        assertFalse(text, text.contains("below the default level"));
    }
}
