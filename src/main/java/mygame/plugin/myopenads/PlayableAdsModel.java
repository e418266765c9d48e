/*
 * Holds a WebView and a show-when-loaded flag, defaulting to null and false.
 */
package mygame.plugin.myopenads;

import android.webkit.WebView;

public class PlayableAdsModel {
    public WebView web = null;
    public boolean isShowWhenLoadOk = false;
}
