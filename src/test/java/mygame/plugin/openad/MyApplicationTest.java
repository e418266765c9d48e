/*
 * Robolectric builds the manifest's application, MyApplication, before the test runs; its start-up
 * counts one game open, stores the default app-open config (type 0, show at 1, show first 1, delay
 * 30 and an ad id) and starts a fetch. Idling the main looper lets that fetch finish, so
 * AppOpenManager.Instance then holds an ad.
 */
package mygame.plugin.openad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mygame.plugin.util.PreUtil;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    @Test
    public void startCountsTheOpenStoresTheDefaultConfigAndFetchesAnAd() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        assertEquals(1, PreUtil.getInt(app, "count_game_open", 0));
        assertEquals(0, PreUtil.getInt(app, "cf_adopen_type", -1));
        assertEquals(1, PreUtil.getInt(app, "cf_adopen_at", -1));
        assertEquals(1, PreUtil.getInt(app, "cf_adopen_first", -1));
        assertEquals(30, PreUtil.getInt(app, "cf_adopen_del", -1));
        assertEquals("ca-app-pub-3940256099942544/9257395921", PreUtil.getString(app, "cf_adopen_id", ""));

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppOpenManager.Instance.isAdAvailable());
    }
}
