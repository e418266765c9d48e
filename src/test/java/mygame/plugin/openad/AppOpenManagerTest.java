/*
 * Tests the app-open ad flow as a device runs it: the lifecycle provider is set up first, the
 * game's UnityPlayerActivity is created, and foreground() then starts and resumes it so the
 * process moves to the foreground. What the plugin tells Unity is read back from log messages
 * under the "Unity" tag, written as object, method and argument. Configuration goes in through
 * GameUtil and is read back through PreUtil; the consent tests read the stored TC string from the
 * default shared preferences. Because the lifecycle library keeps its process state in statics,
 * the @After method resets it so each test starts like a new process.
 */
package mygame.plugin.openad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import mygame.plugin.util.GameUtil;
import mygame.plugin.util.PreUtil;

@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {
    /**
     * The id the application stores as its default, which the loader accepts.
     */
    static final String AD_ID = "ca-app-pub-3940256099942544/9257395921";
    /**
     * An id the loader refuses, so no ad becomes available.
     */
    static final String REFUSED_ID = "refused-ad-unit-id";
    /**
     * The first ad shown in a session is reported as onFirstAdOpen, later ones as onAdOpen, and
     * each close as onAdClose.
     */
    static final String FIRST = "GameAdsHelperBridge.onShowOpenNative(onFirstAdOpen)";
    static final String OPEN = "GameAdsHelperBridge.onShowOpenNative(onAdOpen)";
    static final String CLOSE = "GameAdsHelperBridge.onShowOpenNative(onAdClose)";

    ActivityController<UnityPlayerActivity> game;

    @Before
    public void setUp() {
        // Android creates the manifest's providers, then the game's activity.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // Only created, not started, so each test chooses when the foreground transition happens.
        game = Robolectric.buildActivity(UnityPlayerActivity.class).create();
    }

    /** Each app start is a new process on a device; the lifecycle library keeps its state in statics. */
    @After
    public void newProcessForTheNextTest() throws Exception {
        // Counters go back to zero and both sent flags to true so the next test's first start and
        // resume count as entering the foreground, and a new registry drops observers added during
        // this test.
        Object owner = ProcessLifecycleOwner.get();
        setField(owner, "mStartedCounter", 0);
        setField(owner, "mResumedCounter", 0);
        setField(owner, "mPauseSent", true);
        setField(owner, "mStopSent", true);
        setField(owner, "mRegistry", new LifecycleRegistry((LifecycleOwner) owner));
        // Clearing sInitialized lets the next test's setupContentProvider initialise the
        // dispatcher again.
        Field initialized = Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false);
    }

    /**
     * getDeclaredField looks only at the runtime class, so the field must be declared there and
     * not in a superclass.
     */
    static void setField(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    static List<String> unity() {
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The argument order is type, show-at count, show-first flag, delay and id, stored under
     * cf_adopen_type, cf_adopen_at, cf_adopen_first, cf_adopen_del and cf_adopen_id.
     */
    void config(int type, int showAt, int showFirst, int delay, String id) {
        GameUtil.configAppOpenAd(game.get(), type, showAt, showFirst, delay, id);
    }

    /** Runs what is pending (the start-up fetch among it), then brings the game to the foreground. */
    void foreground() {
        // Idling first lets the fetch started by the application finish, so an ad is ready when
        // the game comes to the foreground.
        idle();
        game.start().resume();
        idle();
    }

    void backgroundAndBack() {
        game.pause().stop();
        // One second in the background, well under the 30-second default delay the application
        // stores.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        game.restart().resume();
        idle();
    }

    @Test
    public void foregroundShowsTheLoadedAdTellsUnityAndFetchesTheNext() {
        foreground();
        assertEquals(Arrays.asList(FIRST, CLOSE), unity());
        // After the shown ad closes, another one is fetched and ready.
        assertTrue(GameUtil.isOpenAdLoaded());
    }

    @Test
    public void configAppOpenAdStoresTheConfigAndFetchesWhenItsRulesAllow() {
        config(1, 1, 0, 20, REFUSED_ID);
        idle();
        assertEquals(1, PreUtil.getInt(game.get(), "cf_adopen_type", -1));
        assertEquals(0, PreUtil.getInt(game.get(), "cf_adopen_first", -1));
        assertEquals(20, PreUtil.getInt(game.get(), "cf_adopen_del", -1));
        assertEquals(REFUSED_ID, PreUtil.getString(game.get(), "cf_adopen_id", ""));
        assertFalse(GameUtil.isOpenAdLoaded()); // the start-up fetch used the refused id

        // A new config with the accepted id fetches again at once, with no foreground change.
        config(0, 1, 1, 20, AD_ID);
        idle();
        assertTrue(GameUtil.isOpenAdLoaded());
    }

    @Test
    public void showAppOpenAdShowsOnDemandButNotAsFirstOnceTheFirstWasShown() {
        foreground();
        GameUtil.showAppOpenAd(true);
        idle();
        // Asking for a first ad after the first was already shown sends nothing; asking for a
        // normal one shows it with onAdOpen.
        assertEquals(Arrays.asList(FIRST, CLOSE), unity());
        GameUtil.showAppOpenAd(false);
        idle();
        assertEquals(Arrays.asList(FIRST, CLOSE, OPEN, CLOSE), unity());
    }

    @Test
    public void nothingIsShownBeforeTheShowAtCount() {
        // Show-at 2 with the open count at 1 after one start shows nothing, though the ad still
        // loads.
        config(0, 2, 1, 0, AD_ID);
        foreground();
        assertEquals(Arrays.asList(), unity());
        assertTrue(GameUtil.isOpenAdLoaded());
    }

    @Test
    public void theFirstOpenIsSkippedWhenConfiguredAndTheNextForegroundShows() {
        // Show-first 0 skips the first foreground; with delay 0 the return from the background
        // shows the ad, still reported as the session's first.
        config(0, 1, 0, 0, AD_ID);
        foreground();
        assertEquals(Arrays.asList(), unity());
        backgroundAndBack();
        assertEquals(Arrays.asList(FIRST, CLOSE), unity());
    }

    @Test
    public void nothingIsShownAgainWithinTheDelay() {
        foreground();
        // The one-second background falls within the default 30-second delay, so no second ad is
        // shown.
        backgroundAndBack();
        assertEquals(Arrays.asList(FIRST, CLOSE), unity());
    }

    @Test
    public void nothingIsShownWhenTheGameRemovedAds() {
        // Stores mem_remove_ads as 1, which stops the show on foreground.
        GameUtil.setRemoveAds4OpenAds(game.get(), 1);
        foreground();
        assertEquals(Arrays.asList(), unity());
    }

    @Test
    public void nothingIsShownWhenShowingIsNotAllowed() {
        GameUtil.setAllowShowOpen(false);
        foreground();
        assertEquals(Arrays.asList(), unity());
    }

    @Test
    public void typeTwoWithNoAdAsksUnityToShowItsOwn() {
        // Type 2 with no loaded ad asks Unity to show its own replacement through showOpenAdsRe.
        config(2, 1, 1, 0, REFUSED_ID);
        foreground();
        assertEquals(Arrays.asList("GameAdsHelperBridge.showOpenAdsRe(showOpenAds open re)"), unity());
    }

    @Test
    public void otherTypesAskUnityToShowTheAd() {
        // Type 3 sends showOpenAd to Unity instead of showing the loaded ad itself.
        config(3, 1, 1, 0, AD_ID);
        foreground();
        assertEquals(Arrays.asList("GameAdsHelperBridge.showOpenAd(showOpenAds open)"), unity());
    }

    @Test
    public void afterTheScreenWentOffTheCheckWaits250Ms() {
        // After a screen-off broadcast the foreground check is delayed by 250 ms, so nothing is
        // sent until the clock is advanced by that much.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        foreground();
        assertEquals(Arrays.asList(), unity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(Arrays.asList(FIRST, CLOSE), unity());
    }

    @Test
    public void closingTheUnityActivityUnregistersTheScreenOffReceiver() {
        foreground();
        // Destroying the activity must unregister BrcScrOffForOpenAd from the application.
        game.pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof BrcScrOffForOpenAd));
    }

    static List<String> consentMessages() {
        return unity().stream().filter(m -> m.contains("AndroidCB")).collect(Collectors.toList());
    }

    /**
     * The consent string is kept in the default shared preferences under the IAB TCF key
     * IABTCF_TCString.
     */
    static String storedConsent() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("IABTCF_TCString", "");
    }

    @Test
    public void consentFormIsShownAndUnityGetsTheConsentString() {
        foreground();
        GameUtil.ShowconsentCMP(game.get(), false);
        idle();
        // Unity first hears that the form is shown, then gets the stored consent string as
        // argument.
        assertEquals(Arrays.asList("GameAdsHelperBridge.AndroidCBOnShowCMP()",
                "GameAdsHelperBridge.AndroidCBCMP(" + storedConsent() + ")"), consentMessages());
        assertFalse(storedConsent().isEmpty());
    }

    @Test
    public void testConsentUsesTheDeviceAndIsNotAskedAgainOnceObtained() {
        // ANDROID_ID is given a fixed value before the form is requested with the second argument
        // true; the same two messages are expected.
        Settings.Secure.putString(game.get().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        foreground();
        GameUtil.ShowconsentCMP(game.get(), true);
        idle();
        assertEquals(Arrays.asList("GameAdsHelperBridge.AndroidCBOnShowCMP()",
                "GameAdsHelperBridge.AndroidCBCMP(" + storedConsent() + ")"), consentMessages());

        GameUtil.ShowconsentCMP(game.get(), true);
        idle();
        // A second request once consent is obtained sends no further consent message, so the count
        // stays at two.
        assertEquals(2, consentMessages().size());
    }
}
