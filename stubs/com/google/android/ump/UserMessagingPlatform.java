/* Stand-in for the User Messaging Platform (user-messaging-platform, not served here): only what the plugin calls.
 * Consent is REQUIRED until a form obtains it; the form stores the IAB TCF values in the default SharedPreferences,
 * as a consent platform does. Answers come later on the main thread. */
package com.google.android.ump;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public class UserMessagingPlatform {
    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private static final String TC_STRING = "IABTCF_TCString";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation() {
            @Override
            public void requestConsentInfoUpdate(android.app.Activity activity, ConsentRequestParameters params,
                                                 OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
                post(onSuccess::onConsentInfoUpdateSuccess);
            }

            @Override
            public boolean isConsentFormAvailable() {
                return getConsentStatus() == ConsentStatus.REQUIRED;
            }

            @Override
            public int getConsentStatus() {
                return prefs(context).contains(TC_STRING) ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
            }
        };
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        post(() -> onSuccess.onConsentFormLoadSuccess((activity, onDismissed) -> {
            prefs(activity).edit()
                    .putInt("IABTCF_gdprApplies", 1)
                    .putString(TC_STRING, "CQ" + Long.toString(System.currentTimeMillis(), 36).toUpperCase())
                    .apply();
            post(() -> onDismissed.onConsentFormDismissed(null));
        }));
    }
}
