/*
 * Checks that OverrideConfig, built from an Application, reads override.json from the app's
 * external files directory and replaces its defaults key by key, recording each change in its log.
 * Each test writes the file with writeOverride before it builds the config, because the
 * constructor is what reads the file. The tests cover three cases: a full set of overrides, a
 * value of the wrong type partway through, and no file at all.
 */
package app.override;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OverrideConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void writeOverride(String json) throws IOException {
        // The file goes into getExternalFilesDir(null), where the constructor looks for it.
        // try-with-resources closes the writer, and so flushes it, before the test builds any
        // config.
        try (FileWriter w = new FileWriter(new File(app.getExternalFilesDir(null), "override.json"))) {
            w.write(json);
        }
    }

    @Test
    public void appliesTheValuesOfOverrideJson() throws IOException {
        writeOverride("{\"keep alive check timeout\": 500, \"show fps view\": true,"
                + " \"virtual display resolution\": {\"width\": 1920, \"height\": 1080},"
                + " \"bypd_longan_notice_url\": \"http://localhost:8080/notice.xml\"}");
        // Keys whose values hold spaces, and a nested object for the resolution, are read as
        // written. virtualResolution exposes the width as x.
        OverrideConfig config = new OverrideConfig(app);
        assertEquals(500, config.keepAliveTimeout);
        assertTrue(config.showFpsView);
        assertEquals(1920, config.virtualResolution.x);
        assertEquals("http://localhost:8080/notice.xml", config.getNoticeUrl());
        // Each change is logged as "key: old -> new". Here the timeout goes from its default 2000
        // to 500.
        assertTrue(config.log.toString().contains("keep alive check timeout: 2000 -> 500"));
    }

    @Test
    public void aWronglyTypedValueStopsTheLaterOverrides() throws IOException {
        writeOverride("{\"keep alive check timeout\": 700, \"keep alive check max retry count\": \"many\","
                + " \"frame queue count period in ms\": 50}");
        OverrideConfig config = new OverrideConfig(app);
        assertEquals(700, config.keepAliveTimeout);
        // "many" is a string where a number is expected. The 700 before it is already applied and
        // stays. The retry count keeps its default 10, and the 50 that follows is never applied,
        // so the frame period stays at 100.
        assertEquals(10, config.keepAliveMaxRetries);
        assertEquals(100, config.frameQueuePeriodMs);
    }

    @Test
    public void withoutAFileTheDefaultsStay() {
        OverrideConfig config = new OverrideConfig(app);
        assertEquals(2000, config.keepAliveTimeout);
        // The default trial length is 72 hours counted in seconds: 72 × 60 × 60 = 259200.
        assertEquals(72 * 60 * 60, config.trialMaxSeconds);
        // With no file, the log begins with this notice and no "old -> new" lines are expected.
        assertTrue(config.log.toString().startsWith("there is no overriding settings"));
        // nor without external storage
        assertEquals("", OverrideConfig.readOverrideFile(new Application() {
            @Override
            public File getExternalFilesDir(String type) {
                return null;
            }
        }));
    }
}
