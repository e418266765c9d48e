/*
 * Wraps the Google Mobile Ads SDK for a host activity, driving one banner, one interstitial and
 * one rewarded ad and reporting every load, show, click, impression and paid event to an
 * IFAdsAdmobMy callback. Public methods record state on the caller's thread and post the real SDK
 * work to the UI thread with runOnUiThread. Each ad format keeps its own loading and loaded flags,
 * which block duplicate loads and are cleared when an ad is shown. Banners are cached per ad unit
 * id, so switching ids reuses a loaded view instead of requesting again.
 */
package mygame.plugin.myads.adsmob;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.safedk.android.internal.special.SpecialsBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdsAdmobMy {
    /**
     * Host activity used as the SDK load context, as the parent of the banner layout, and to post
     * work to the UI thread; it must be non-null before any load or show call.
     */
    private Activity mActivity;
    private IFAdsAdmobMy mCb;

    /**
     * Log tag shared by log() and the safe-area diagnostics.
     */
    final static String myTag = "mysdk";

    public AdsAdmobMy(Activity act, IFAdsAdmobMy cb) {
        mActivity = act;
        mCb = cb;
    }

    /**
     * Blocks the calling thread on obWait for as long as the activity exists and is not destroyed,
     * looping back to wait again after each wake-up or exception.
     */
    void handleMessageUnity(){
        while (mActivity != null && !mActivity.isDestroyed()){
            synchronized (obWait){
                try {
                    obWait.wait();

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }


    public void Initialize(){
        log("Initialize");
    }

    public void setLog(boolean is){
        _isLog = is;
    }

    /**
     * Splits a comma-separated list into test device ids with no trimming, so "a, b" yields "a"
     * and " b"; a null list leaves the request configuration unchanged.
     */
    public void addTestDevice(String listdv){
        if(listdv != null){
            String[] devices = listdv.split(",");
            List<String> testDeviceIds = new ArrayList<>();
            for (int i = 0; i < devices.length; i++){
                testDeviceIds.add(devices[i]);
            }
            // Replaces the global request configuration, so a later call overrides the ids set by
            // an earlier one.
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build());
        }
    }


    /**
     * Logging is on by default until setLog(false) turns it off.
     */
    boolean _isLog = true;
    private void log(String txt){
        if(_isLog){
            Log.d(myTag, "myadsmob: " + txt);
        }
    }




    //banner
    ViewGroup BNParentView;
    /**
     * Banner currently attached and shown or loading; it may also be the value cached for its ad
     * unit id in mapBannerECPM.
     */
    AdView BNView;
    boolean BNIsLoading = false, BNIsLoaded = false, BNIsShow = false;

    /**
     * BNPos 0 means top and any other value bottom; BNDxCenter shifts the banner horizontally by
     * that many half screen widths, with 0 meaning centered.
     */
    int BNPos = 0; float BNDxCenter = 0f;

    /**
     * Only repositions the existing banner and never starts a load; with no banner yet,
     * showBanner() just logs.
     */
    public void setBannerPos(int pos, float dxCenter){
        log("setBannerPos pos=" + pos + ", dxCenter=" + dxCenter);
        BNIsShow = true;
        BNPos = pos; BNDxCenter = dxCenter;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBanner();
            }
        });
    }
    int BNOrien = 0;
    /**
     * Stores position and offset before posting, so both the new view's layout in loadBanner and
     * later showBanner() calls use these values.
     */
    public void showBanner(String id, int pos, int orien, boolean ipadSize, float dxCenter){
        log("showBanner id=" + id + ", pos=" + pos + ", orien=" + orien + ", ipd=" + ipadSize + ", dxCenter=" + dxCenter);
        BNIsShow = true;
        BNPos = pos;
        BNOrien = orien;
        BNDxCenter = dxCenter;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadBanner(id, ipadSize);
            }
        });
    }

    /**
     * One AdView per ad unit id, each added to BNParentView once it has loaded; views in this map
     * are only hidden, not destroyed, when the banner switches id.
     */
    HashMap<String, AdView> mapBannerECPM = new HashMap<>();

    void loadBanner(String id, boolean ipadSize){
        log("loadBanner id=" + id + ", ipd=" + ipadSize);
        // Ids shorter than three characters are rejected through the fail callback before any view
        // is touched.
        if(id == null || id.length() < 3){
            //no ads id
            mCb.onBannerLoadFail("No ads id");
            return;
        }
        // Hides the outgoing banner first so that only the banner chosen below becomes visible.
        if(BNView!=null){ BNView.setVisibility(View.INVISIBLE); }
        if(mapBannerECPM.containsKey(id)){
            BNView = mapBannerECPM.get(id);
            // A cached view for this id is reused as is; no new request is made.
            showBanner();
            return;
        }

        if(BNView!=null){
            log("loadBanner curr not with id");
            // A current view not held in the cache belongs to another id and will not be reused,
            // so it is detached and destroyed to avoid leaking it.
            if(!mapBannerECPM.containsValue(BNView)){
                log("loadBanner curr not with id and not save to map");
                if(BNParentView!=null){
                    BNParentView.removeView(BNView);
                    BNView.destroy();
                    BNIsLoading = false; //the destroyed view never calls back
                }
            }
        }

        BNView = null;
        // A load already in flight for a cached view blocks a new one, so switching ids during
        // such a load leaves no banner until showBanner(id, ...) is called again.
        if(BNIsLoading){
            log("loadbanner banner isloading");
            return;
        }
        if(BNView!=null){
            log("loadBanner bn != null");
            return;
        }

        log("loadBanner load");
        AdView bn = new AdView(mActivity);
        BNView = bn;
        if(ipadSize){
            // LEADERBOARD is used for tablet-sized layouts and the standard BANNER size otherwise;
            // the width chosen here feeds the margin calculation below.
            bn.setAdSize(AdSize.LEADERBOARD);
        }else{
            bn.setAdSize(AdSize.BANNER);
        }

        bn.setAdUnitId(id);
        BNView.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                log("banner onclosed");
                mCb.onBannerClose();

                // Reapplies visibility and position after the ad's overlay closes, without
                // checking BNIsShow.
                showBanner(); //hide -> show
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                log("banner onloaded" + " BNIsShow=" + BNIsShow);

                mCb.onBannerLoaded();

                BNIsLoading = false;
                BNIsLoaded = true;
                // Caches the view under its ad unit id on the first successful load, making later
                // loadBanner calls with this id reuse it.
                if(!mapBannerECPM.containsKey(bn.getAdUnitId())){
                    mapBannerECPM.put(bn.getAdUnitId(), bn);
                }else{
                    //replace an older view cached under the same ad unit id
                    AdView ecpmView = mapBannerECPM.get(bn.getAdUnitId());
                    // A different view already cached for the same id is replaced by this one and
                    // the older view is detached and destroyed, so each id keeps one live view.
                    if(ecpmView != bn){
                        log("banner onloaded map include curr but value with curr id != curr");
                        mapBannerECPM.remove(bn.getAdUnitId());
                        mapBannerECPM.put(bn.getAdUnitId(), bn);
                        if(BNParentView != null){
                            BNParentView.removeView(ecpmView);
                            ecpmView.destroy();
                        }
                    }
                }

                // The visibility chosen while the request was in flight wins, so a hide during
                // loading keeps the banner hidden.
                if(BNIsShow){
                    showBanner();
                }else{ hideBanner(); }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                log("banner onload fail=" + adError.toString());
                // Cleanup only happens while a load is marked in flight; a view already cached for
                // this id is kept for reuse even though this refresh failed.
                if(BNIsLoading){
                    BNIsLoading = false; BNIsLoaded = false;
                    if(!mapBannerECPM.containsKey(bn.getAdUnitId())){
                        if(BNParentView!=null){
                            BNParentView.removeView(bn);
                            bn.destroy();
                            if(BNView == bn){ BNView = null; }
                        }
                    }
                }

                mCb.onBannerLoadFail(adError.toString());
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                log("banner on opened");
                mCb.onBannerOpen();
            }

            //tracking
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                log("banner onclick");
                mCb.onBannerClick();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                log("banner on impression");

                mCb.onBannerImpression();
            }
        });

        bn.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                // Forwards the ad value as precision type, currency code and amount in micros,
                // unconverted.
                mCb.onBannerPaidEvent(adValue.getPrecisionType(), adValue.getCurrencyCode(), adValue.getValueMicros());
            }
        });

        // The full-screen RelativeLayout container is created once and reused for every banner.
        if(BNParentView == null){
            BNParentView = new RelativeLayout(mActivity);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mActivity.addContentView(BNParentView, layoutParams);
        }
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Fresh params, so unlike showBanner() there is no opposite rule to remove here.
        if(BNPos == 0){ //top
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        }else{ //bottom
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }
        //center horizontal, shifted by BNDxCenter half screen widths
        try{
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            AdSize adSize = BNView.getAdSize();

            // Example: a 320dp banner at density 3 on a 1080px-wide screen is 960px wide, giving a
            // centered margin of (1080 - 960) / 2 = 60px; BNDxCenter 0.5 adds 0.5 * 1080 / 2 =
            // 270px for a margin of 330px.
            float sizeContent = adSize.getWidth();
            sizeContent *= displayMetrics.density;
            float marginLeft = (displayMetrics.widthPixels - sizeContent) / 2f;
            marginLeft += BNDxCenter * displayMetrics.widthPixels / 2f;
            // Treats values within 0.0001 of zero as centered; otherwise the left margin alone
            // places the view and CENTER_HORIZONTAL must not be set.
            if(-0.0001>BNDxCenter || BNDxCenter>0.0001){
                params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            params.leftMargin = (int)(marginLeft);
            if(-0.0001<=BNDxCenter && BNDxCenter<=0.0001){
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE); //center horizontal
            }
        }catch (Exception e){
            log("banner on set dc center err=" + e.toString());
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE); //center horizontal
        }
        BNParentView.addView(BNView, params);

        AdRequest adRequest = new AdRequest.Builder().build();
        BNView.loadAd(adRequest);
        // Set after loadAd so the listener's onAdFailedToLoad cleanup and the in-flight guard
        // apply to this request.
        BNIsLoading = true; BNIsLoaded = false;

        // The no-argument Handler uses the current thread's looper, which is the UI thread here
        // because loadBanner is posted with runOnUiThread; the two-second delay gives the layout
        // time to attach so the root insets can be read.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //check safe area
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) {
                    checkSafeArea(mActivity);
                }
            }
        }, 2000);
    }

    /**
     * Rounds to the nearest pixel: 50dp at density 2.75 is 137.5, which rounds to 138px.
     */
    public int dpToPx(Context c, int dp) {
        DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }


    /**
     * Sets the window to extend into short-edge display cutouts, then logs the cutout's top and
     * bottom safe insets; the values are logged only and do not move the banner.
     */
    private void checkSafeArea(Activity c){
        WindowManager.LayoutParams lp = c.getWindow().getAttributes();
        //init
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        c.getWindow().setAttributes(lp);

        //check
        WindowInsets insets = c.getWindow().getDecorView().getRootView().getRootWindowInsets();
        // Insets are null while the decor view is not attached, and the cutout is null on screens
        // without one; either case skips the logging.
        if (insets != null) {
            DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout != null) {
                int bot = cutout.getSafeInsetBottom();
                int top = cutout.getSafeInsetTop();
                Log.d(myTag, "top=" + top);
                Log.d(myTag, "bottom=" + bot);
            }
        }
    }

    /**
     * Must run on the UI thread; it updates the existing view's params in place, so the opposite
     * vertical rule is removed before the new one is added.
     */
    void showBanner(){
        log("showBanner");
        if(BNView != null) {

            BNParentView.setVisibility(View.VISIBLE);
            BNView.setVisibility(View.VISIBLE);
            // The params are the RelativeLayout.LayoutParams given in addView, which is why the
            // cast holds.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) BNView.getLayoutParams();
            if(BNPos == 0){ //top
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            }
            else{ //bot
                params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            }
            //center horizontal, shifted by BNDxCenter half screen widths
            try{
                DisplayMetrics displayMetrics = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                AdSize adSize = BNView.getAdSize();

                float sizeContent = adSize.getWidth();
                sizeContent *= displayMetrics.density;
                float marginLeft = (displayMetrics.widthPixels - sizeContent) / 2f;
                marginLeft += BNDxCenter * displayMetrics.widthPixels / 2f;
                // Clears CENTER_HORIZONTAL that an earlier centered call may have left on these
                // reused params, so the margin takes effect.
                if(-0.0001>BNDxCenter || BNDxCenter>0.0001){
                    params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                }
                params.leftMargin = (int)(marginLeft);
                if(-0.0001<=BNDxCenter && BNDxCenter<=0.0001){
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE); //center horizontal
                }
            }catch (Exception e){
                log("banner on set dc center err=" + e.toString());
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE); //center horizontal
            }
            // Setting the params again triggers a relayout with the changed rules.
            BNView.setLayoutParams(params);
        }else{
            log("showBanner BNView = null");
        }
    }

    /**
     * Clears BNIsShow at once so a banner still loading stays hidden when onAdLoaded fires; the
     * views are hidden on the UI thread but kept, so showBanner() can restore them.
     */
    public void hideBanner(){
        log("hideBanner");

        BNIsShow = false;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(BNParentView!=null){
                    BNParentView.setVisibility(View.INVISIBLE);
                }
                if(BNView!=null){
                    BNView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }


    //full
    boolean FullIsLoading = false, FullIsLoaded = false;
    /**
     * Last loaded interstitial; it stays referenced after showFull() clears the flags, until the
     * next _loadFull resets it to null.
     */
    InterstitialAd FullAd = null;
    /**
     * Only a finished, unshown load is discarded, which lets the next loadFull request a fresh ad;
     * FullAd stays set, but showFull returns false because FullIsLoaded is false.
     */
    public void clearCurrFull(){
        log("clearCurrFull");
        if(FullIsLoaded && !FullIsLoading){
            FullIsLoaded = false;
        }
    }
    public void loadFull(String id){
        log("loadFull=" + id);
        // Checked on the caller's thread before posting, so a second call while one load is in
        // flight or ready is ignored.
        if(FullIsLoaded || FullIsLoading){
            log("loadFull FullIsLoaded=" + FullIsLoaded + ", FullIsLoading=" + FullIsLoading);
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _loadFull(id);
            }
        });
    }
    public boolean showFull(){
        log("showFull");
        // Returns false without posting when nothing is ready; true means a show was posted, not
        // that it appeared.
        if(FullAd == null || !FullIsLoaded){ return false; }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _showFull();
            }
        });
        // Clears both flags right away so loadFull can request the next ad while this one is
        // showing.
        FullIsLoading = false; FullIsLoaded = false;
        return true;
    }
    void _loadFull(String id){
        log("_loadFull="+id);
        // Marks loading and drops any old ad before the request, matching the guard in loadFull.
        FullIsLoading = true; FullIsLoaded = false; FullAd = null;
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(mActivity, id, adRequest, new InterstitialAdLoadCallback(){
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                log("full onloaded");
                FullIsLoading = false; FullIsLoaded = true;
                FullAd = interstitialAd;

                mCb.onFullLoaded();
                // The paid listener is attached after onFullLoaded is reported and stays on this
                // ad for its lifetime.
                FullAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        mCb.onFullPaidEvent(adValue.getPrecisionType(), adValue.getCurrencyCode(), adValue.getValueMicros());
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                log("full onload fail=" + loadAdError.toString());
                FullIsLoading = false; FullIsLoaded = false; FullAd = null;

                mCb.onFullLoadFail(loadAdError.toString());
            }
        });
    }
    void _showFull(){
        log("_showFull");
        // Guards against FullAd having been reset to null by a newer load before this posted show
        // ran.
        if(FullAd == null) return;
        //tracking
        FullAd.setFullScreenContentCallback(new FullScreenContentCallback(){
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                log("full onfail to show=" + adError.toString());
                mCb.onFullFailedToShow(adError.toString());
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                log("full on show");
                mCb.onFullShowed();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                log("full on dismiss");
                // The dismissed callback is delivered on a new background thread after a 25ms
                // pause, not on the UI thread, unlike the other interstitial callbacks.
                runOnOtherThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(25);
                        }catch (Exception e){
                        }
                        mCb.onFullDismissed();
                    }
                });
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                log("full on impression");
                mCb.onFullImpresstion();
            }
        });

        // The interstitial is shown through SpecialsBridge with the activity rather than by
        // calling show on the ad directly.
        SpecialsBridge.interstitialAdShow(FullAd, mActivity);

    }

    /**
     * Starts a new thread for each runnable; a null runnable is ignored.
     */
    private void runOnOtherThread(Runnable r){
        if(r!=null){
            new Thread(r).start();
        }
    }


    //gift
    boolean GiftIsLoading = false, GiftIsLoaded = false;
    /**
     * Last loaded rewarded ad, kept after showGift() clears the flags until _loadGift replaces it.
     */
    RewardedAd GiftAd = null;

    /**
     * Same rule as clearCurrFull: only a loaded, idle ad is marked stale so the next loadGift
     * requests another.
     */
    public void clearCurrGift(){
        log("clearCurrGift");
        if(GiftIsLoaded && !GiftIsLoading){
            GiftIsLoaded = false;
        }
    }
    public void loadGift(String id){
        log("loadGift=" + id);

        // Prevents overlapping rewarded requests; the check runs on the caller's thread before
        // posting.
        if(GiftIsLoaded || GiftIsLoading){
            log("loadGift GiftIsLoaded=" + GiftIsLoaded + ", GiftIsLoading=" + GiftIsLoading);
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _loadGift(id);
            }
        });
    }
    public boolean showGift(){
        log("showGift");
        // True only means the show was posted to the UI thread; the outcome arrives through the
        // callbacks.
        if(GiftAd == null || !GiftIsLoaded){ return false; }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _showGift();
            }
        });
        // Flags are cleared as soon as a show is posted, so a new loadGift may start immediately.
        GiftIsLoaded = false; GiftIsLoading =false;
        return true;
    }

    void _loadGift(String id){
        log("_loadGift=" + id);
        // Resetting GiftAd to null here is why _showGift works from a local copy.
        GiftIsLoading = true; GiftIsLoaded = false; GiftAd = null;
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(mActivity, id, adRequest, new RewardedAdLoadCallback(){
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                log("gift onload fail=" + loadAdError.toString());
                GiftIsLoaded = false; GiftIsLoading = false; GiftAd = null;

                mCb.onGiftLoadFail(loadAdError.toString());
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                super.onAdLoaded(rewardedAd);
                log("gift onloaded");
                // State is set before onGiftLoaded so a showGift called from that callback finds
                // the ad ready.
                GiftIsLoaded = true; GiftIsLoading = false; GiftAd = rewardedAd;

                //callback
                mCb.onGiftLoaded();
                GiftAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        mCb.onGiftPaidEvent(adValue.getPrecisionType(), adValue.getCurrencyCode(), adValue.getValueMicros());
                    }
                });
            }
        });
    }

    void _showGift(){
        log("_showGift");
        // Keeps the ad in a local so that, after the null check, the callbacks and show call all
        // use one instance even if a new load resets GiftAd.
        RewardedAd rewardedAd = GiftAd;
        if(rewardedAd == null) return;

        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback(){
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                log("gift ondismiss");

                // Unlike the interstitial, the dismissed callback runs directly on the SDK's
                // callback thread with no delay.
                mCb.onGiftDismissed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                log("gift onfail to show=" + adError.toString());

                mCb.onGiftFailedToShow(adError.toString());

            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                log("gift onimpression");

                mCb.onGiftImpresstion();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                log("gift on show");

                mCb.onGiftShowed();
            }
        });

        // The reward is reported through this listener, separately from dismissal, so the caller
        // may get onGiftReward and onGiftDismissed as two separate calls.
        SpecialsBridge.rewardedAdShow(rewardedAd, mActivity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                // Handle the reward.

                mCb.onGiftReward();
                log("gift on earn rw");
            }
        });
    }


    //unity
    Thread threadTransferCB = null;
    /**
     * Monitor that handleMessageUnity waits on.
     */
    Object obWait = new Object();

}
