/*
 * Displays a WebView cached by MyAdsOpen, either full screen or in a framed layout. It takes the
 * ad out of the cache, attaches its WebView to the layout and asks the page to enable sound;
 * onDestroy destroys the WebView and reports the close. Back presses are ignored, so the close
 * button is the only way out, and it appears after five seconds only when btno is 1.
 */
package mygame.plugin.myopenads;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.get.location.myunityplugin.R;

public class MyOpenAdsAc extends Activity {
    PlayableAdsModel playableAds = null;
    int isFull = 0;
    String pathAds = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        pathAds = bundle.getString("path","");
        int flagBtNo = bundle.getInt("btno", 1);
        isFull = bundle.getInt("isfull", 1);

        // Removing the cache entry means each loaded ad is shown at most once.
        playableAds = MyAdsOpen.mInstance.getPlayableAds(pathAds, true);
        // An isfull value of 1 selects the full-screen layout; any other value uses the framed
        // layout and gives the WebView a bounded background.
        if (isFull==1) {
            setContentView(R.layout.activity_my_open_ads_full);
        }else {
            setContentView(R.layout.activity_my_open_ads);
        }
        final Button btclose = findViewById(R.id.bt_close);
        btclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Open is reported before the null check, so a missing ad still reports open, then close
        // through onDestroy after finish.
        MyAdsOpen.onAdsOpen(pathAds);
        if ((playableAds == null) || (playableAds.web == null)){
            finish();
        }else{
            WebView web = playableAds.web;
            // A view can have only one parent, so the WebView is detached from any earlier one
            // before being added here.
            if (web.getParent() != null){
                ((ViewGroup)web.getParent()).removeAllViews();
            }

            FrameLayout container = findViewById(R.id.locontain);
            if (isFull!=1) {
                web.setBackgroundResource(R.drawable.bg_bound);
            }
            container.addView(web);
            callJavaScript(web, "EnableSound");
        }

        // With any btno other than 1 the button stays hidden for the life of the activity.
        btclose.setVisibility(View.INVISIBLE);
        if (flagBtNo == 1){
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    btclose.setVisibility(View.VISIBLE);
                }
            }, 5000);
        }
    }

    /**
     * Builds "javascript:try{name(args)}catch(...)"; string arguments are single-quoted with inner
     * quotes escaped, others use toString, so ("f","a'b",3) gives f('a\'b',3). Nothing runs below
     * API 19.
     */
    private void callJavaScript(WebView webView, String methodName, Object... params) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("javascript:try{");
        stringBuilder.append(methodName);
        stringBuilder.append("(");
        String separator = "";
        for (Object param : params) {
            stringBuilder.append(separator);
            separator = ",";
            boolean isString = param instanceof String;
            if (isString) stringBuilder.append("'");
            String strParam = param.toString().replace("'","\\'");
            stringBuilder.append(strParam);
            if (isString) stringBuilder.append("'");
        }
        stringBuilder.append(")}catch(error){console.error(error.message);}");
        String call = stringBuilder.toString();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(call, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playableAds != null) {
            WebView web = playableAds.web;
            if (web != null) {
                try {
                    if (web.getParent() != null){
                        ((ViewGroup)web.getParent()).removeView(web);
                        // The WebView is destroyed only when it has a parent, but the model drops
                        // its reference in every case.
                        web.destroy();
                    }
                }catch (Exception ex){
                }
            }
            playableAds.web = null;
        }
        MyAdsOpen.onAdsClose(pathAds);
    }

    @Override
    public void onBackPressed() {
    }
}
