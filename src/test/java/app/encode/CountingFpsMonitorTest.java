/*
 * Checks that CountingFpsMonitor stays silent while frames arrive and posts one EVENT_BUS_FPS
 * message on the bus when onIdle runs after a second of frames. The message starts with the render
 * type. The test receives it through its own @Subscribe method, registered for the length of each
 * test.
 */
package app.encode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.protocol.BusEvent;
import app.protocol.BusMessage;
import app.render.RenderSurface;

@RunWith(RobolectricTestRunner.class)
public class CountingFpsMonitorTest {
    private final List<BusMessage> posted = new ArrayList<>();

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(BusMessage message) {
        posted.add(message);
    }

    @Test
    public void postsTheDrawnFramesPerSecondOnceASecond() {
        CountingFpsMonitor monitor = new CountingFpsMonitor();
        monitor.setRenderType(RenderSurface.RenderType.BITMAP);
        // Ten frames, 100 ms apart, span one second, so the expected rate is 10 / 1.0 = 10.0 fps.
        for (int i = 0; i < 10; i++) {
            monitor.onFrame();
            SystemClock.sleep(100);
        }
        // onFrame alone posts nothing; the rate is reported only from onIdle.
        assertTrue(posted.isEmpty());
        monitor.onIdle();
        assertEquals(1, posted.size());
        assertEquals(BusEvent.EVENT_BUS_FPS, posted.get(0).type);
        assertTrue(posted.get(0).message, posted.get(0).message.startsWith("BITMAP 10.0 fps"));
    }
}
