/*
 * Tests GameUtil's device helpers on a set-up UnityPlayerActivity: country and language codes, the
 * advertising id, vibration, notifications, the review flow and stored values. Results that
 * GameUtil sends to Unity are read back as log messages under the "Unity" tag, and system services
 * are driven through Robolectric shadows. Country lookup is the most involved path: it uses the
 * locale, then the SIM country, or asks for location permission, returns "2" and reports the
 * country to Unity only when the activity resumes.
 */
package mygame.plugin.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GameUtilTest {
    /**
     * Fine then coarse, the order the permission request must name them in for assertArrayEquals.
     */
    static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /** The device's geocoder service, answering Germany. */
    @Implements(Geocoder.class)
    public static class GermanGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Whatever the coordinates, the geocoder answers one address with the lowercase
            // country code de; the test expects DE, so the code upper-cases it.
            Address address = new Address(Locale.GERMANY);
            address.setCountryCode("de");
            return Collections.singletonList(address);
        }
    }

    ActivityController<UnityPlayerActivity> game;
    Activity ac;

    @Before
    public void setUp() {
        // setup() creates, starts and resumes the activity, so a later pause and resume replays
        // the resume handling that reports the country.
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        ac = game.get();
    }

    static List<String> unity() {
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void countryCodeIsTheLocalesWhenNeitherUsNorUk() {
        // With a French locale the country comes from the locale, upper-case, and is both returned
        // and sent to Unity.
        assertEquals("FR", GameUtil.getCountryCode(ac, true));
        assertEquals(Arrays.asList("GameHelper.HandleGetCountryCode(FR)"), unity());
    }

    @Test
    public void usLocaleFallsToTheSimCountry() {
        // Under the default US locale the lookup goes to the SIM country, and "vn" comes back as
        // VN.
        shadowOf((TelephonyManager) ac.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("vn");
        assertEquals("VN", GameUtil.getCountryCode(ac, true));
        assertEquals(Arrays.asList("GameHelper.HandleGetCountryCode(VN)"), unity());
    }

    @Test
    @Config(shadows = GermanGeocoder.class)
    public void grantedLocationGivesTheCountryWhenTheActivityResumes() {
        // Without location permission the call asks for fine and coarse location, counts the
        // request in count_request_per and returns "2" without telling Unity yet.
        assertEquals("2", GameUtil.getCountryCode(ac, true));
        assertArrayEquals(LOCATION, shadowOf(ac).getLastRequestedPermission().requestedPermissions);
        assertEquals(1, PreUtil.getInt(ac, "count_request_per", 0));
        assertTrue(unity().isEmpty());

        shadowOf(ac.getApplication()).grantPermissions(LOCATION);
        Location here = new Location(LocationManager.PASSIVE_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.40);
        shadowOf((LocationManager) ac.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);
        game.pause().resume();
        // Once permission is granted and a last known passive location exists, the resume geocodes
        // it and sends DE.
        assertEquals(Arrays.asList("GameHelper.HandleGetCountryCode(DE)"), unity());
    }

    @Test
    public void refusedLocationGivesTheLocalesCountryAndIsNotAskedAgain() {
        assertEquals("2", GameUtil.getCountryCode(ac, true));
        game.pause().resume();
        // When permission stays refused, the resume falls back to the locale's country, US.
        assertEquals(Arrays.asList("GameHelper.HandleGetCountryCode(US)"), unity());

        Object request = shadowOf(ac).getLastRequestedPermission();
        assertEquals("US", GameUtil.getCountryCode(ac, true));
        // The second call answers US directly and makes no new permission request, so the last
        // request is still the same object.
        assertSame(request, shadowOf(ac).getLastRequestedPermission());
    }

    @Test
    @Config(qualifiers = "vi")
    public void localeWithoutCountryGivesTheCountryItsLanguageImplies() {
        // The vi locale names no country, so the country its language implies, VN, is returned.
        assertEquals("VN", GameUtil.getCountryCode(ac, false));
        assertEquals("vi", GameUtil.getLanguageCode(ac));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void languageCodeIsTheLocalesLanguage() {
        assertEquals("de", GameUtil.getLanguageCode(ac));
    }

    @Test
    public void advertisingIdIsSentToUnity() throws Exception {
        // Running AsyncTask work inline makes the background id lookup finish within the call;
        // idling then runs the main-thread step that messages Unity.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        GameUtil.getAdsIdentify(ac);
        idle();
        String id = AdvertisingIdClient.getAdvertisingIdInfo(ac).getId();
        assertEquals(Arrays.asList("GameHelper.HandleGetAdsIdentify(" + id + ")"), unity());
    }

    @Test
    public void vibratesOnceWithTheAmplitudeClamped() {
        // One 50 ms vibration with amplitude 300, above the platform's 255 maximum; the vibrator
        // is off again one second later.
        GameUtil.vibrate(ac, 300, 50);
        Vibrator vibrator = (Vibrator) ac.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void negativeAmplitudeVibratesAgainAfterTheFirstEnds() {
        GameUtil.vibrate(ac, -1, 40);
        Vibrator vibrator = (Vibrator) ac.getSystemService(Context.VIBRATOR_SERVICE);
        // With amplitude -1 a first 40 ms vibration has ended by 60 ms, and by 110 ms a second 40
        // ms vibration is running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertFalse(shadowOf(vibrator).isVibrating());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(40, shadowOf(vibrator).getMilliseconds());
    }

    static List<Notification> notifications(Context c) {
        return shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static void assertNotification(Notification n, String title, String text) {
        // Each notification checked is expected on game_channel, with the given title and text,
        // and a content intent that opens UnityPlayerActivity.
        assertEquals("game_channel", n.getChannelId());
        assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void notifyNowPostsTheNotification() {
        // A delay of 0 posts the notification at once.
        GameUtil.notifyApp(ac, 0, "Come back", "Your reward is ready", "app_icon");
        assertEquals(1, notifications(ac).size());
        assertNotification(notifications(ac).get(0), "Come back", "Your reward is ready");
    }

    @Test
    public void notifyLaterSetsAnAlarmWhoseBroadcastPostsTheNotification() {
        long now = System.currentTimeMillis();
        GameUtil.notifyApp(ac, 3600, "Come back", "Your reward is ready", "app_icon");
        assertTrue(notifications(ac).isEmpty());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) ac.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // A delay of 3600 seconds sets an alarm 3,600,000 ms after now, with 10 seconds of slack;
        // firing it sends the broadcast that posts the same notification.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 3600_000L) < 10_000);
        alarms.fireAlarm(alarm);
        idle();
        assertEquals(1, notifications(ac).size());
        assertNotification(notifications(ac).get(0), "Come back", "Your reward is ready");
    }

    @Test
    public void appReviewRequestsAndLaunchesTheFlow() {
        GameUtil.appReview(ac);
        idle();
        // The review flow reports completion in the log under the mysdk tag.
        assertTrue(ShadowLog.getLogsForTag("mysdk").stream().anyMatch(l -> l.msg.equals("launchReview complete")));
    }

    @Test
    public void storedValuesAndRootCheck() {
        GameUtil.saveCountryCodeFromUnity(ac, "VN");
        GameUtil.setRemoveAds4OpenAds(ac, 1);
        // saveCountryCodeFromUnity stores under mem_con_code and setRemoveAds4OpenAds under
        // mem_remove_ads.
        assertEquals("VN", PreUtil.getString(ac, "mem_con_code", ""));
        assertEquals(1, PreUtil.getInt(ac, "mem_remove_ads", 0));

        ShadowBuild.setTags("test-keys");
        // With Build.TAGS set to test-keys, xemMayZin returns false.
        assertFalse(GameUtil.xemMayZin());
    }
}
