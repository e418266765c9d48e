package mygame.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records the calls the plugin makes on a callback interface that the game hands in. */
public final class Calls {
    public final List<String> made = new CopyOnWriteArrayList<>();

    public <T> T of(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // A paid event records as onBannerPaidEvent[1, USD, 1000]; a call without arguments
            // records just its name.
            made.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
            // Null fits void methods only; a method with a primitive return type would throw
            // NullPointerException.
            return null;
        }));
    }

    /** Runs what the main looper has, waits a little for work on other threads, and runs what they posted. */
    public static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
