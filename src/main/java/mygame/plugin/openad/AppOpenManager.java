/*
 * Decides when to load and show an AdMob App Open ad for a Unity game, and passes ad and consent
 * events back to the game through reflective UnitySendMessage calls to GameAdsHelperBridge. The
 * constructor publishes the object as the static Instance, raises the stored launch count, and
 * loads the ad settings. It takes those settings from stored keys or, on first run, from the
 * bundled appopenad.dat asset, then registers for activity, process-lifecycle and screen-off
 * events. Each process ON_START goes through checkShowOpenAd, which either tries showAdIfAvailable
 * or hands the decision to the game; showAdIfAvailable is gated by checkConditionShow (launch
 * count, first-open rule, minimum seconds between shows) and refetches when nothing was shown. A
 * separate path, ShowconsentCMP then loadForm, requests UMP consent info, shows the form when
 * needed and passes the result to the game.
 */
package mygame.plugin.openad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import mygame.plugin.util.PreUtil;

/**
 * Prefetches and shows App Open Ads.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private static final String TAG = "mysdk";
    /**
     * Name of the Unity GameObject that receives every UnitySendMessage call made from this class;
     * the game must have an object of this name to get the messages.
     */
    private static final String NameClassBridge = "GameAdsHelperBridge";
    
    //singleton
    public static AppOpenManager Instance;
    /**
     * True from construction until the first checkShowOpenAd or checkConditionShow run clears it;
     * it marks the first foreground of this launch so the cf_adopen_first rule applies once.
     */
    private static boolean isGameOpen = true;

    /**
     * Last started activity whose class name contains UnityPlayerActivity; both Unity senders do
     * nothing while it is null.
     */
    public Activity unityActivity = null;
    /**
     * Turned true only when the SDK reports the ad on screen, and false again on dismissal or show
     * failure; static, so it is shared by all instances.
     */
    private static boolean isShowingAd = false;

    private AppOpenAd appOpenAd = null;
    /**
     * Show mode. Modes 0 and 2 let checkShowOpenAd show on every foreground, 4 only on the first,
     * and 3 prefetches and leaves showing to the game. Mode 2 also messages the game when no ad is
     * loaded.
     */
    private int openAdTypeShow = 0;
    /**
     * Orientation read in readDefaultConfig and also stored as cf_adopen_oren, which is the value
     * fetchAd actually reads; 0 means portrait.
     */
    private int openAdOrien = 0;
    /**
     * Epoch seconds of the last show attempt or dismissal; checkConditionShow refuses another show
     * until more than cf_adopen_del seconds have passed, and the starting 0 lets the first check
     * pass that gap.
     */
    private long timeShow = 0;
    /**
     * Prevents overlapping loads; both load callbacks clear it.
     */
    private boolean isLoadingAppOpenAd = false;
    private final Application mPluginApp;
    private ConsentInformation consentInformation;

    /**
     * Gate set through setAllowShowOpen; while false, showAdIfAvailable shows nothing but can
     * still fetch.
     */
    private boolean isAllowShowOpen = true;

    /**
     * Cleared by the first checkShowOpenAd that passes its mode and id test; mode 4 relies on it
     * to show only on that first foreground.
     */
    private boolean isShowFirstOpenAd = true;
    /**
     * Chooses between the onFirstAdOpen and onAdOpen messages, and lets showOpenAdOnUiThread skip
     * once any ad has been shown.
     */
    private boolean isFirstOpenAdShowed= false;

    /**
     * Latest activity seen on create, start or resume; the ad is shown over it and
     * checkConditionShow reads settings through it.
     */
    private Activity currentActivity;

    /**
     * When true at ON_START, the show check is delayed 250 ms and run with isff set; onStart
     * resets it afterwards.
     */
    public boolean isScrOff = false;
    /**
     * Screen-off receiver; null while unregistered, which onActivityStarted uses to know it must
     * register again.
     */
    private BrcScrOffForOpenAd mRcvScrOff = null;

    public AppOpenManager(Application myApplication) {
        // Assigned first because readDefaultConfig, later in this constructor, calls setCfAdOpen,
        // which reads Instance to update the show mode and maybe schedule a fetch.
        Instance = this;
        mPluginApp = myApplication;

        // The completion listener is empty, so nothing here waits for initialization before
        // loading ads.
        MobileAds.initialize(mPluginApp, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mPluginApp.registerActivityLifecycleCallbacks(this);
        // Process-level observer: ON_START fires when the app as a whole comes to the foreground,
        // not per activity, and the adapter class routes it to onStart.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Each construction adds one to the launch count, e.g. a stored 2 becomes 3;
        // checkConditionShow compares it with cf_adopen_at.
        int gameOpen = PreUtil.getInt(myApplication, "count_game_open", 0);
        PreUtil.setInt(myApplication, "count_game_open", gameOpen+1);
        
        isGameOpen = true;
        isShowFirstOpenAd = true;
        isFirstOpenAdShowed = false;
            
        // Runs after the count update, so setCfAdOpen sees this launch's count.
        readDefaultConfig();

        //screen off
        mRcvScrOff = new BrcScrOffForOpenAd();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered on the application, not an activity; onActivityDestroyed unregisters it when
        // the Unity activity goes away.
        myApplication.registerReceiver(mRcvScrOff, intentFilter);
    }

    /**
     * LifecycleObserver method that shows the app open ad when the app moves to foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {        
        if(isScrOff == false)
            checkShowOpenAd(false);
        else{
            // After a screen-off the check is posted to the current thread's looper and runs 250
            // ms later with isff true.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    checkShowOpenAd(true);
                }
            }, 250);
        }
        // Cleared at once, so a pending delayed check still runs but the next foreground is
        // handled normally.
        isScrOff = false;
    }

    /**
     * Routes a foreground event. In modes 0 and 2, or mode 4 on its first pass, with an ad unit id
     * longer than 10 characters, it tries a show unless remove-ads is set. Otherwise mode 3
     * prefetches and, if no ad is on screen, the game is asked to show one. isff is only logged.
     */
    void checkShowOpenAd(boolean isff) {        
        String adUnitId = PreUtil.getString(mPluginApp, "cf_adopen_id", "");
        log("AppOpenManager checkShowOpenAd typeshow=" + openAdTypeShow + ", adunitid=" + adUnitId + ", isff=" + isff);
        // Example: mode 4 with a valid id tries a show on the first call; isShowFirstOpenAd is
        // then false, so later foregrounds fall to the else branch and message the game.
        if ((openAdTypeShow == 0 || openAdTypeShow == 2 || (openAdTypeShow == 4 && isShowFirstOpenAd))
            && adUnitId != null && adUnitId.length() > 10) {
            isShowFirstOpenAd = false;
            int isRemoveAds = PreUtil.getInt(mPluginApp, "mem_remove_ads", 0);
            // mem_remove_ads equal to 1 skips showAdIfAvailable, and with it the fetch that call
            // would make.
            if (isRemoveAds != 1) {
                showAdIfAvailable(false);
            }
        }
        else {
            if (openAdTypeShow == 3)
                fetchAd();

            if(isShowingAd == false)
                callUnityShowOpenAds();
        }

        // Cleared here as well, because in the else branch checkConditionShow never runs.
        isGameOpen = false;
    }

    private static void log(String s) {
        Log.d(TAG, "AppOpenManager: " + s);
    }
    
    private void readDefaultConfig() {
        InputStream ins = null;
        try {
            int showAtCF = PreUtil.getInt(mPluginApp, "cf_adopen_at", -100);
            // Stored config wins once cf_adopen_at has ever been written; the -100 default only
            // tests for that.
            if (showAtCF != -100) {
                openAdTypeShow = PreUtil.getInt(mPluginApp, "cf_adopen_type", 2);
                openAdOrien = PreUtil.getInt(mPluginApp, "cf_adopen_oren", 0);
            }
            else{
                // Asset layout as read: orientation, show type, show-at, show-first and delay as
                // one byte each, then the ad unit id filling the rest.
                ins = mPluginApp.getAssets().open("appopenad.dat");
                DataInputStream dis = new DataInputStream(ins);
                int availableLen = dis.available();
                openAdOrien = dis.readByte();
                openAdTypeShow = dis.readByte();
                final byte showAt = dis.readByte();
                final byte showFirst = dis.readByte();
                final byte delay = dis.readByte();
                // available() is taken before any read, so the id length is the total size minus
                // the five header bytes, e.g. a 43-byte asset gives a 38-byte id.
                int lenAdID = availableLen - 5;
                byte[] adid = new byte[lenAdID];
                dis.read(adid, 0, lenAdID);
                String adIdIn = new String(adid);

                PreUtil.setInt(mPluginApp, "cf_adopen_oren", openAdOrien);
                // Persists the asset values so later launches take the stored branch; through
                // Instance, already set, this may also post a fetch.
                setCfAdOpen(mPluginApp, openAdTypeShow, showAt, showFirst, delay, adIdIn);
                log("AppOpenManager readDefaultConfig oren=" + openAdOrien + ", typeshow=" + openAdTypeShow 
                    + ", showat=" + showAt + ", showfirst=" +showFirst + ", del=" + delay + ", adid=" + adIdIn);
                
                // Second initialize call when mode 0 or 2 wants an ad on the first open; its
                // listener is empty too.
                if ((openAdTypeShow == 0 || openAdTypeShow == 2) && showFirst == 1) {
                    MobileAds.initialize(mPluginApp, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                        }
                    });
                }
            }
        } catch (Exception ex) {
            // Failures are only logged; fields keep whatever was assigned before the exception,
            // starting from 0.
            log("open ad read default ex=" + ex.toString());
        } finally {
            try {
                if (ins != null) ins.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Saves new show settings and, if this launch now qualifies, prefetches. The count, old
     * show-at and old first-show values are read before the writes, so the fetch test uses both
     * old and new settings.
     */
    public static void setCfAdOpen(Context c, int typeShow, int showat, int showFirst, int delay, String adIdIn) {
        Log.d(TAG, "configAppOpenAd typeshow=" + typeShow + ", showat=" + showat + ", showfirst=" + showFirst + ", del=" + delay);
        int gameOpen = PreUtil.getInt(c, "count_game_open", 1);
        int showAtCF = PreUtil.getInt(c, "cf_adopen_at", 2);
        int isFirstCF = PreUtil.getInt(c, "cf_adopen_first", 1);
        PreUtil.setInt(c, "cf_adopen_type", typeShow);
        PreUtil.setInt(c, "cf_adopen_at", showat);
        PreUtil.setInt(c, "cf_adopen_first", showFirst);
        PreUtil.setInt(c, "cf_adopen_del", delay);
        // A null id or one of 10 characters or fewer keeps the previously stored id.
        if (adIdIn != null) {
            if (adIdIn.length() > 10) {
                PreUtil.setString(c, "cf_adopen_id", adIdIn);
            }
        }

        if (Instance != null) {
            Instance.openAdTypeShow = typeShow;
            // Fetch only in modes 0, 2 and 4, when the count is below the old show-at or the old
            // first-show flag was 0, the count reaches the new show-at, and showFirst is at least
            // 1. Example: count 3, old show-at 5, new 2, showFirst 1 posts a fetch.
            if (typeShow == 0 || typeShow == 2 || typeShow == 4)
                if ((gameOpen < showAtCF || isFirstCF == 0) && gameOpen >= showat && showFirst >= 1)
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Instance.fetchAd();
                        }
                    });
        }
    }

    /**
     * Request an ad.
     */
    public void fetchAd() {
        log("open ad fetchAd 1");
        // Have unused ad, no need to fetch another.
        if (isAdAvailable()) {
            return;
        }

        log("open ad fetchAd 2");

        String adUnitId = PreUtil.getString(mPluginApp, "cf_adopen_id", "");
        // A load in flight, or no id longer than 10 characters, ends the call; the id rule matches
        // checkShowOpenAd's.
        if (isLoadingAppOpenAd || adUnitId == null || adUnitId.length() <= 10) {
            log("open ad fetchAd id=" + adUnitId + ", isLoadingAppOpenAd=" + isLoadingAppOpenAd);
            return;
        }

        log("open ad fetchAd id=" + adUnitId);
        // Set before loading so calls during the request return early; each callback clears it,
        // and only success fills appOpenAd.
        isLoadingAppOpenAd = true;
        AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                isLoadingAppOpenAd = false;
                log("open ad fetchAd ok");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                isLoadingAppOpenAd = false;
                log("open ad fetchAd fail1=" + loadAdError);
            }
        };
        AdRequest request = getAdRequest();
        // Reads the stored orientation rather than the openAdOrien field; 0 loads portrait, any
        // other value landscape.
        int orienCF = PreUtil.getInt(mPluginApp, "cf_adopen_oren", 0);
        if (orienCF == 0) {
            AppOpenAd.load(mPluginApp, adUnitId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
            log("open ad fetchAd portrait");
        }
        else {
            AppOpenAd.load(mPluginApp, adUnitId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE, loadCallback);
            log("open ad fetchAd lanscape");
        }
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Check if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        // Only null-ness is checked; a loaded ad stays until it is shown or a show fails, with no
        // age check here.
        return appOpenAd != null;
    }

    public void setAllowShowOpen(boolean isallow) {
        // Affects later showAdIfAvailable calls only, not an ad already on screen.
        isAllowShowOpen = isallow;
    }

    /**
     * Returns -1 when the launch count is below cf_adopen_at or show-at is 0 or less, 0 when
     * blocked for now (first open with first-show off, delay not over, or an exception), and 1
     * when a show is allowed.
     */
    private int checkConditionShow() {
        try{
            int gameOpen = PreUtil.getInt(currentActivity, "count_game_open", 1);
            int showAtCF = PreUtil.getInt(currentActivity, "cf_adopen_at", 2);
            int isFirstCF = PreUtil.getInt(currentActivity, "cf_adopen_first", 1);
            int deltatime = PreUtil.getInt(currentActivity, "cf_adopen_del", 30);
            long timeNow = System.currentTimeMillis() / 1000;

            // Example: count 1 with show-at 2 gives -1; count 2 passes this test.
            if((gameOpen < showAtCF) || (showAtCF <= 0)){
                log("open ad checkConditionShow show at count < cf || showAt <= 0, c=" + gameOpen + ", cf=" + showAtCF);
                isGameOpen = false;
                return -1;
            }
            
            // The first check of a launch clears isGameOpen on every path, so the first-show rule
            // applies once per launch.
            if(isGameOpen){
                isGameOpen = false;
                if(isFirstCF == 0){
                    log("open ad checkConditionShow not show fist");
                    return 0;
                }
            }
                
            // Example: delay 30, last show at 1000, now 1030 gives 30, which is not above 30, so
            // it is blocked; at 1031 it passes.
            if(timeNow - timeShow <= deltatime){
                log("open ad checkConditionShow not allow deltime cf=" + deltatime);
                return 0;
            }

            log("open ad checkConditionShow ok");
            return 1;
        }
        catch(Exception ex){
            log("open ad checkConditionShow ex=" + ex.toString());
            return 0;
        }
    }

    /**
     * Show the ad if one isn't already showing.
     * return is show ad
     */
    public boolean showAdIfAvailable(boolean showForUser) {
        log("open ad showAdIfAvailable isForceShow=" + showForUser + ", isAllowShowOpen=" + isAllowShowOpen 
            + ", isGameOpen=" + isGameOpen + ", isFirstOpenAdShowed=" + isFirstOpenAdShowed);
        // A forced call (showForUser) still needs isAllowShowOpen, no ad on screen and a loaded
        // ad; it only skips the timing and count conditions.
        int condition = checkConditionShow();
        boolean isShow = false;
        if (((condition > 0) || showForUser) && isAllowShowOpen) {
            if (!isShowingAd && isAdAvailable()) {
                log("open ad showAdIfAvailable show");
                // Stamped when show is called, so the delay counts from this attempt even if
                // display fails.
                timeShow = System.currentTimeMillis() / 1000;
                
                FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            // Dismissal drops the used ad, restarts the delay from the close time,
                            // tells the game, then starts loading the next ad.
                            appOpenAd = null;
                            isShowingAd = false;
                            timeShow = System.currentTimeMillis() / 1000;
                            callUnity(NameClassBridge, "onShowOpenNative", "onAdClose");
                            fetchAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            // A failed show drops the ad, so a later fetch can load a new one.
                            isShowingAd = false;
                            appOpenAd = null;
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                            isShowingAd = true;
                        }
                    };

                // The game is told before show() is called: onFirstAdOpen for the first ad this
                // instance shows, onAdOpen after that.
                if(!isFirstOpenAdShowed){
                    callUnity(NameClassBridge, "onShowOpenNative", "onFirstAdOpen");
                }
                else{
                    callUnity(NameClassBridge, "onShowOpenNative", "onAdOpen");
                }
                isShow = true;
                isFirstOpenAdShowed = true;
                
                // The callback is attached before show() so dismiss and failure events reach it.
                appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                appOpenAd.show(currentActivity);
            }
            else
            {
                if(isShowingAd)
                    log("open ad showAdIfAvailable is ads showing");
                else{
                    log("open ad showAdIfAvailable is ads no avaiable");
                    // Mode 2 messages the game's showOpenAdsRe only when no ad is loaded, not when
                    // one is already on screen.
                    if(openAdTypeShow == 2)
                        callUnity(NameClassBridge, "showOpenAdsRe", "showOpenAds open re");
                }
            }
        }

        // Refetch whenever nothing was shown, unless the launch count ruled ads out (-1) on an
        // unforced call; fetchAd itself returns early if an ad is loaded or loading.
        if(((condition >= 0) || (showForUser)) && !isShow){
            fetchAd();
        }
        return isShow;
    }

    /**
     * Callable from any thread: runs showAdIfAvailable on currentActivity's UI thread, and with
     * isCheckFirst it does nothing once any ad has been shown. Nothing happens before an activity
     * has been seen.
     */
    public void showOpenAdOnUiThread(boolean isForce, boolean isCheckFirst){
        try{
            if(currentActivity != null){
                currentActivity.runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        if(!isCheckFirst){
                            showAdIfAvailable(isForce);
                        }
                        else{
                            if(!isFirstOpenAdShowed)
                                showAdIfAvailable(isForce);
                        }
                    }
                });
            }
        }
        catch(Exception ex){
            log("open ad showOpenAdOnUiThread ex="+ex.toString());
        }
    }

    /**
     * Looks UnityPlayer up by reflection, so no compile-time Unity dependency is needed; returns
     * true only when the message was sent, a value checkShowOpenAd ignores.
     */
    private boolean callUnityShowOpenAds() {
        if (unityActivity != null) {
            try {
                Class<?> cls = Class.forName("com.unity3d.player.UnityPlayer");
                Method methodSend = cls.getMethod("UnitySendMessage", String.class, String.class, String.class);
                methodSend.invoke(null, NameClassBridge, "showOpenAd", "showOpenAds open");
                return true;
            } catch (Exception ex) {
                log("callUnityShowOpenAds ex=" + ex.toString());
            }
        }
        return false;
    }

    /**
     * Same reflective send with a caller-given target, method and value; skipped while
     * unityActivity or either name is null, and errors are only logged.
     */
    private void callUnity(String className, String funcName, String value) {
        if (unityActivity != null && className != null && funcName != null) {
            try {
                Class<?> cls = Class.forName("com.unity3d.player.UnityPlayer");
                Method methodSend = cls.getMethod("UnitySendMessage", String.class, String.class, String.class);
                methodSend.invoke(null, className, funcName, value);
            } catch (Exception ex) {
                log("callUnity " + className + "." + funcName + " ex=" + ex.toString());
            }
        }
    }

    /**
     * Starts the consent flow: builds the request, asks UMP for current consent info, and on
     * success with a form available hands over to loadForm. In test mode the device is registered
     * by its hashed ANDROID_ID and the geography is forced to the EEA; otherwise the user is
     * marked not under the age of consent.
     */
    public void ShowconsentCMP(Activity ac, boolean istest) {
        Log.d(TAG, "ShowconsentCMP: test=" + istest);
        ConsentRequestParameters params;

        if (istest) {
            // The test device id is the uppercase hex MD5 of ANDROID_ID.
            String deviceId = MD5(Settings.Secure.getString(ac.getContentResolver(),
                    Settings.Secure.ANDROID_ID)).toUpperCase();
            Log.d(TAG, "ShowconsentCMP: test device=" + deviceId);
            ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(ac)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                    .addTestDeviceHashedId(deviceId)
                    .build();
            params = new ConsentRequestParameters
                    .Builder()
                    .setConsentDebugSettings(debugSettings)
                    .build();
        } else {
            params = new ConsentRequestParameters
                    .Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();
        }

        // Kept in a field because the callbacks in loadForm read the consent status from it.
        consentInformation = UserMessagingPlatform.getConsentInformation(ac);
        consentInformation.requestConsentInfoUpdate(
                ac,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        Log.d(TAG, "ShowconsentCMP: onConsentInfoUpdateSuccess");
                        if (consentInformation.isConsentFormAvailable()) {
                            loadForm(ac);
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        Log.d(TAG, "ShowconsentCMP: onConsentInfoUpdateFailure=" + formError.toString());
                    }
                });
    }


    /**
     * Hex-encodes the digest as two lowercase digits per byte: OR-ing with 0x100 forces three hex
     * digits and substring(1,3) keeps the last two, e.g. byte 0x0A gives 10a then 0a. Text bytes
     * use the platform default charset; returns null only if MD5 is unavailable.
     */
    public String MD5(String text) {
        try {
            MessageDigest md = MessageDigest
                    .getInstance("MD5");
            byte[] array = md.digest(text.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(
                        1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    /**
     * Shows the loaded form only when status is REQUIRED or UNKNOWN, sending AndroidCBOnShowCMP to
     * the game first. After dismissal the game gets AndroidCBCMP with the stored consent string if
     * status is OBTAINED, or an empty string otherwise; load failures are only logged.
     */
    private void loadForm(Activity ac) {
        Log.d(TAG, "ShowconsentCMP: loadForm");
        UserMessagingPlatform.loadConsentForm(
                ac,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        Log.d(TAG, "ShowconsentCMP: loadForm onConsentFormLoadSuccess status=" + consentInformation.getConsentStatus());
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED || consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
                            Log.d(TAG, "ShowconsentCMP: show");

                            callUnity(NameClassBridge, "AndroidCBOnShowCMP", "");
                            consentForm.show(
                                    ac,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            Log.d(TAG, "ShowconsentCMP: onConsentFormDismissed status=" + consentInformation.getConsentStatus());
                                            if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                                // The TC string and gdprApplies come from default
                                                // shared preferences, where the IAB TCF standard
                                                // stores them; gdprApplies is only logged.
                                                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ac.getApplicationContext());
                                                String consentString = pref.getString("IABTCF_TCString", "");
                                                int gdprApplies = pref.getInt("IABTCF_gdprApplies", 0);
                                                Log.d(TAG, "ShowconsentCMP: consentString=" + consentString);
                                                Log.d(TAG, "ShowconsentCMP: gdprApplies=" + gdprApplies);
                                                callUnity(NameClassBridge, "AndroidCBCMP", consentString);
                                            } else {
                                                callUnity(NameClassBridge, "AndroidCBCMP", "");
                                            }
                                        }
                                    });
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        Log.d(TAG, "ShowconsentCMP: loadForm onConsentFormLoadFailure=" + formError.toString());
                    }
                });
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // currentActivity follows create, start and resume and is not cleared on pause, stop or
        // destroy.
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
        String nameClass = activity.getClass().getName();
        // Matched by class-name substring, so any activity whose name contains UnityPlayerActivity
        // counts as the Unity one.
        if (nameClass.contains("MessagingUnityPlayerActivity") || nameClass.contains("UnityPlayerActivity")) {
            unityActivity = activity;
            if (mRcvScrOff == null) { //registered again after the game activity was destroyed
                mRcvScrOff = new BrcScrOffForOpenAd();
                mPluginApp.registerReceiver(mRcvScrOff, new IntentFilter(Intent.ACTION_SCREEN_OFF));
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        String nameClass = activity.getClass().getName();
        // Unregistering and nulling the receiver lets onActivityStarted register a fresh one when
        // the Unity activity starts again; unityActivity itself stays set.
        if (nameClass.contains("MessagingUnityPlayerActivity") || nameClass.contains("UnityPlayerActivity")) {
            if (mRcvScrOff != null) {
                mPluginApp.unregisterReceiver(mRcvScrOff);
                mRcvScrOff = null;
            }
        }
    }
}
