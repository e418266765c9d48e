/*
 * Preloads HTML playable ads into off-screen WebViews, one at a time, and shows a cached one in
 * MyOpenAdsAc. load does one of three things: it reports a cached path at once, reads the file on
 * a background task, or queues the path if another load is running. The page then calls onRenderOk
 * through the "CBLoadOk" JavaScript bridge, which caches the WebView under its path and starts the
 * next queued load, while a 40-second timer fails a load that never calls back. The most recently
 * constructed instance sits in mInstance, so the activity can fetch cached ads and forward open
 * and close events to the callback.
 */
package mygame.plugin.myopenads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class MyAdsOpen {
    private Activity mActivity = null;
    private IFMyAdsOpen mCb = null;
    /**
     * Guards the single in-flight load, so only one WebView renders at a time and other paths wait
     * in listWaitLoad.
     */
    private boolean isLoading = false;
    /*map chua playable ads moi load xong*/
    public HashMap<String, PlayableAdsModel> mapPlayads = new HashMap<>();
    /**
     * Paths requested while a load was running, served oldest first; a path already waiting is not
     * added twice.
     */
    ArrayList<String> listWaitLoad = new ArrayList<>();
    /**
     * mPathLoading and mWebLoading describe the load now rendering; onRenderOk caches them
     * together and then clears both.
     */
    String mPathLoading = "";
    PlayableAdsModel mWebLoading = null;
    long tStartLoad = 0;
    /**
     * Overwritten by every constructor call, so static events reach the last created instance.
     */
    public static  MyAdsOpen mInstance = null;
    static final String myTag = "mysdk";
    public MyAdsOpen(Activity act, IFMyAdsOpen cb){
        mInstance = this;
        mActivity = act;
        mCb = cb;
    }
    /**
     * Show settings kept by loadAndShow; a load whose path equals mShowPath when it starts is
     * shown as soon as it renders.
     */
    String mShowPath = "";
    int mShowBtNo = 1, mShowIsFull = 1;
    /**
     * Shows at once when the path is cached, otherwise remembers the request so the ad opens when
     * it renders; isCache is passed to load, which does not read it.
     */
    public synchronized void loadAndShow(String path, final boolean isCache, int flagBtNo, int isFull){
        if (show(path, flagBtNo, isFull)) return;
        mShowPath = path; mShowBtNo = flagBtNo; mShowIsFull = isFull;
        load(path, isCache);
    }

    public synchronized void load(final String path, boolean isCache){
        Log.d(myTag,"myopen load path="+path);
        // A cached path reports success immediately and is not rendered again.
        if (mapPlayads.containsKey(path)){
            Log.d(myTag,"myopen load has cache");
            /*neu co tu truoc*/
            if (mCb != null){
                mCb.onLoaded();
            }
            return;
        }
        if (!isLoading) {
            Log.d(myTag,"myopen load loading");
            isLoading = true;
            mPathLoading = path;
            tStartLoad = System.currentTimeMillis();
            // The WebView is built on the UI thread, and whether to auto-show is decided when this
            // runnable runs.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _loadData(path, path.equals(mShowPath));
                }
            });
            // the ad fails if it never reports render ok: release the loading flag and load the next one
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (MyAdsOpen.this) {
                        // Acts only if this same path is still in flight, so a path that already
                        // rendered, or was replaced by a later load, is left alone.
                        if (isLoading && path.compareTo(mPathLoading)==0){
                            isLoading = false;
                            if (mCb != null){
                                mCb.onLoadFail("not render ok");
                            }
                            continueLoad();
                        }
                    }
                }
            }, 40 * 1000);
            return;
        }
        // A repeat request for the path already loading is dropped; the length check skips the
        // cleared value left after a render.
        if (mPathLoading != null && mPathLoading.length()>=5 && mPathLoading.compareTo(path) == 0) return;
        if (!listWaitLoad.contains(path)){
            Log.d(myTag,"myopen load add to wait");
            listWaitLoad.add(path);
        }

    }

    /**
     * Called after each success, failure or timeout, so waiting paths are loaded one after another
     * in request order.
     */
    private synchronized void continueLoad(){
        if (listWaitLoad.size()>0){
            String path = listWaitLoad.get(0);
            listWaitLoad.remove(0);
            load(path, true);
        }
    }

    private synchronized void _loadData(final String path, boolean isShow){
        mWebLoading = new PlayableAdsModel();
        mWebLoading.isShowWhenLoadOk = isShow;
        mWebLoading.web = new WebView(mActivity.getApplicationContext());
        mWebLoading.web.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = mWebLoading.web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Exposes this object to page script as CBLoadOk, so the page ends the load by calling
        // CBLoadOk.onRenderOk().
        mWebLoading.web.addJavascriptInterface(this, "CBLoadOk");

        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... strings) {
                /*read string*/
                String str="";
                InputStream is = null;
                try {
                    // The "Assets:" prefix is 7 characters, so substring(7) leaves the asset name;
                    // any other path is read from the file system.
                    if (strings[0].startsWith("Assets:")){
                        is = mActivity.getAssets().open(strings[0].substring(7));
                    }else {
                        File f=new File(strings[0]);
                        is = new FileInputStream(f);
                    }

                    int size = is.available();

                    byte[] buffer=new byte[size];
                    is.read(buffer);
                    str= new String(buffer);

                } catch (IOException e) {
                } finally {
                    try {
                        if (is != null) is.close();
                    } catch (IOException e) {
                    }
                }
                return str;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // An IOException leaves the string empty, so unreadable files and files under 100
                // characters both fail here and move on to the next waiting path.
                if ((s == null) || (s.length()<100)) {
                    isLoading = false;
                    if (mCb != null){
                        mCb.onLoadFail("not read string data");
                    }
                    continueLoad();
                    return;
                }
                // Rendering continues asynchronously; the load ends only when the page calls
                // onRenderOk or the 40-second timer fires.
                mWebLoading.web.loadDataWithBaseURL(path, s, "text/html", "UTF-8", "");
            }
        }.execute(path);
    }

    /**
     * Returns false when the path is not cached; otherwise starts the activity with the path,
     * button flag and full-screen flag, leaving the entry cached until the activity takes it.
     */
    public synchronized boolean show(String path, int flagBtNo, int isFull){
        Log.d(myTag,"myopen show path="+path);
        if ((mActivity == null) || (!mapPlayads.containsKey(path))) return false;
        // show ad
        Intent it = new Intent(mActivity, MyOpenAdsAc.class);
        Bundle bd = new Bundle();
        bd.putString("path", path);
        bd.putInt("btno", flagBtNo);
        bd.putInt("isfull", isFull);
        it.putExtras(bd);
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(mActivity, it);
        return true;
    }

    @JavascriptInterface
    public synchronized void onRenderOk(){
        Log.d(myTag,"Load my ads ok tload="+(System.currentTimeMillis()-tStartLoad));
        isLoading = false;
        if ((mPathLoading != null) && (mPathLoading.length()>=5)){
            if (mWebLoading != null) {
                mapPlayads.put(mPathLoading, mWebLoading);
                if (mWebLoading.isShowWhenLoadOk) {
                    mShowPath = "";
                    show(mPathLoading, mShowBtNo, mShowIsFull);
                }
                mPathLoading = "";
                mWebLoading = null;
            }
        }
        if (mCb != null) {
            mCb.onLoaded();
        }
        continueLoad();
    }

    /**
     * Returns the cached ad or null; with isRemoveCache the entry is dropped, so the path must
     * load again before it can be shown again.
     */
    public synchronized PlayableAdsModel getPlayableAds(String path, boolean isRemoveCache){
        if (mapPlayads.containsKey(path)){
            PlayableAdsModel playableAds = mapPlayads.get(path);
            if (isRemoveCache){
                mapPlayads.remove(path);
            }
            return playableAds;
        }
        return null;
    }

    /**
     * Forwards open and close events from the activity to the callback of the current instance, if
     * any.
     */
    public static void onAdsOpen(String path){
        if (MyAdsOpen.mInstance != null){
            if (MyAdsOpen.mInstance.mCb != null){
                MyAdsOpen.mInstance.mCb.onStart();
            }
        }
    }

    public static void onAdsClose(String path){
        if (MyAdsOpen.mInstance != null){
            if (MyAdsOpen.mInstance.mCb != null){
                MyAdsOpen.mInstance.mCb.onClose();
            }
        }
    }

    /**
     * Logs the call and then starts the activity; a null intent does nothing.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity act, Intent it) {
        Logger.d("SafeDK-Special" + "|" + "SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (it == null) {
            return;
        }

        act.startActivity(it);
    }
}
