/*
 * Reads a title, message and two names from a received broadcast's extras and passes them to
 * GameUtil.notifyApp.
 */
package mygame.plugin.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class NotiBrcv extends BroadcastReceiver {
    @Override
    public void onReceive (Context context, Intent intent)
    {
        Log.d("mysdk","NotiBrcv show noti");
        try {
            // With no extras, getExtras returns null and the resulting exception is caught below
            // and only logged; missing keys pass null strings on.
            Bundle b = intent.getExtras();
            String title= b.getString("title");
            String msg= b.getString("content");
            String acName= b.getString("AcName");
            String icName= b.getString("IcName");
            Log.d("mysdk", "NotiBrcv title=" + title + ", msg=" + msg + ", ac=" + acName+", ic="+icName);
            GameUtil.notifyApp(context, title, msg, acName, icName);
        }catch (Exception e){
            // Any failure, including one thrown by notifyApp, ends here without rethrowing.
            Log.e("mysdk","NotiBrcv rcv err="+e.toString());
        }
    }
}
