import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.get.location.myunityplugin.R;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import mygame.plugin.myads.adsmob.AdsAdmobMy;
import mygame.plugin.myads.adsmob.IFAdsAdmobMy;
import mygame.plugin.myopenads.IFMyAdsOpen;
import mygame.plugin.myopenads.MyAdsOpen;
import mygame.plugin.myopenads.MyOpenAdsAc;

/**
 * Runs the plugin as the Unity game would: `mvn -q test -Dtest=UnityHostExample`.
 * Robolectric makes the application from the manifest (the app-open flow starts); this does Android's part
 * (the lifecycle provider, starting activities, a page's script) and the game's scripts' calls, and prints
 * every callback and every UnitySendMessage.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @BeforeClass
    public static void logToStdout() {
        System.setProperty("robolectric.logging", "stdout");
    }

    @SuppressWarnings("unchecked")
    static <T> T printingCallback(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            System.out.println("callback " + type.getSimpleName() + "." + method.getName()
                    + (args == null ? "()" : Arrays.toString(args)));
            return null;
        });
    }

    static void idle() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        // Android: the lifecycle provider, then the game's activity comes to the foreground (app-open ad).
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        idle();
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        idle();

        // The game's scripts: banner, interstitial, rewarded.
        AdsAdmobMy ads = new AdsAdmobMy(game, printingCallback(IFAdsAdmobMy.class));
        ads.showBanner("ca-app-pub-3940256099942544/6300978111", 1, 0, false, 0f);
        idle();
        ads.loadFull("ca-app-pub-3940256099942544/1033173712");
        idle();
        System.out.println("showFull=" + ads.showFull());
        idle();
        ads.loadGift("ca-app-pub-3940256099942544/5224354917");
        idle();
        System.out.println("showGift=" + ads.showGift());
        idle();

        // A playable ad from an HTML file; the page's script reports that it rendered.
        File page = File.createTempFile("playable", ".html");
        Files.writeString(page.toPath(), "<html><body><h1>Playable ad</h1><script>"
                + "function EnableSound(){} CBLoadOk.onRenderOk();</script></body></html>");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MyAdsOpen playable = new MyAdsOpen(game, printingCallback(IFMyAdsOpen.class));
        playable.load(page.getPath(), true);
        idle();
        playable.onRenderOk(); // the page's CBLoadOk is this MyAdsOpen
        System.out.println("show playable=" + playable.show(page.getPath(), 1, 1));
        ActivityController<MyOpenAdsAc> shown = Robolectric.buildActivity(MyOpenAdsAc.class,
                shadowOf(game).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        shown.get().findViewById(R.id.bt_close).performClick();
        shown.pause().stop().destroy();
        idle();
    }
}
