/*
 * Shows one banner slot for the state AdManager passes in its arguments and reports banner and
 * lifecycle events back. NOT_READY yields an empty frame with the adaptive banner height, so space
 * is reserved before a real banner exists. PRIMARY, SECONDARY and every other state each use their
 * own remote-config ad unit. A loaded banner sends START_TIMER, a click sends UPDATE_COOLDOWNS,
 * pause sends SAVE_STATE and resume sends RESTORE_STATE.
 */
package com.dalneren.apps.flashtotorch.classes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.safedk.android.internal.special.SpecialsBridge;
import com.dalneren.apps.flashtotorch.R;

import app.torch.AdConfigKeys;

/**
 * A simple {@link Fragment} subclass.
 */
public class BannerAdFragment extends Fragment {

    /**
     * argTag carries the screen name, used as placement and analytics tag; argSize carries an
     * AdManager.AdState value.
     */
    public static String argTag = "tag";
    public static String argSize = "fb";
    private String placement;
    /**
     * Stays 0 when no arguments are set, which equals NOT_READY and so gives a placeholder.
     */
    private int adSize;
    private String adTypeName = AdManager.AdType.bannerType;
    private MaxAdView adView;

    public static interface OnAdEventListener {
        public void onAdEvent(int event);
    }

    private OnAdEventListener listener;

    /**
     * Events are dropped silently after detach, because onDetach clears the listener.
     */
    public void notifyEvent(int event) {
        if (listener != null) listener.onAdEvent(event);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing here makes a host without the listener fail at attach time instead of silently
        // losing every event.
        if (context instanceof OnAdEventListener) {
            listener = (OnAdEventListener)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnAdEventListener");
        }
    }

    public BannerAdFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            placement = getArguments().getString(argTag);
            adSize = getArguments().getInt(argSize);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View result = inflater.inflate(R.layout.fragment_ad, container, false);
        LinearLayout adContainer = (LinearLayout)result.findViewById(R.id.adContainer);
        // The placeholder takes the adaptive banner height, converted from dp to pixels, so the
        // later real banner occupies the same space.
        if (adSize == AdManager.AdState.NOT_READY) {
            // Will be ready in the next call. Simulate dimension.
            int height = MaxAdFormat.BANNER.getAdaptiveSize(getActivity()).getHeight();
            int heightPixels = AppLovinSdkUtils.dpToPx(getContext(), height);

            FrameLayout simulator = new FrameLayout(getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPixels);
            adContainer.addView(simulator, lp);

        } else {

            // PRIMARY and SECONDARY each have their own unit key; IDLE and any other value fall to
            // the third unit.
            adView =
                    adSize == AdManager.AdState.PRIMARY ?
                            new MaxAdView(FirebaseRemoteConfig.getInstance().getString(AdConfigKeys.primaryBannerAdUnit), getContext()) :
                            adSize == AdManager.AdState.SECONDARY ?
                                    new MaxAdView(FirebaseRemoteConfig.getInstance().getString(AdConfigKeys.secondaryBannerAdUnit), getContext()) :
                                    new MaxAdView(FirebaseRemoteConfig.getInstance().getString(AdConfigKeys.otherBannerAdUnit), getContext());

            adView.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdExpanded(MaxAd ad) {

                }

                @Override
                public void onAdCollapsed(MaxAd ad) {

                }

                @Override
                public void onAdLoaded(MaxAd ad) {
                    AnalyticsLogger.logEvent(placement, adTypeName + "_AdLoaded");
                    notifyEvent(AdManager.AdEvent.START_TIMER);
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    AnalyticsLogger.logEvent(placement, adTypeName + "_AdShown");
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    AnalyticsLogger.logEvent(placement, adTypeName + "_AdDismissed");
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    AnalyticsLogger.logEvent(placement, adTypeName + "_AdClicked");
                    notifyEvent(AdManager.AdEvent.UPDATE_COOLDOWNS);
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    AdManager.logAdFailure(error, adTypeName, placement);
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    AdManager.logAdFailure(error, adTypeName, placement);
                }
            });

            // Must be in dp
            int height = MaxAdFormat.BANNER.getAdaptiveSize(getActivity()).getHeight();
            // Converted to pixels so the layout height matches the placeholder built for
            // NOT_READY.
            int heightPixels = AppLovinSdkUtils.dpToPx(getContext(), height);

            adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPixels));
            // Requests the adaptive format so the served banner fits the adaptive height set
            // above.
            adView.setExtraParameter("adaptive_banner", "true");
            adView.setBackgroundColor(getResources().getColor(R.color.transparent));
            adContainer.addView(adView);
            adView.setPlacement(placement != null ? placement : "Unknown");
            adView.loadAd();
        }
        return result;
    }

    @Override
    public void onDestroyView() {
        // Destroys the banner when the view is torn down; if that throws, the error is ignored and
        // adView stays set.
        if (adView != null) {
            try {
                SpecialsBridge.maxAdViewDestroy(adView);
                adView = null;
            } catch (Exception ex) {

            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Pause and resume make AdManager persist its counters and stop its timer, then reload them
     * and restart it.
     */
    @Override
    public void onPause() {
        super.onPause();
        notifyEvent(AdManager.AdEvent.SAVE_STATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        notifyEvent(AdManager.AdEvent.RESTORE_STATE);
    }

    /**
     * Auto-refresh runs only while the fragment is started and is stopped again in onStop; errors
     * in either call are logged.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (adView != null) {
            try {
                adView.startAutoRefresh();
            } catch (Exception ex) {
                new AnalyticsLogger(placement, getContext()).logException(ex);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adView != null) {
            try {
                adView.stopAutoRefresh();
            } catch (Exception ex) {
                new AnalyticsLogger(placement, getContext()).logException(ex);
            }
        }
    }
}
