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
            Bundle b = intent.getExtras();
            String title= b.getString("title");
            String msg= b.getString("content");
            String AcStr= b.getString("AcName");
            String IcStr= b.getString("IcName");
            Log.d("mysdk", "NotiBrcv title=" + title + ", msg=" + msg + ", ac=" + AcStr+", ic="+IcStr);
            GameUtil.notifyApp(context, title, msg, AcStr, IcStr);
        }catch (Exception e){
            Log.e("mysdk","NotiBrcv rcv err="+e.toString());
        }
    }
}
