// Stand-in for AppLovin MAX's interstitial: no ad server can be had. loadAd() makes it ready and
// reports onAdLoaded; showAd() reports onAdDisplayed, then onAdHidden as if the ad was closed, and
// it is no longer ready; destroy() ends it.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd {
    private final MaxAd ad = new MaxAd() {
    };
    private final MaxError noActivity = new MaxError() {
        public int getCode() {
            return -5601;
        }

        public int getMediatedNetworkErrorCode() {
            return 0;
        }
    };
    private final Activity activity;
    private MaxAdViewAdListener listener;
    private boolean ready;
    private boolean destroyed;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.activity = activity;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (destroyed) return;
        ready = true;
        if (listener != null) listener.onAdLoaded(ad);
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public void showAd(String placement) {
        if (!isReady()) return;
        ready = false;
        // Real MAX calls onAdHidden only when the user closes the ad, not at once.
        if (listener != null && activity.isFinishing()) {
            listener.onAdDisplayFailed(ad, noActivity);
        } else if (listener != null) {
            listener.onAdDisplayed(ad);
            listener.onAdHidden(ad);
        }
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        listener = null;
    }
}
