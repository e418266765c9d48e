/*
 * Callback interface for load results and for the start and close of a show.
 */
package mygame.plugin.myopenads;

public interface IFMyAdsOpen {
    public void onLoaded();
    public void onLoadFail(String err);
    public void onStart();
    public void onClose();
}
