/*
 * Drives one screen's ads: a banner fragment in a container whose kind depends on countdown state,
 * plus an optional interstitial that remote config and app-wide counters gate. The constructor
 * loads saved counters and intervals, shows a placeholder banner and prepares the interstitial,
 * and the listener from createInitListener later marks config ready so the real banner can be
 * built. Banner fragments send lifecycle and click events through fragmentListener into
 * handleEvent, which saves, restores, resets and ticks the counters. A repeating two-second timer
 * lowers the counters and rebuilds the fragment when a primary or secondary period ends.
 * showInterstitial takes a continuation that runs either at once or after the ad closes.
 */
package com.dalneren.apps.flashtotorch.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.fragment.app.Fragment;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dalneren.apps.flashtotorch.R;

import app.torch.UiLabels;
import app.torch.KeyCodes;
import app.torch.AdConfigKeys;

public class AdManager {

    /**
     * No-op base continuation; callers override onComplete with the work to do after a possible
     * interstitial.
     */
    public static class OnCloseListener {
        public void onComplete() {
        }
    }

    /**
     * No-op base; createInitListener overrides onResult to react to the first config result.
     */
    public static class OnResultListener {
        public void onResult(boolean value) {
        }
    }

    /**
     * These values are passed to the fragment as its size argument. currentState ranks PRIMARY
     * over SECONDARY over IDLE, and NOT_READY makes the fragment draw only a placeholder.
     */
    public static abstract class AdState {
        public static int NOT_READY = 0;
        public static int IDLE = 1;
        public static int SECONDARY = 2;
        public static int PRIMARY = 3;
    }

    /**
     * Codes sent by banner fragments, by onAdClicked here and by computeState, all dispatched by
     * handleEvent.
     */
    public static abstract class AdEvent {
        public static int START_TIMER = 1;
        public static int UPDATE_COOLDOWNS = 2;
        public static int READ_PREFS = 3;
        public static int RESTORE_STATE = 4;
        public static int SAVE_STATE = 5;
        public static int SUSPEND = 6;
        public static int DESTROY = 7;
        public static int REFRESH = 8;
    }

    /**
     * Prefixes for analytics event names, giving for example "Interstitial_AdShown" or
     * "Banner_AdClicked".
     */
    public static abstract class AdType {
        public static String interstitialType = "Interstitial";
        public static String bannerType = "Banner";
    }

    private String adUnitId;
    /**
     * True only for interstitial screens while ads are not disabled; every interstitial load and
     * show checks it.
     */
    private boolean adEnabled = false;
    /**
     * Stays false until createInitListener's listener first fires. Until then computeState reports
     * NOT_READY and no interstitial loads.
     */
    private boolean configReady = false;
    /**
     * showInterstitial replaces this just before showing an ad, and the listener runs it when the
     * ad is hidden or fails to display.
     */
    private OnCloseListener closeCallback = new OnCloseListener();
    private boolean lastResult = false;
    /**
     * Snapshot of the premium flag; refreshAdState compares it with the current flag to detect an
     * upgrade.
     */
    private boolean adsDisabled = MyApplicationClass.premium;
    /**
     * State last sent to a fragment; restoreState and refreshAdState rebuild the fragment only
     * when computeState differs from it.
     */
    private int lastState = AdState.NOT_READY;
    /**
     * While true, showFragment and refreshAdState do nothing; SUSPEND sets it and READ_PREFS
     * clears it.
     */
    private boolean suspended = false;
    private String adType = AdType.interstitialType;

    private MaxAdViewAdListener adListener = new MaxAdViewAdListener() {
        @Override
        public void onAdExpanded(MaxAd ad) {

        }

        @Override
        public void onAdCollapsed(MaxAd ad) {

        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            AnalyticsLogger.logEvent(screenName, adType+"_AdLoaded");
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            AnalyticsLogger.logEvent(screenName, adType+"_AdShown");
        }

        // Besides logging, this updates the global interstitial bookkeeping, starts the app-wide
        // cooldown with a length in seconds taken from remote config, and preloads the next ad.
        @Override
        public void onAdHidden(MaxAd ad) {
            AnalyticsLogger.logEvent(screenName, adType+"_AdDismissed");
            MyApplicationClass.interstitialShown = true;
            MyApplicationClass.actionsSinceAd = 0;
            MyApplicationClass.interstitialCount += 1;
            int cooldownInSec = (int)FirebaseRemoteConfig.getInstance().getLong(AdConfigKeys.interstitialCooldown);
            MyApplicationClass.startCooldown(cooldownInSec);
            loadInterstitial();
            // The caller's continuation runs only after the ad is dismissed (or fails to show);
            // showInterstitial does not call it when an ad is shown.
            closeCallback.onComplete();
        }

        // A click on the interstitial feeds the same click slots as a banner click.
        @Override
        public void onAdClicked(MaxAd ad) {
            AnalyticsLogger.logEvent(screenName, adType+"_AdClicked");
            handleEvent(AdEvent.UPDATE_COOLDOWNS);
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            logAdFailure(error, adType, screenName);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            logAdFailure(error, adType, screenName);
            // No ad was shown, so the caller continues now.
            closeCallback.onComplete();
        }
    };

    /**
     * Loads only after config is ready and only for enabled screens. A failure is logged, and
     * showInterstitial retries when it finds no ready ad.
     */
    private void loadInterstitial() {
        if (configReady && adEnabled) {
            try {
                interstitialAd.loadAd();
            } catch (Exception ex) {
                new AnalyticsLogger(screenName, host).logException(ex);
            }
        }
    }

    /**
     * Turns an ad error into a readable label for analytics. The SDK's own codes are matched
     * first. Anything else falls back to the mediated network's code, compared with the AdRequest
     * constants, and "UNSPECIFIED" stays if neither matches or the lookup throws.
     */
    public static void logAdFailure(MaxError error, String adType, String screenName) {
        String errorCode = error.getCode() == 204 ? "NO_FILL" :
                error.getCode() == -5001 ? "AD_LOAD_FAILED":
                    error.getCode() == -1000 ? "NETWORK_ERROR" :
                        error.getCode() == -1001 ? "NETWORK_TIMEOUT" :
                            error.getCode() == -1009 ? "NO_NETWORK" :
                                error.getCode() == -23 ? "FULLSCREEN_AD_ALREADY_SHOWING" :
                                    error.getCode() == -24 ? "FULLSCREEN_AD_NOT_READY" :
                                        error.getCode() == -5601 ? "NO_ACTIVITY" :
                                            error.getCode() == -5602 ? "DONT_KEEP_ACTIVITIES_ENABLED"
                                            : "UNSPECIFIED";
        if (errorCode.equals("UNSPECIFIED")) {
            try {
                errorCode = error.getMediatedNetworkErrorCode() == com.google.android.gms.ads.AdRequest.ERROR_CODE_APP_ID_MISSING ?
                        "ADMOB_ERROR_CODE_APP_ID_MISSING" :
                        error.getMediatedNetworkErrorCode() == com.google.android.gms.ads.AdRequest.ERROR_CODE_INTERNAL_ERROR ?
                                "ADMOB_ERROR_CODE_INTERNAL_ERROR" :
                                error.getMediatedNetworkErrorCode() == com.google.android.gms.ads.AdRequest.ERROR_CODE_INVALID_AD_STRING ?
                                        "ADMOB_ERROR_CODE_INVALID_AD_STRING" :
                                        error.getMediatedNetworkErrorCode() == com.google.android.gms.ads.AdRequest.ERROR_CODE_INVALID_REQUEST ?
                                                "ADMOB_ERROR_CODE_INVALID_REQUEST" :
                                                error.getMediatedNetworkErrorCode() == com.google.android.gms.ads.AdRequest.ERROR_CODE_MEDIATION_NO_FILL ?
                                                        "ADMOB_ERROR_CODE_MEDIATION_NO_FILL" :
                                                        error.getMediatedNetworkErrorCode() == com.google.android.gms.ads.AdRequest.ERROR_CODE_NETWORK_ERROR ?
                                                                "ADMOB_ERROR_CODE_NETWORK_ERROR" :
                                                                error.getMediatedNetworkErrorCode() == com.google.android.gms.ads.AdRequest.ERROR_CODE_NO_FILL ?
                                                                        "ADMOB_ERROR_CODE_NO_FILL" :
                                                                        error.getMediatedNetworkErrorCode() == com.google.android.gms.ads.AdRequest.ERROR_CODE_REQUEST_ID_MISMATCH ?
                                                                                "ADMOB_ERROR_CODE_REQUEST_ID_MISMATCH" :
                                                                                "UNSPECIFIED";
            } catch (Exception ex) {

            }
        }
        // Logged as "<adType>_AdFailed" with the label as extra, e.g. "Banner_AdFailed" with
        // "NO_FILL" for code 204.
        AnalyticsLogger.logEventWithExtra(screenName, adType+"_AdFailed", errorCode);
    }

    /**
     * The first START_TIMER event, sent when a banner loads, sets this; the timer never starts
     * before that.
     */
    private boolean started = false;
    /**
     * Seconds left in each banner period; the timer subtracts 2 on each 2000 ms tick.
     */
    private int secondaryCountdown;
    private int primaryCountdown;
    private CountDownTimer timer = null;
    /**
     * Both come from remote config in loadConfig. minInterval is the length of each banner period,
     * and maxInterval - minInterval is the threshold for a recent click.
     */
    private int maxInterval;
    private int minInterval;
    /**
     * Three click slots in seconds. A click resets the lowest slot to maxInterval and the timer
     * lets the slots decay to 0, so a slot above maxInterval - minInterval marks a click within
     * the last minInterval seconds.
     */
    private Integer cooldowns[] = new Integer[3];
    private SharedPreferences prefs;
    /**
     * Container whose fragment is replaced or removed.
     */
    private int containerId;
    private String screenName;
    /**
     * Remote config flag key that switches this screen's interstitial on.
     */
    private String adUnitKey;

    /**
     * Records a click and decides whether to restart the banner countdown. The lowest slot is
     * reset, with ties going to the later index, so [5,10,3] resets slot 2. Take maxInterval 300
     * and minInterval 60 (threshold 240). A first click turns [0,0,0] into [0,0,300]; a zero slot
     * remains and only one slot is above 240, so nothing more happens. A second click 10 s later
     * gives [300,0,290], with two slots above 240, so resetCountdown runs.
     */
    private void updateCooldowns() {
        if (cooldowns[0] <= cooldowns[1]) {
            if (cooldowns[0] < cooldowns[2])
                cooldowns[0] = maxInterval;
            else
                cooldowns[2] = maxInterval;
        } else {
            if (cooldowns[1] < cooldowns[2])
                cooldowns[1] = maxInterval;
            else
                cooldowns[2] = maxInterval;
        }

        // If all slots are nonzero and the state is IDLE, the countdown restarts directly.
        // Otherwise at least two recent clicks are needed.
        if (cooldowns[0] == 0 || cooldowns[1] == 0 || cooldowns[2] == 0
                || currentState() == AdState.PRIMARY
                || currentState() == AdState.SECONDARY) {
            int count = 0;
            // Count the cooldowns still above the threshold
            int threshold = maxInterval - minInterval;
            for (int i = 0; i < cooldowns.length; i++) {
                if (cooldowns[i] > threshold)
                    count++;
            }

            if (count <= 1)
                return;
        }
        resetCountdown();
    }

    /**
     * Timer interval in ms; onTick turns it into whole seconds (2) before subtracting.
     */
    private static final int PRIMARY_TIMER_TICK = 2000;

    /**
     * Moves the banner one step up. IDLE starts a secondary period. SECONDARY starts a primary
     * one, which outranks the secondary count still running in currentState. PRIMARY only restarts
     * its own count. The fragment is rebuilt only when the state changes.
     */
    private void resetCountdown() {
        if (currentState() == AdState.PRIMARY) {
            primaryCountdown = minInterval;
            AnalyticsLogger.logEvent(screenName, UiLabels.primaryBannerRestarted);
        }
        else if (currentState() == AdState.SECONDARY) {
            primaryCountdown = minInterval;
            AnalyticsLogger.logEvent(screenName, UiLabels.primaryBannerStarted);
            showFragment();
        }
        else {
            secondaryCountdown = minInterval;
            AnalyticsLogger.logEvent(screenName, UiLabels.secondaryBannerStarted);
            showFragment();
        }
    }

    private BaseConsentActivity host;
    private MaxInterstitialAd interstitialAd;

    /**
     * Runs on fragment resume. It reloads the counters that savePrefs stored, keeping current
     * values as defaults, rebuilds the fragment if the computed state changed, and restarts the
     * timer that the matching pause cancelled.
     */
    private void restoreState() {
        primaryCountdown = prefs.getInt(KeyCodes.keyPrimaryCountdown, primaryCountdown);
        secondaryCountdown = prefs.getInt(KeyCodes.keySecondaryCountdown, secondaryCountdown);
        cooldowns[0] = prefs.getInt(KeyCodes.keyCooldown0, cooldowns[0]);
        cooldowns[1] = prefs.getInt(KeyCodes.keyCooldown1, cooldowns[1]);
        cooldowns[2] = prefs.getInt(KeyCodes.keyCooldown2, cooldowns[2]);
        if (lastState != computeState())
            showFragment();
        startTimer();
    }

    /**
     * Same reload as restoreState, but it leaves the fragment and the timer alone.
     */
    private void readPrefs() {
        primaryCountdown = prefs.getInt(KeyCodes.keyPrimaryCountdown, primaryCountdown);
        secondaryCountdown = prefs.getInt(KeyCodes.keySecondaryCountdown, secondaryCountdown);
        cooldowns[0] = prefs.getInt(KeyCodes.keyCooldown0, cooldowns[0]);
        cooldowns[1] = prefs.getInt(KeyCodes.keyCooldown1, cooldowns[1]);
        cooldowns[2] = prefs.getInt(KeyCodes.keyCooldown2, cooldowns[2]);
    }

    /**
     * Creates at most one timer, and only after started is set; the very long duration keeps it
     * ticking until cancelTimer. Each tick lowers nonzero counters by 2 seconds and clamps at 0,
     * so 3 goes 3 -> 1 -> 0.
     */
    private void startTimer() {
        if (timer == null && started) {
            timer = new CountDownTimer(Long.MAX_VALUE, PRIMARY_TIMER_TICK) {
                @Override
                public void onTick(long millisUntilFinished) {
                    int realTick = PRIMARY_TIMER_TICK / 1000;
                    for (int index = 0; index < cooldowns.length; index++) {
                        if (cooldowns[index] != 0) {
                            if (cooldowns[index] > realTick)
                                cooldowns[index] -= realTick;
                            else
                                cooldowns[index] = 0;
                        }
                    }
                    // When primary runs out, a secondary period of minInterval begins and the
                    // fragment is rebuilt. When secondary runs out, the state falls to IDLE and
                    // the fragment is rebuilt again.
                    if (primaryCountdown != 0) {
                        if (primaryCountdown > realTick)
                            primaryCountdown -= realTick;
                        else {
                            // Primary period is over, switch to secondary
                            primaryCountdown = 0;
                            secondaryCountdown = minInterval;
                            showFragment();
                        }

                    }
                    if (secondaryCountdown != 0) {
                        if (secondaryCountdown > realTick)
                            secondaryCountdown -= realTick;
                        else {
                            secondaryCountdown = 0;
                            showFragment();
                        }
                    }
                }

                @Override
                public void onFinish() {
                }
            }.start();
        }
    }

    /**
     * Called on pause and suspend. The timer is cancelled first so the counters stop changing,
     * then all five are persisted asynchronously.
     */
    private void savePrefs() {
        cancelTimer();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KeyCodes.keyPrimaryCountdown, primaryCountdown);
        editor.putInt(KeyCodes.keySecondaryCountdown, secondaryCountdown);
        editor.putInt(KeyCodes.keyCooldown0, cooldowns[0]);
        editor.putInt(KeyCodes.keyCooldown1, cooldowns[1]);
        editor.putInt(KeyCodes.keyCooldown2, cooldowns[2]);
        editor.apply();
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Reacts to a change in premium status or to a state change since the last fragment. Becoming
     * premium disables the interstitial and removes the banner fragment. Otherwise the fragment is
     * rebuilt only when ads are allowed and its state is stale.
     */
    private void refreshAdState() {
        if (suspended) return;
        // Hide ads if it is upgraded
        boolean upgraded = MyApplicationClass.premium;
        if (adsDisabled != upgraded) {
            adsDisabled = upgraded;
            if (adsDisabled) {
                // Stop loading interstitial and remove fragment
                adEnabled = false;
                try {
                    Fragment oldFragment = host.getSupportFragmentManager().findFragmentById(containerId);
                    if (oldFragment != null) {
                        host.getSupportFragmentManager()
                                .beginTransaction()
                                .remove(oldFragment)
                                .commit();
                    }
                } catch (Exception ex) {
                    new AnalyticsLogger(screenName, host).logException(ex);
                }
                return;
            }
        } else {
            if (adsDisabled || lastState == computeState())
                return;
        }
        showFragment();
    }

    private void destroyAd() {
        try {
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Single entry point for events from fragments, the interstitial listener and computeState;
     * unknown codes are ignored.
     */
    private void handleEvent(int event) {
        if (event == AdEvent.START_TIMER) {
            if (!started) {
                started = true;
                startTimer();
            }
        } else if (event == AdEvent.UPDATE_COOLDOWNS) {
            updateCooldowns();
        } else if (event == AdEvent.READ_PREFS) {
            suspended = false;
            readPrefs();
        } else if (event == AdEvent.RESTORE_STATE) {
            restoreState();
        } else if (event == AdEvent.SAVE_STATE
            || event == AdEvent.SUSPEND) {
            // Unlike SAVE_STATE, SUSPEND also blocks fragment changes until READ_PREFS.
            if (event == AdEvent.SUSPEND) {
                suspended = true;
            }
            savePrefs();
        } else if (event == AdEvent.DESTROY) {
            destroyAd();
        } else if (event == AdEvent.REFRESH) {
            refreshAdState();
        }
    }

    /**
     * The constructor assigns this to the host's consentListener; each call goes straight to
     * handleEvent.
     */
    public BannerAdFragment.OnAdEventListener fragmentListener = new BannerAdFragment.OnAdEventListener() {
        @Override
        public void onAdEvent(int event) {
            handleEvent(event);
        }
    };

    /**
     * Derives the state from the counters alone: a positive primary count wins, then a positive
     * secondary count, else IDLE.
     */
    private int currentState() {
        int result = AdState.IDLE;
        if (primaryCountdown > 0) {
            result = AdState.PRIMARY;
        } else if (secondaryCountdown > 0)
            result = AdState.SECONDARY;
        return result;
    }

    // Get computed state
    private int computeState() {
        // Adds readiness on top of currentState. The result is NOT_READY before config arrives,
        // and also when a primary period is due but the remote flag defers it. In that case the
        // timer is also started so the counters keep running.
        int state = currentState();
        if (!configReady)
            state = AdState.NOT_READY;
        if (state == AdState.PRIMARY &&
                FirebaseRemoteConfig.getInstance().getBoolean(AdConfigKeys.primaryBannerDeferred)) {
            state = AdState.NOT_READY;
            handleEvent(AdEvent.START_TIMER);
        }
        return state;
    }

    /**
     * Runs once from the constructor. Saved counters that are missing default to 0, so a first run
     * starts IDLE with empty click slots.
     */
    private void loadConfig() {
        // Load persistence first
        primaryCountdown = prefs.getInt(KeyCodes.keyPrimaryCountdown, 0);
        secondaryCountdown = prefs.getInt(KeyCodes.keySecondaryCountdown, 0);
        cooldowns[0] = prefs.getInt(KeyCodes.keyCooldown0, 0);
        cooldowns[1] = prefs.getInt(KeyCodes.keyCooldown1, 0);
        cooldowns[2] = prefs.getInt(KeyCodes.keyCooldown2, 0);
        FirebaseRemoteConfig remoteConfig =
                FirebaseRemoteConfig.getInstance();

        minInterval = (int)remoteConfig.getLong(AdConfigKeys.bannerMinInterval);
        maxInterval = (int)remoteConfig.getLong(AdConfigKeys.bannerMaxInterval);
    }

    /**
     * Rebuilds the banner by replacing the container's fragment with one built for computeState's
     * result, which is recorded in lastState. It does nothing while suspended or once ads are
     * disabled, and transaction errors are logged.
     */
    private void showFragment() {
        if (suspended) return;

        try {
            if (!adsDisabled) {
                Bundle bundle = new Bundle();
                bundle.putString(BannerAdFragment.argTag, screenName);
                lastState = computeState();

                bundle.putInt(BannerAdFragment.argSize, lastState);
                BannerAdFragment adFragment = new BannerAdFragment();
                adFragment.setArguments(bundle);
                host.getSupportFragmentManager().beginTransaction()
                        .replace(containerId, adFragment)
                        .commit();
            }
        } catch (Exception ex) {
            new AnalyticsLogger(screenName, host).logException(ex);
        }
    }

    /**
     * Either runs the callback at once or shows an interstitial and leaves the callback to the ad
     * listener. A due rate dialog comes first. An ad also needs an interstitial screen, no
     * multi-window mode, a loaded ad, the app cooldown over, an IDLE banner, the screen's remote
     * flag, fewer than maxAdsPerSession shown, and enough actions.
     */
    public void showInterstitial(OnCloseListener callback) {
        RateAppHelper app = new RateAppHelper(host);
        if (RateAppHelper.shouldShowRateDialog(host)) {
            callback.onComplete();
            app.showDialog();
        } else {

            // Multi-window mode can only be queried from Android N; older devices count as
            // single-window.
            boolean isMultiView =
                    Build.VERSION.SDK_INT >=
                            Build.VERSION_CODES.N ? this.host.isInMultiWindowMode() : false;
            if (adEnabled && !isMultiView) {
                if (interstitialAd.isReady()) {
                    if (MyApplicationClass.cooldownFinished &&
                            currentState() == AdState.IDLE) {
                        FirebaseRemoteConfig server =
                                FirebaseRemoteConfig.getInstance();
                        if (server.getBoolean(adUnitKey)) {
                            int maxTimes = (int)server.getLong(AdConfigKeys.maxAdsPerSession);
                            if (MyApplicationClass.interstitialCount < maxTimes) {
                                // After the first interstitial, actionsSinceAd must exceed
                                // minClicksBetweenAds, so a value of 3 needs 4 actions since the
                                // last ad.
                                if (MyApplicationClass.interstitialShown) {
                                    int preCount = (int)server.getLong(AdConfigKeys.minClicksBetweenAds);
                                    if (MyApplicationClass.actionsSinceAd > preCount) {
                                        closeCallback = callback;
                                        interstitialAd.showAd(screenName != null ? screenName : "Unknown");
                                        return;
                                    }
                                } else {
                                    // Before any interstitial, both total actions and actions
                                    // since the counter reset must exceed their thresholds.
                                    int clickCount = (int)server.getLong(AdConfigKeys.minClicksBeforeAds);
                                    if (MyApplicationClass.actionCount > clickCount) {
                                        int interval = (int)server.getLong(AdConfigKeys.minOpensBeforeAds);
                                        // Before the first interstitial has been shown
                                        if (MyApplicationClass.actionsSinceAd > interval) {
                                            closeCallback = callback;
                                            interstitialAd.showAd(screenName != null ? screenName : "Unknown");
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // An ad that is not ready triggers a load for a later call, and this call goes
                    // on without an ad.
                    loadInterstitial();
                }
            }
            // Every path that does not show an ad reaches this line.
            callback.onComplete();
        }
    }

    /**
     * Returns a one-shot listener in which only the first result counts. It marks config ready so
     * the fragment can be built with its real state, then starts the first interstitial load.
     */
    public OnResultListener createInitListener() {
        return new OnResultListener() {
            @Override
            public void onResult(boolean value) {
                if (!configReady) {
                    lastResult = value;
                    configReady = true;
                    try {
                        // Good chance to show fragment
                        showFragment();
                        loadInterstitial();
                    } catch (Exception ex) {
                        new AnalyticsLogger(screenName, host).logException(ex);
                    }
                }
            }
        };
    }

    /**
     * Counters and intervals are loaded before the first showFragment, which shows a NOT_READY
     * placeholder because config is not ready yet. Only the main and magnify screens get an
     * interstitial, and premium users never do. Any exception is logged and leaves the rest of
     * setup undone.
     */
    public AdManager(int containerId, String screenName, BaseConsentActivity host) {
        this.screenName = screenName;
        this.host = host;
        this.containerId = containerId;
        this.suspended = false;
        try {
            prefs = host.getSharedPreferences(
                    host.getString(R.string.sharedPreferences_backup),
                    Context.MODE_PRIVATE);

            loadConfig();
            host.consentListener = fragmentListener;

            showFragment();

            // Create interstitial by config
            if (screenName.equals("MainActivity")) {
                adEnabled = true;
                adUnitKey = AdConfigKeys.showMainInterstitialAds;
            } else if (screenName.equals("MagnifyActivity")) {
                adEnabled = true;
                adUnitKey = AdConfigKeys.showMagnifyInterstitialAds;
            }

            if (adsDisabled)
                adEnabled = false;

            if (adEnabled)
            {
                // The unit id comes from remote config, and the listener is attached before the
                // first load so no callback is missed.
                adUnitId = FirebaseRemoteConfig.getInstance().getString(AdConfigKeys.interstitialAdUnit);
                interstitialAd = new MaxInterstitialAd(adUnitId, host);
                interstitialAd.setListener(adListener);

                 loadInterstitial();

            }
        } catch (Exception ex) {
            new AnalyticsLogger(screenName, host).logException(ex);
        }
    }


}
