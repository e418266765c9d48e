/*
 * Resolves a country code, a language code and the advertising id for the current activity, and
 * sends results to Unity objects through UnityPlayer.UnitySendMessage, called by reflection.
 * getCountryCode tries sources in order: the locale country unless it is US or GB, then the SIM or
 * network country, then the last known location through Geocoder, and finally the locale again
 * with a guess from the language. On Android M and later, missing location permissions are
 * requested only while a counter saved under count_request_per is below one. In that case the
 * singleton registers itself as a lifecycle listener and finishes the lookup in onActivityResumed.
 * The activity, permission lists and pending flag are kept on the singleton between those calls.
 */
package mygame.plugin.util;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mygame.plugin.openad.AppOpenManager;

public class DeviceUtil implements Application.ActivityLifecycleCallbacks {

    // region Definition
    private static DeviceUtil Instance;
    /**
     * Lazily creates the one shared instance on first call and returns it afterwards; GameUtil
     * routes all of its device queries through this object.
     */
    public static DeviceUtil getInstance()
    {
        if(Instance == null)
            Instance = new DeviceUtil();

        return Instance;
    }

    private static final String TAG = "mysdk";
    // endregion

    // region method
    public String getCountryCode(Activity ac, boolean isRequestPermission)
    {
        try{
            mActivity = ac;

            // Clears the pending flag so a resume left over from an earlier request cannot send a
            // second answer for this call.
            statusGetCountrycode = 0;

            String cnt = getCountryCodeCase1(false);
            // First source is the locale country without the language fallback. US and GB are not
            // accepted here, so they fall through to the SIM check: an en_US locale gives "US",
            // which skips this branch.
            if(cnt != null && cnt.length() > 0 && (!cnt.toUpperCase().equals("US")) && (!cnt.toUpperCase().equals("GB")))
            {
                callUnity("GameHelper", "HandleGetCountryCode", cnt);
                return cnt;
            }

            // A non-empty result from the SIM or network is trusted as is, including US or GB.
            cnt = getCountryCodeCase2(); // SIM
            if(cnt != null && cnt.length() > 0)
            {
                callUnity("GameHelper", "HandleGetCountryCode", cnt);
                return cnt;
            }

            // Runtime location permissions only exist from M on; older devices go straight to the
            // location lookup further down.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                int permisstionReqCount = 0;
                if(isRequestPermission)
                {
                    //Permission check and request
                    permisstionReqCount = PreUtil.getInt(mActivity, "count_request_per", 0);
                    // Once one request has been counted, later calls never prompt again and use
                    // the locale fallback instead.
                    if(permisstionReqCount >= 1)
                        isRequestPermission = false;
                }

                if(!isRequestPermission)
                {
                    // The true flag lets an empty locale country be replaced by a guess from the
                    // language code.
                    cnt = getCountryCodeCase1(true);
                    callUnity("GameHelper", "HandleGetCountryCode", cnt);
                    return cnt;
                }

                // Resets the lists so entries from an earlier call do not leak in;
                // onActivityResumed reads permissionsToRequest and permissionsRejected.
                permissions.clear();
                permissionsRejected.clear();
                permissionsToRequest.clear();

                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

                for (int i = 0; i < permissions.size(); i++) {
                    if (!hasPermission(permissions.get(i))) {
                        permissionsToRequest.add(permissions.get(i));

                    }
                }

                if (permissionsToRequest.size() > 0) {
                    locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);

                    // The counter is saved before the dialog opens, so it counts even if the user
                    // never answers.
                    PreUtil.setInt(mActivity, "count_request_per", permisstionReqCount + 1);
                    mActivity.requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), ALL_PERMISSIONS_RESULT);

                    // When the permission dialog closes, the activity resumes, and
                    // onActivityResumed then completes the lookup and sends the result.
                    mActivity.getApplication().registerActivityLifecycleCallbacks(this);

                    statusGetCountrycode = 1;

                    // The caller gets this marker right away; the real code reaches Unity later
                    // through HandleGetCountryCode.
                    return "2"; //Request permission --> not null
                }

                // Both permissions are already granted, so location is tried first, then the
                // locale with the language guess.
                cnt = getCountryCodeCase3();
                if(cnt == null || cnt.length() == 0)
                    cnt = getCountryCodeCase1(true);

                callUnity("GameHelper", "HandleGetCountryCode", cnt);

                return cnt;
            }


            // Reached below M, where permissions are granted at install time.
            cnt = getCountryCodeCase3(); // Location
            if(cnt == null || cnt.length() == 0)
                cnt = getCountryCodeCase1(true);

            callUnity("GameHelper", "HandleGetCountryCode", cnt);
            return cnt;
        }
        catch (Exception ex)
        {
            // On any exception Unity still gets an answer, based on the locale with the language
            // fallback.
            String cnt = getCountryCodeCase1(true);
            callUnity("GameHelper", "HandleGetCountryCode", cnt);

            return cnt;
        }

    }

    public String getLanguageCode(Activity ac)
    {
        // Returns the lowercase language of the primary locale; the locale list exists from N on,
        // older versions read the single locale field. Returns an empty string on any exception.
        try
        {
            Log.d(TAG, "getLanguageCode");
            mActivity = ac;

            String ln = "";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ln = mActivity.getResources().getConfiguration().getLocales().get(0).getLanguage();
            } else {
                ln = mActivity.getResources().getConfiguration().locale.getLanguage();
            }

            Log.d(TAG, "getLanguageCode=" + ln);

            return ln.toLowerCase();
        }
        catch (Exception e)
        {
            Log.d(TAG, "getLanguageCode ex=" + e.toString());
            e.printStackTrace();
        }

        return "";
    }

    public void getAdsIdentify(Activity ac)
    {
        // Only starts the lookup; the id reaches Unity through HandleGetAdsIdentify after the
        // background task ends.
        Log.d(TAG, "getAdsIdentify");
        mActivity = ac;

        // Fetch the advertising id off the main thread
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String str = null;
                AdvertisingIdClient.Info adInfo = null;

                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // If the lookup above threw, adInfo is still null and this call throws too;
                    // the catch leaves str as null, and null is what gets sent.
                    str = adInfo.getId();
                }
                catch (Exception e) {
                    e.printStackTrace();

                }

                return str;
            }

            @Override
            protected void onPostExecute(String str) {
                // onPostExecute runs on the main thread after doInBackground returns.
                onGetAdsIdentify(str);
            }
        };

        task.execute();
    }

    private void onGetAdsIdentify(String adid)
    {
        // Drops the result if the stored activity has been destroyed while the task ran.
        if(mActivity != null && (!mActivity.isDestroyed()))
        {
            Log.d(TAG, "onGetAdsIdentify call unity");
            callUnity("GameHelper", "HandleGetAdsIdentify", adid);
        }
    }

    private String getCountryCodeCase1(boolean isCheckEmpty)
    {
        // Reads the country of the primary locale in upper case. With isCheckEmpty, an empty
        // country is replaced from the language code: a "vi" locale without a country gives "vn",
        // returned as "VN". Returns an empty string on exception.
        try {
            Log.d(TAG, "getCountryCode case1");
            String l = "";
            String c = "";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                l = mActivity.getResources().getConfiguration().getLocales().get(0).getLanguage();
                c = mActivity.getResources().getConfiguration().getLocales().get(0).getCountry();
            } else {
                l = mActivity.getResources().getConfiguration().locale.getLanguage();
                c = mActivity.getResources().getConfiguration().locale.getCountry();
            }

            if ((c == null || (c != null && c.length() == 0)) && isCheckEmpty) {
                Log.d(TAG, "getCountryCode case1 lang=" + l);
                c = getCountryCodeFromLangCode(l);
            }

            Log.d(TAG, "getCountryCode case1=" + c);

            return c.toUpperCase();
        }
        catch (Exception e)
        {
            Log.d(TAG, "getCountryCode case1 ex=" + e.toString());
            e.printStackTrace();

            Log.d(TAG, "getCountryCode case1 1");
            return "";
        }
    }

    // Lấy theo SIM
    private String getCountryCodeCase2() {
        // The SIM country is accepted only when it has exactly two letters; otherwise the network
        // or home operator country is tried. An empty string means neither gave a usable code.
        try {
            Log.d(TAG, "getCountryCode case2");
            TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String a = tm.getSimCountryIso();
                if (a != null) {
                    if (a.length() == 2) {
                        String countryCode = a.toUpperCase();
                        Log.d(TAG, "getCountryCode case2=" + countryCode);
                        return countryCode;
                    }
                }

                // CDMA phones get the code from a system property through getCDMACountryIso; other
                // phones use the network country.
                a = tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA ? getCDMACountryIso() : tm.getNetworkCountryIso();

                if (a != null) {
                    if (a.length() == 2) {
                        String countryCode = a.toUpperCase();
                        Log.d(TAG, "getCountryCode case2 1=" + countryCode);
                        return countryCode;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getCountryCode case2 err=" + e.toString());
        }

        Log.d(TAG, "getCountryCode case2 2");

        return "";
    }

    // Lấy vị trí theo Google
    private String getCountryCodeCase3() {
        // Uses the passive provider's last known location and asks for no new fix, so a null
        // location simply returns an empty string. An empty address list makes get(0) throw, which
        // the catch also turns into an empty string.
        try {
            Log.d(TAG, "getCountryCode case3");
            if (locationManager == null)
                locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
            Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

            if (location != null) {
                Geocoder geo = new Geocoder(mActivity, Locale.getDefault());
                List<Address> addresses = geo.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                String cc = addresses.get(0).getCountryCode();

                String countryCode = cc.toUpperCase();
                Log.d(TAG, "getCountryCode case3=" + countryCode);
                return countryCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getCountryCode case3 err=" + e.toString());
        }

        Log.d(TAG, "getCountryCode case3 1");

        return "";
    }

    /**
     * Reads a system property through reflection on android.os.SystemProperties and matches its
     * first three digits against the switch. A value starting with 310 gives "US"; a prefix not
     * listed falls out of the switch and returns an empty string.
     */
    private static String getCDMACountryIso() {
        try {
            final Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            final String MCC_PROPERTY_TO_TEST = "ro.cdma.home.operator.numeric";
            final Method get = systemPropertiesClass.getMethod("get", String.class);
            final String mccmnc = ((String) get.invoke(systemPropertiesClass, MCC_PROPERTY_TO_TEST));
            final String mcc = mccmnc.substring(0, 3);
            switch (Integer.parseInt(mcc)) {
                case 204:
                    return "NL";
                case 232:
                    return "AT";
                case 247:
                    return "LV";
                case 255:
                    return "UA";
                case 262:
                    return "DE";
                case 283:
                    return "AM";
                case 310:
                case 311:
                case 312:
                case 316:
                    return "US";
                case 330:
                    return "PR";
                case 414:
                    return "MM";
                case 434:
                    return "UZ";
                case 450:
                    return "KR";
                case 455:
                    return "MO";
                case 460:
                    return "CN";
                case 619:
                    return "SL";
                case 634:
                    return "SD";
            }
        }
        // We'll just assume that anything that went wrong means "unknown".
        catch (ClassNotFoundException ignored) {
        } catch (NoSuchMethodException ignored) {
        } catch (IllegalAccessException ignored) {
        } catch (InvocationTargetException ignored) {
        } catch (NullPointerException ignored)
        {
        }
        return "";
    }

    /**
     * Maps a few language codes to lowercase country codes. Any other value is returned as given,
     * so "fr" comes back as "fr" and getCountryCodeCase1 turns it into "FR". Null becomes an empty
     * string.
     */
    private static String getCountryCodeFromLangCode(String langCode) {
        try {
            langCode = langCode != null ? langCode : "";
            langCode = langCode.toLowerCase();
            switch (langCode) {
                case "vi":
                    return "vn";
                case "ca":
                    return "ad";
                case "ar":
                    return "ae";
                case "fa":
                case "ps":
                    return "af";
                case "sq":
                    return "al";
                case "hy":
                    return "am";
                case "zh-hans":
                    return "cn";
            }
        } catch (Exception e) {
            return langCode;
        }

        return langCode;
    }

    //endregion

    /*region Permission*/
    LocationManager locationManager;
    /**
     * Request code passed to requestPermissions; the outcome is read in onActivityResumed instead
     * of a result callback.
     */
    private static final int ALL_PERMISSIONS_RESULT = 1011;
    /**
     * Replaced by each public call; every helper and the resume handler read the activity from
     * here.
     */
    private Activity mActivity;

    /**
     * 1 while a permission request is pending and HandleGetCountryCode has not been sent yet; 0
     * otherwise.
     */
    private int statusGetCountrycode = 0;

    private ArrayList<String> permissionsToRequest=new ArrayList<>();
    private ArrayList<String> permissionsRejected=new ArrayList<>();
    private ArrayList<String> permissions = new ArrayList<>();

    /**
     * Returns the subset of the given permissions that is not granted yet, the same filter
     * getCountryCode runs inline.
     */
    private ArrayList<String> permissionsToRequest(ArrayList<String> wantedPermissions) {
        ArrayList<String> result = new ArrayList<>();

        for (String perm : wantedPermissions) {
            if (!hasPermission(perm)) {
                result.add(perm);
            }
        }

        return result;
    }

    /**
     * Below M every permission counts as granted because it was accepted at install time.
     */
    private boolean hasPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        try {
            Log.d(TAG, "onActivityResumed");
            // Unregisters first so the handler runs for one resume only, whatever happens next.
            mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);

            if (statusGetCountrycode == 1) {

                statusGetCountrycode = 0;

                // Any permission still not granted after the dialog counts as rejected, whichever
                // way the user closed it.
                for (String perms : permissionsToRequest) {
                    if (!hasPermission(perms)) {
                        permissionsRejected.add(perms);
                    }
                }

                String country_code = "";
                // Location is tried only when both permissions were granted; a single refusal goes
                // straight to the locale.
                if (permissionsRejected.size() == 0) {
                    Log.d(TAG, "per ok");
                    country_code = getCountryCodeCase3();
                    if (country_code == null || country_code.length() == 0) {
                        country_code = getCountryCodeCase1(true);
                    }
                } else {
                    country_code = getCountryCodeCase1(true);
                }

                callUnity("GameHelper", "HandleGetCountryCode", country_code);
            }
        } catch (Exception e) {
            e.printStackTrace();

            try {
                // Retries the unregister, since the exception may have come before the first one
                // ran; its own failure is ignored.
                mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
            } catch (Exception e1) {
            }

            // Unity still receives a locale-based answer if the request was pending.
            if (statusGetCountrycode == 1) {
                statusGetCountrycode = 0;
                String country_code = getCountryCodeCase1(true);
                callUnity("GameHelper", "HandleGetCountryCode", country_code);
            }
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }


    /*endregion*/

    //region utils
    private void callUnity(String ObjName, String callback, String param)
    {
        // Sends only while an AppOpenManager instance with a Unity activity exists. Reflection
        // keeps this class free of a compile-time tie to Unity, and any failure is swallowed, so
        // the message is dropped without notice.
        if(AppOpenManager.Instance != null && AppOpenManager.Instance.unityActivity != null && ObjName != null && callback != null)
        {
            try {
                Class<?> unityClass = Class.forName("com.unity3d.player.UnityPlayer");
                Method f = unityClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
                f.invoke(null, ObjName, callback, param);
            } catch (Exception ex) {

            }


        }
    }

    //endregion
}
