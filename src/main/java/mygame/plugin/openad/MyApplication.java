/*
 * At application start, constructs an AppOpenManager for this application; the new object is not
 * stored here.
 */
package mygame.plugin.openad;

import android.app.Application;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        new AppOpenManager(this);
    }
}
