/*
 * Static entry points, called from Unity, for device queries, vibration, saved preferences,
 * app-open ads, in-app review, local notifications and a rooted-device check. Country, language
 * and ad-id calls go to the DeviceUtil singleton, and ad calls go to AppOpenManager.Instance and
 * are skipped when it is null. Notifications are shown at once or scheduled with AlarmManager as a
 * broadcast to NotiBrcv. That broadcast carries the title, text, activity class name and icon name
 * as extras. xemMayZin returns true only when no test-keys tag, no listed su file and no which su
 * output is found.
 */
package mygame.plugin.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Random;

import mygame.plugin.openad.AppOpenManager;

public class GameUtil {

    static int idManager = 0;

    public static String getCountryCode(Activity ac, boolean isRequestPermission)
    {
        return DeviceUtil.getInstance().getCountryCode(ac, isRequestPermission);
    }

    public static String getLanguageCode(Activity ac)
    {
        return DeviceUtil.getInstance().getLanguageCode(ac);
    }

    public static void getAdsIdentify(Activity ac)
    {
        DeviceUtil.getInstance().getAdsIdentify(ac);
    }

    /**
     * tt is the duration in milliseconds. A negative amplitude asks for a double buzz: a second
     * pulse is scheduled tt + 70 ms later.
     */
    public static void vibrate(Activity ac, int amplitude, int tt)
    {
        final Vibrator v = (Vibrator) ac.getSystemService(Context.VIBRATOR_SERVICE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // The second pulse always uses amplitude 100. With amplitude -1 and tt 50, the first
            // buzz runs 50 ms at amplitude 1, and the second starts at 120 ms for 50 ms at
            // amplitude 100.
            if(amplitude < 0)
                new Handler(ac.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run()
                {
                    v.vibrate(VibrationEffect.createOneShot(tt, 100));
                }
            }, tt + 70);

            // createOneShot accepts 1 to 255 here, so the value is clamped: 0 becomes 1 and 300
            // becomes 255.
            if(amplitude < 1)
                amplitude = 1;
            else if(amplitude > 255)
                amplitude = 255;

            v.vibrate(VibrationEffect.createOneShot(tt, amplitude));
        }
        else
        {
            // Before O there is no amplitude control, so only the duration and the optional second
            // pulse apply.
            v.vibrate(tt);

            if(amplitude < 0)
                new Handler(ac.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run()
                    {
                        v.vibrate(tt);
                    }
                }, tt + 70);
        }
    }

    public static void saveCountryCodeFromUnity(Activity ac, String code)
    {
        // Null activity or code is ignored; the value is saved under mem_con_code.
        if(ac != null && code != null)
            PreUtil.setString(ac, "mem_con_code", code);
    }

    public static void setRemoveAds4OpenAds(Activity ac, int isRemove)
    {
        // Saves the flag under mem_remove_ads for the app-open ad code to read.
        if(ac != null)
            PreUtil.setInt(ac, "mem_remove_ads", isRemove);
    }

    public static void configAppOpenAd(final Activity ac, int typeShow, int showAtOpen, int isShowFirst, int deltaTimeShow, String adid)
    {
        AppOpenManager.setCfAdOpen(ac, typeShow, showAtOpen, isShowFirst, deltaTimeShow, adid);
    }

    public static void showAppOpenAd(boolean isShowFirst)
    {
        try {
            if(AppOpenManager.Instance != null)
                AppOpenManager.Instance.showOpenAdOnUiThread(true, isShowFirst);
        }
        catch (Exception ex) {

        }

    }

    public static boolean isOpenAdLoaded()
    {
        boolean isLoaded = false;
        if(AppOpenManager.Instance != null)
            isLoaded = AppOpenManager.Instance.isAdAvailable();

        return isLoaded;
    }

    public static void setAllowShowOpen(boolean isAllow)
    {
        if(AppOpenManager.Instance != null)
        {
            AppOpenManager.Instance.setAllowShowOpen(isAllow);
        }
    }

    public static void appReview(Activity ac)
    {
        // Runs asynchronously: requests ReviewInfo first, then launches the flow only if that
        // request succeeded. A failure is only logged.
        Log.d("mysdk", "call android appReview");

        ReviewManager manager = ReviewManagerFactory.create(ac);

        Task<ReviewInfo> request = manager.requestReviewFlow();

        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Log.d("mysdk", "call android appReview Successful");
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();

                launchReview(ac, manager, reviewInfo);
            } else {
                Log.d("mysdk", "call android appReview problem");
                // There was some problem, continue regardless of the result.
            }
        });
    }

    private static void launchReview(Activity ac, ReviewManager manager, ReviewInfo reviewInfo)
    {
        Log.d("mysdk", "launchReview");
        // The flow completes the same way whether or not the user left a review, so nothing is
        // read from the result.
        Task<Void> flow = manager.launchReviewFlow(ac, reviewInfo);
        flow.addOnCompleteListener(task -> {
            Log.d("mysdk", "launchReview complete");
            // The result is ignored; the app flow continues either way.
        });
    }


    /**
     * Creates the high-importance channel "game_channel" that the Notification.Builder uses from O
     * on; the caller invokes it only on O or later. Creating an existing channel id again does not
     * make a duplicate.
     */
    private static void setupChannel(Context context, NotificationManager notificationManager)
    {
        CharSequence name = "GameNotyfy";
        String description = "GameNotyfy";

        NotificationChannel channel = new NotificationChannel( "game_channel", name, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(description);
        channel.enableLights(true);
        channel.setLightColor(Color.parseColor("#FF0000"));
        channel.enableVibration(true);

        if(notificationManager != null)
            notificationManager.createNotificationChannel(channel);
    }

    public static int getResId(Context c, String pVariableName, String pResourcename) {
        try {
            // getIdentifier returns 0 when no resource of that name and type exists; -1 only means
            // an exception, so callers must treat any value up to 0 as missing.
            return c.getResources().getIdentifier(pVariableName, pResourcename, c.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static void notifyApp(Activity ac, long when, String title, String msg, String nameSmalIc)
    {
        // when is a delay in seconds; zero or less shows the notification now. The activity's
        // class name is passed so that tapping reopens it.
        if(when <= 0) {
            Log.d("mysdk", "GameUtil: notifyApp now");
            notifyApp(ac, title, msg, ac.getClass().getName(), nameSmalIc);
        }
        else {
            Log.d("mysdk", "GameUtil: notifyApp when=" + when + ", titlr=" + title + ", msg=" + msg);
            createAlarm4Noti(ac, when, title, msg, ac.getClass().getName(), nameSmalIc);
        }

    }

    public static void notifyApp(Context ac, String title, String msg, String nameAc, String nameSmalIc) {
        try {
            NotificationManager notificationManager = (NotificationManager) ac.getSystemService(Context.NOTIFICATION_SERVICE);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                setupChannel(ac, notificationManager);

            // Loads the activity class by name; an unknown name throws here and the catch leaves
            // no notification shown.
            Class<?> cln = Class.forName(nameAc);

            PendingIntent pendingIntent =  PendingIntent.getActivity(ac, 0, new Intent(ac, cln), PendingIntent.FLAG_IMMUTABLE);


            Random r = new Random(System.currentTimeMillis());

            // A fresh random id each time makes every notification a new entry instead of
            // replacing the last one.
            int notifyId = r.nextInt(); //All new

            int id_icon = getResId(ac, nameSmalIc, "mipmap");

            Notification.Builder builder;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                builder = new Notification.Builder(ac, "game_channel")
                        .setSmallIcon(id_icon)
                        .setContentTitle(title)
                        .setContentText(msg);
            else
                builder = new Notification.Builder(ac)
                        .setSmallIcon(id_icon)
                        .setContentTitle(title)
                        .setContentText(msg);

            // A missing icon gives 0 or -1, so the large icon is set only for a found resource.
            if (id_icon >0) {
                Bitmap bitmap = BitmapFactory.decodeResource(ac.getResources(), id_icon);
                builder.setLargeIcon(bitmap);
            }

            Notification not = builder.build();

            if (pendingIntent != null)
                not.contentIntent = pendingIntent;

            // Auto cancel removes the notification once the user taps it.
            not.flags |= Notification.FLAG_AUTO_CANCEL;
            not.defaults |= Notification.DEFAULT_LIGHTS;
            not.defaults |= Notification.DEFAULT_SOUND;

            notificationManager.notify(notifyId, not);
        } catch (Exception e) {
            Log.e("mysdk", "notifyApp ex=" + e.toString());
        }
    }

    public static void createAlarm4Noti(Activity context, long when, String title, String msg, String nameAc, String nameSmalIc) {
        try {
            // Bundles the notification data into a broadcast for NotiBrcv, which fires after when
            // seconds: when = 3600 schedules it one hour from now.
            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context.getApplicationContext(), NotiBrcv.class);
            intent.putExtra("title", title);
            intent.putExtra("content", msg);
            intent.putExtra("AcName", nameAc);
            intent.putExtra("IcName", nameSmalIc);
            Random r = new Random(System.currentTimeMillis());
            // A random request code keeps each scheduled alarm distinct, so a new one does not
            // reuse or replace an earlier PendingIntent for the same receiver.
            PendingIntent senderWhenIntent = PendingIntent.getBroadcast(context.getApplicationContext(), r.nextInt(), intent, PendingIntent.FLAG_IMMUTABLE);
            // "when" is in seconds
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + when * 1000L, senderWhenIntent);
        } catch (Exception e) {
            Log.e("mysdk", "createAlarm ex=" + e.toString());
        }
    }

    public static void ShowconsentCMP(Activity ac, boolean istest)
    {
        // Consent is shown only if the ad manager exists; otherwise the call is just logged.
        if(AppOpenManager.Instance != null)
            AppOpenManager.Instance.ShowconsentCMP(ac, istest);
        else
            Log.w("mysdk", "ShowconsentCMP AppOpenManager.Instance is null");
    }

    public static  boolean xemMayZin()
    {
        // Returns false as soon as any sign of root is found: the test-keys build tag, a listed su
        // path, or output from which su.
        String tag = Build.TAGS;
        if (tag != null && tag.contains("test-keys")) {
            return false;
        } else {
            try {
                File x = new File("/system/app/Superuser.apk");
                if (x.exists()) {
                    return false;
                }
            } catch (Exception e) {
            }

            try {
                String[] arr = new String[]{ "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
                for(int i = 0; i < arr.length; ++i) {
                    File f = new File(arr[i]);
                    if (f.exists()) {
                        return false;
                    }
                }
            } catch (Exception e) {
            }

            // Each which su variant is tried in turn; any output line counts as su being present.
            return !canRunCommand("/system/xbin/which su") && !canRunCommand("/system/bin/which su") && !canRunCommand("which su");
        }
    }

    private static boolean canRunCommand(String command) {
        // Returns true only when the command starts and prints at least one line. A failed exec
        // returns false, and the finally block destroys the process in either case.
        Process rs = null;
        boolean ss = false;

        try {
            rs = Runtime.getRuntime().exec(command);
            BufferedReader in = new BufferedReader(new InputStreamReader(rs.getInputStream()));
            if (in.readLine() != null) {
                ss = true;
            } else {
                ss = false;
            }
        } catch (Exception e) {
            ss = false;
        } finally {
            if (rs != null) {
                rs.destroy();
            }

        }

        return ss;
    }
}
