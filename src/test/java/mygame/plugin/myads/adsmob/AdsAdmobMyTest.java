/*
 * Drives AdsAdmobMy as the game would, through banner, interstitial and rewarded calls on a plain
 * Robolectric activity, and checks both the views it adds and the callbacks it makes. Each test
 * calls the plugin, lets settle() run what was posted to the main looper and to other threads, and
 * then compares the ordered callback names and arguments that Calls recorded. The banner tests
 * also inspect BNView, BNParentView and the RelativeLayout rules on the banner to pin down where
 * it sits.
 */
package mygame.plugin.myads.adsmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static mygame.plugin.Calls.settle;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import mygame.plugin.Calls;

@RunWith(RobolectricTestRunner.class)
public class AdsAdmobMyTest {
    static final String BANNER = "ca-app-pub-3940256099942544/6300978111";
    static final String FULL = "ca-app-pub-3940256099942544/1033173712";
    static final String GIFT = "ca-app-pub-3940256099942544/5224354917";

    /**
     * A fresh recorder per test instance, so calls.made holds only this test's callbacks until a
     * test clears it.
     */
    Calls calls = new Calls();
    Activity activity;
    AdsAdmobMy ads;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ads = new AdsAdmobMy(activity, calls.of(IFAdsAdmobMy.class));
    }

    /**
     * Reads one RelativeLayout rule of the banner: getRules() is indexed by verb and holds
     * RelativeLayout.TRUE when the rule is set and 0 when it is not.
     */
    static int rule(View v, int verb) {
        return ((RelativeLayout.LayoutParams) v.getLayoutParams()).getRules()[verb];
    }

    @Test
    public void bannerLoadsIntoAnOverlayAtTheTopCentred() throws Exception {
        ads.showBanner(BANNER, 0, 0, false, 0f);
        settle();

        // Position 0 with the fourth argument false loads the 320x50 BANNER size aligned to the
        // top and centred; the expected order is load, impression, then the paid event with the
        // arguments 1, USD and 1000.
        assertEquals(Arrays.asList("onBannerLoaded", "onBannerImpression", "onBannerPaidEvent[1, USD, 1000]"), calls.made);
        AdView banner = ads.BNView;
        assertSame(AdSize.BANNER, banner.getAdSize());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertSame(ads.BNParentView, banner.getParent());
        // The banner sits inside BNParentView, which is itself added to the activity's content
        // view, so it overlays the game.
        assertSame(activity.findViewById(android.R.id.content), ads.BNParentView.getParent());
        assertEquals(RelativeLayout.TRUE, rule(banner, RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(RelativeLayout.TRUE, rule(banner, RelativeLayout.CENTER_HORIZONTAL));
    }

    @Test
    public void bannerMovesHidesAndShowsTheCachedViewAgain() throws Exception {
        ads.showBanner(BANNER, 0, 0, true, 0f);
        settle();
        AdView banner = ads.BNView;
        // The fourth argument true selects LEADERBOARD, 728x90 dp, instead of BANNER.
        assertSame(AdSize.LEADERBOARD, banner.getAdSize());

        ads.setBannerPos(1, 0.5f);
        settle();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(RelativeLayout.TRUE, rule(banner, RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(0, rule(banner, RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(0, rule(banner, RelativeLayout.CENTER_HORIZONTAL));
        // Bottom position 1 with offset 0.5 drops the top and centre rules and sets a left margin
        // of the centred start (width - 728 * density) / 2 plus offset * width / 2; for example,
        // width 1080 px and density 3 give (1080 - 2184) / 2 + 270 = -282.
        assertEquals((int) ((width - 728 * density) / 2f + 0.5f * width / 2f),
                ((RelativeLayout.LayoutParams) banner.getLayoutParams()).leftMargin);

        ads.hideBanner();
        settle();
        // Hiding makes both the banner and its overlay parent invisible without removing them.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertEquals(View.INVISIBLE, ads.BNParentView.getVisibility());

        calls.made.clear();
        ads.showBanner(BANNER, 0, 0, true, 0f);
        settle();
        assertSame(banner, ads.BNView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.VISIBLE, ads.BNParentView.getVisibility());
        assertEquals(RelativeLayout.TRUE, rule(banner, RelativeLayout.ALIGN_PARENT_TOP));
        // Showing again reuses the cached AdView: no new load callbacks, both views visible, and
        // the position back at the top given in this call.
        assertTrue(calls.made.isEmpty());
    }

    @Test
    public void bannerWithANewIdWhileTheFirstIsStillLoadingLoadsTheNewOne() throws Exception {
        String other = "ca-app-pub-3940256099942544/2934735716";
        ads.showBanner(BANNER, 0, 0, false, 0f);
        // The second call comes before settle(), while the first request is still pending; only
        // one set of callbacks arrives, and the overlay holds one view, the one for the newer id,
        // which mapBannerECPM keys by that id.
        ads.showBanner(other, 0, 0, false, 0f);
        settle();

        assertEquals(Arrays.asList("onBannerLoaded", "onBannerImpression", "onBannerPaidEvent[1, USD, 1000]"), calls.made);
        assertEquals(other, ads.BNView.getAdUnitId());
        assertSame(ads.BNView, ads.mapBannerECPM.get(other));
        assertEquals(1, ads.BNParentView.getChildCount());
    }

    @Test
    public void bannerClickReportsClickOpenAndCloseAndShowsTheBannerAgain() throws Exception {
        ads.showBanner(BANNER, 1, 0, false, 0f);
        settle();
        calls.made.clear();

        // A click is reported as click, open and close in that order, and the banner stays
        // visible.
        ads.BNView.performClick();
        assertEquals(Arrays.asList("onBannerClick", "onBannerOpen", "onBannerClose"), calls.made);
        assertEquals(View.VISIBLE, ads.BNView.getVisibility());
    }

    @Test
    public void bannerWithoutIdOrWithARefusedIdFails() throws Exception {
        ads.showBanner("ab", 0, 0, false, 0f);
        settle();
        // A two-character id is treated as no id and fails with that message.
        assertEquals(Arrays.asList("onBannerLoadFail[No ads id]"), calls.made);

        calls.made.clear();
        ads.showBanner("banner-unit", 0, 0, false, 0f);
        settle();
        assertEquals(1, calls.made.size());
        // A longer id that the loader refuses fails with the AdError text starting with code 1,
        // and no banner view is kept or added.
        assertTrue(calls.made.get(0).startsWith("onBannerLoadFail[{ Code: 1"));
        assertNull(ads.BNView);
        assertEquals(0, ads.BNParentView.getChildCount());
    }

    @Test
    public void interstitialLoadsAndShows() throws Exception {
        ads.loadFull(FULL);
        settle();
        assertEquals(Arrays.asList("onFullLoaded"), calls.made);

        assertTrue(ads.showFull());
        settle();
        // Showing reports showed, impression, paid event and dismissed in that order, after the
        // earlier load callback.
        assertEquals(Arrays.asList("onFullLoaded", "onFullShowed", "onFullImpresstion",
                "onFullPaidEvent[1, USD, 1000]", "onFullDismissed"), calls.made);
        // The interstitial is used up by showing, so a second show without a new load returns
        // false.
        assertFalse(ads.showFull());
    }

    @Test
    public void rewardedLoadsShowsAndRewards() throws Exception {
        ads.loadGift(GIFT);
        settle();
        assertTrue(ads.showGift());
        settle();
        // The reward callback comes after the paid event and before dismissal.
        assertEquals(Arrays.asList("onGiftLoaded", "onGiftShowed", "onGiftImpresstion",
                "onGiftPaidEvent[1, USD, 1000]", "onGiftReward", "onGiftDismissed"), calls.made);
        assertFalse(ads.showGift());
    }

    @Test
    public void nothingIsShownWhenNothingIsLoadedTheIdIsRefusedOrTheAdWasCleared() throws Exception {
        assertFalse(ads.showFull());
        assertFalse(ads.showGift());

        ads.loadFull("full-unit");
        ads.loadGift("gift-unit");
        settle();
        assertTrue(calls.made.get(0).startsWith("onFullLoadFail[{ Code: 1"));
        // Both refused loads report failure in the order the loads were made and leave nothing to
        // show.
        assertTrue(calls.made.get(1).startsWith("onGiftLoadFail[{ Code: 1"));
        assertFalse(ads.showFull());
        assertFalse(ads.showGift());

        ads.loadFull(FULL);
        ads.loadGift(GIFT);
        settle();
        // After loading, clearCurrFull and clearCurrGift drop the loaded ads so neither can be
        // shown.
        ads.clearCurrFull();
        ads.clearCurrGift();
        assertFalse(ads.showFull());
        assertFalse(ads.showGift());
    }

    @Test
    public void testDevicesReachTheRequestConfiguration() {
        // The comma-separated list becomes separate test device ids in the global request
        // configuration.
        ads.addTestDevice("id1,id2");
        List<String> ids = MobileAds.getRequestConfiguration().getTestDeviceIds();
        assertEquals(Arrays.asList("id1", "id2"), ids);
    }
}
