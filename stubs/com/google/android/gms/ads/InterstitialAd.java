// Stand-in for the ad service's interstitial: it counts as loaded once loadAd was called, and
// show() displays nothing and reports the close to its listener, as a closed ad does.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.i("InterstitialAd", "shown " + adUnitId);
        loaded = false;
        if (listener != null) {
            // Reported at once inside show(), whereas the library reports it only after the user
            // dismisses the ad.
            listener.onAdClosed();
        }
    }
}
