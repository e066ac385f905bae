/*
 * Checks that AppContext.getString finds a key's text through the asset reader and returns an
 * unknown key unchanged.
 */
package app.core;

import static org.junit.Assert.assertEquals;


import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {
    @After
    public void tearDown() {
        // assetReader is a static global, so it is cleared here to keep it from leaking into other
        // tests.
        AppContext.assetReader = null;
    }

    @Test
    public void looksUpTheTextOfAKeyAndReturnsAMissingKeyItself() {
        AppContext.assetReader = new AssetReader(RuntimeEnvironment.getApplication().getAssets());
        assertEquals("Press back again to exit.", AppContext.getString("EC0187"));
        assertEquals("EC9999", AppContext.getString("EC9999"));
    }
}
