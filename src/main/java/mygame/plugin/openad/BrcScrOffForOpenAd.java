/*
 * Sets AppOpenManager.Instance.isScrOff to true on any broadcast it receives, without checking the
 * intent's action.
 */
package mygame.plugin.openad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BrcScrOffForOpenAd extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing happens if no AppOpenManager exists yet.
        if (AppOpenManager.Instance != null) {
            AppOpenManager.Instance.isScrOff = true;
        }
    }
}
