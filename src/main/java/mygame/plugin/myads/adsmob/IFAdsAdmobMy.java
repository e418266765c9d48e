/*
 * Declares callbacks an implementer receives for three ad groups (banner, full and gift), covering
 * loading, showing, closing, clicks, impressions and paid events.
 */
package mygame.plugin.myads.adsmob;

public interface IFAdsAdmobMy {
    public void onBannerClose();
    public void onBannerLoaded();
    public void onBannerLoadFail(String err);
    public void onBannerOpen();
    public void onBannerClick();
    public void onBannerImpression();
    /**
     * Each paid event passes a precision type code, a currency string and the amount as a long.
     */
    public void onBannerPaidEvent(int precisionType, String curr, long valueMicro);

    public void onFullLoaded();
    public void onFullLoadFail(String err);
    /**
     * Full and gift groups report show failures separately from load failures.
     */
    public void onFullFailedToShow(String err);
    public void onFullShowed();
    public void onFullDismissed();
    public void onFullImpresstion();
    public void onFullPaidEvent(int precisionType, String curr, long valueMicro);

    public void onGiftLoaded();
    public void onGiftLoadFail(String err);
    public void onGiftFailedToShow(String err);
    public void onGiftShowed();
    public void onGiftDismissed();
    /**
     * Only the gift group has a reward callback.
     */
    public void onGiftReward();
    public void onGiftImpresstion();
    public void onGiftPaidEvent(int precisionType, String curr, long valueMicro);
}
