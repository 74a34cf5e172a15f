// Stand-in for AppLovin MAX's banner view: no ad server can be had, so it shows a plain
// placeholder with the word "Ad". loadAd() reports onAdLoaded, a tap reports onAdClicked, and
// destroy() ends it.
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final MaxAd ad = new MaxAd() {
    };
    private MaxAdViewAdListener listener;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        TextView placeholder = new TextView(context);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.BLACK);
        placeholder.setBackgroundColor(Color.LTGRAY);
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!destroyed && listener != null) listener.onAdClicked(ad);
            }
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing with the key and value, unlike AppLovin, which applies extra parameters to its
     * ad requests.
     */
    public void setExtraParameter(String key, String value) {
    }

    public void setPlacement(String placement) {
    }

    public void loadAd() {
        // Reports onAdLoaded at once on the calling thread, while AppLovin loads over the network,
        // calls back later and can report onAdLoadFailed.
        if (!destroyed && listener != null) listener.onAdLoaded(ad);
    }

    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
