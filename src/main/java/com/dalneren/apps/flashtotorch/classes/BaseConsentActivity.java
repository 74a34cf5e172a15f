/*
 * Sets up a base activity that decides, per launch, whether to send the user to the terms screen,
 * collects consent, syncs Firebase Remote Config, records launch analytics, keeps premium status
 * in step with billing, and drives an in-app update check with a follow-up notification. Work that
 * must happen once per process is guarded by static flags on MyApplicationClass, so later
 * activities that extend this class skip it. Consent flows in through b, which sets consentReady
 * and personalConsent, while AppLovin setup sets appLovinConsentHandled; notifyConsentChanged
 * hands the result to consentState only after both are done. Lifecycle callbacks forward ad events
 * to consentListener, create the billing manager in onStart before onResume queries it, and remove
 * the update listener in onPause.
 */
package com.dalneren.apps.flashtotorch.classes;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinUserService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.install.InstallState;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.safedk.android.utils.Logger;
import com.dalneren.apps.flashtotorch.R;
import com.dalneren.apps.flashtotorch.ui.MainActivity;
import com.dalneren.apps.flashtotorch.ui.SettingsActivity;
import com.dalneren.apps.flashtotorch.ui.TermsActivity;

import d3.j_2;

import i3.k_2;
import i3.m_2;

import java.util.List;

import app.torch.AdConfigKeys;
import app.torch.KeyCodes;
import app.torch.UiLabels;

public abstract class BaseConsentActivity extends AppCompatActivity implements i3.a_2.c, BannerAdFragment.OnAdEventListener, BillingManager.PurchasesListener {
    /**
     * Set to true only in b, and only when consent is personal or NON_PERSONAL_CONSENT_ONLY.
     * Together with MyApplicationClass.appLovinConsentHandled it gates notifyConsentChanged.
     */
    boolean consentReady = false;
    boolean personalConsent = false;
    protected BillingManager billingManager;
    /**
     * Becomes true after the first onPurchasesUpdated call. From then on, onCreate no longer loads
     * premium from the backup preferences, so a cached value cannot overwrite a live billing
     * result.
     */
    protected boolean purchasesRestored = false;
    /**
     * Reassigned on every checkForFlexibleUpdate call. onPause uses it to unregister
     * updateStateListener, so it must be set before that flag is ever true.
     */
    private n1.b_2 updateManager;
    /**
     * Passed to updateManager.e on the path that uses n1.d_2.d(1). onActivityResult only calls
     * super, so the result is not matched against this code here.
     */
    private int flexibleUpdateRequestCode = 2119;
    private int immediateUpdateRequestCode = 2116;
    /**
     * Keeps updateStateListener from being registered twice. It also tells onPause whether there
     * is anything to unregister.
     */
    private boolean updateListenerRegistered = false;
    /**
     * The same id is used to create the channel and to build the notification, so both places must
     * keep the same value.
     */
    private String notificationChannelId = "alert_high";
    /**
     * The notification's intent sets this extra to true. When MainActivity is reopened with it,
     * checkForFlexibleUpdate calls updateManager.b() instead of running a new update check.
     */
    private String completedFlexiUpdateExtra = "completedFlexiUpdate";
    /**
     * Used both as the PendingIntent request code and as the notification id, so posting again
     * replaces the earlier notification instead of adding a new one.
     */
    private int updateNotificationId = 2114;


    /**
     * A no-op default. onAdEvent forwards every event here, and code in the same package can
     * assign a different listener to receive them.
     */
    BannerAdFragment.OnAdEventListener consentListener = new BannerAdFragment.OnAdEventListener() {
        @Override
        public void onAdEvent(int event) {
        }
    };
    /**
     * A default receiver for the consent result until setConsentState replaces it.
     */
    AdManager.OnResultListener consentState = new AdManager.OnResultListener();


    /**
     * Built once per activity instance and passed unchanged to both showConsentForm and d.
     */
    m_2 consentForm = new m_2(i3.e_2.a, i3.e_2.w, i3.e_2.h, i3.e_2.c)
            .D("http://www.torchapp.example/policies/privacy")
            .A(false)
            .B(k_2.g)
            .C(true);

    /**
     * Runs on every resume. If the launching intent carries the completed-update extra, it calls
     * updateManager.b(). Otherwise it asks updateManager.c() for a state object and decides, on
     * success, between the flexible flow, the notification, or the immediate flow. Any exception
     * is logged, not thrown.
     */
    private void checkForFlexibleUpdate(){
        try {
            updateManager = n1.c.a(this);

            if (updateManager == null) {
                return;
            }

            // This branch runs only when the activity was opened from the update notification,
            // which sets this extra.
            if (getIntent().hasExtra(completedFlexiUpdateExtra)) {

                try {
                    updateManager.b();
                } catch (Exception ex) {
                    AnalyticsLogger analyticsLogger = new AnalyticsLogger("AppCompat",this);
                    analyticsLogger.logException(ex);
                }
            } else {
                // Check if there is an update
                updateManager.c().addOnSuccessListener(new OnSuccessListener<n1.a_2>() {
                    @Override
                    public void onSuccess(n1.a_2 installState) {
                        try {
                            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                            // Because && binds tighter than ||, this reads as (d()==2 and b(1) and
                            // the remote flag flexibleUpdateAllowed) or (d()==3 and no update
                            // requested yet). For example, d()==3 with updateRequested false takes
                            // the flexible path whatever the remote flag says.
                            if (installState.d() == 2 && installState.b(1) && mFirebaseRemoteConfig.getBoolean(AdConfigKeys.flexibleUpdateAllowed) ||
                                    installState.d() == 3 && !MyApplicationClass.updateRequested) {
                                try {
                                    // The argument 1 matches the b(1) check above, just as the
                                    // immediate path below pairs d(0) with b(0).
                                    updateManager.e(installState,
                                            BaseConsentActivity.this,
                                            n1.d_2.d(1).a(),
                                            flexibleUpdateRequestCode);

                                } catch (IntentSender.SendIntentException ex) {
                                    AnalyticsLogger analyticsLogger = new AnalyticsLogger("AppCompat", BaseConsentActivity.this);
                                    analyticsLogger.logException(ex);
                                }
                            } else if (installState.a() == 11) {
                                showUpdateNotification();
                            } else {
                                try {
                                    // After an update was requested earlier in this process, the
                                    // listener is added back on each resume, because onPause
                                    // removes it.
                                    if (MyApplicationClass.updateRequested) {
                                        if (!updateListenerRegistered) {
                                            updateManager.d(updateStateListener);
                                            updateListenerRegistered = true;
                                        }
                                    }

                                    // Needs the remote flag immediateUpdateAllowed and no earlier
                                    // request in this process. The listener is registered before
                                    // e() starts the flow, and updateRequested is set only
                                    // afterwards. If e() throws, the flag stays false and the next
                                    // resume tries again.
                                    if (installState.d() == 2 && installState.b(0) && mFirebaseRemoteConfig.getBoolean(AdConfigKeys.immediateUpdateAllowed) && !MyApplicationClass.updateRequested) {

                                        if (!updateListenerRegistered) {
                                            updateManager.d(updateStateListener);
                                            updateListenerRegistered = true;
                                        }

                                        updateManager.e(installState,
                                                BaseConsentActivity.this,
                                                n1.d_2.d(0).a(),
                                                immediateUpdateRequestCode);
                                        MyApplicationClass.updateRequested = true;
                                    }
                                } catch (IntentSender.SendIntentException e) {
                                    AnalyticsLogger analyticsLogger = new AnalyticsLogger("AppCompat", BaseConsentActivity.this);
                                    analyticsLogger.logException(e);
                                }
                            }
                        } catch (Exception e) {
                            AnalyticsLogger analyticsLogger = new AnalyticsLogger("AppCompat", BaseConsentActivity.this);
                            analyticsLogger.logException(e);
                        }
                    }
                });
            }
        } catch (Exception ex){
            AnalyticsLogger analyticsLogger = new AnalyticsLogger("AppCompat",this);
            analyticsLogger.logException(ex);
        }
    }

    /**
     * Called from both branches of onCreate, so the consent form is shown on every activity
     * creation.
     */
    private void requestConsent(){
        showConsentForm();

    }

    /**
     * Registered by checkForFlexibleUpdate and removed in onPause. It only reacts to state value
     * 11, by posting the update notification.
     */
    private q1.b_2<InstallState> updateStateListener = new q1.b_2<InstallState>() {
        @Override
        public void a(InstallState state) {
            handleInstallState(state);
        }

        public void handleInstallState(InstallState state) {
            if (state.c() == 11) {
                showUpdateNotification();
            }
        }
    };


    /**
     * Posts at most once per process. The flag is set before the permission check, so on Android
     * 13 and later, without POST_NOTIFICATIONS, the notification is also skipped for the rest of
     * the process.
     */
    private void showUpdateNotification(){
        if (MyApplicationClass.updateNotificationShown){
            return;
        }

        MyApplicationClass.updateNotificationShown = true;

        // Skip when notification permission is missing
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        // Notification priority applies on devices below Android O. From O onward the channel
        // importance set below takes its place.
        int priority = Notification.PRIORITY_HIGH;

        // Notification channels exist only from Android O. Creating one with an existing id again
        // does not fail, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try{
                NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

                CharSequence name = getString(R.string.alert_notification_channel_name);
                String description = getString(R.string.alert_notification_channel_description);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(notificationChannelId, name, importance);
                mChannel.setDescription(description);
                notificationManager.createNotificationChannel(mChannel);
            } catch (Exception e){
                AnalyticsLogger analyticsLogger = new AnalyticsLogger("AppCompat",this);
                analyticsLogger.logException(e);
            }
        }


        try{
            // FLAG_IMMUTABLE is combined in on M and later, because newer platform levels require
            // PendingIntents to declare whether they are mutable.
            int pendingFlag = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                pendingFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            }

            // NEW_TASK together with CLEAR_TASK starts MainActivity in a fresh task. The extra
            // makes that new instance take the completed-update branch of checkForFlexibleUpdate.
            Intent notificationIntent = new Intent(this, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .putExtra(completedFlexiUpdateExtra, true);
            PendingIntent contentIntent = PendingIntent.getActivity(this, updateNotificationId, notificationIntent, pendingFlag);


            Notification notification = new NotificationCompat.Builder(this, notificationChannelId)
                    .setContentTitle(getText(R.string.update_notification_title))
                    .setContentText(getText(R.string.update_notification_message))
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.ic_launcher_white_24dp)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                    .setOngoing(true)
                    .setAutoCancel(true)
                    .setPriority(priority)
                    .build();

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.notify(updateNotificationId, notification);

        } catch (Exception e){
            AnalyticsLogger analyticsLogger = new AnalyticsLogger("AppCompat",this);
            analyticsLogger.logException(e);
        }
    }

    /**
     * Called from b, from both AppLovin completion paths and from setConsentState. Whichever of
     * consent and AppLovin setup finishes last is the call that delivers personalConsent.
     */
    private void notifyConsentChanged(){
        if (MyApplicationClass.appLovinConsentHandled && consentReady) {
            consentState.onResult(personalConsent);
        }
    }

    /**
     * Every lifecycle and billing event in this class goes through here, so swapping
     * consentListener redirects all of them.
     */
    @Override
    public void onAdEvent(int event){
        consentListener.onAdEvent(event);
    }

    /**
     * Only personal consent (consent.a() true) or NON_PERSONAL_CONSENT_ONLY updates state here.
     * Any other value leaves consentReady false, and the call only continues to the AppLovin
     * setup.
     */
    @Override
    public void b(i3.c state, boolean positive){
        i3.b_2 consent = state.a();
        if (consent.a() || consent.equals(i3.b_2.NON_PERSONAL_CONSENT_ONLY)){
            // The device consent flag is written only when positive is true and the consent was
            // not AUTOMATIC_PERSONAL_CONSENT.
            if (!consent.equals(i3.b_2.AUTOMATIC_PERSONAL_CONSENT) && positive){
                SharedPreferences sharedPref = this.getSharedPreferences(
                        getString(R.string.sharedPreferences_device), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean(SettingsActivity.deviceConsentKey, true);
                editor.apply();
            }
            if (consent.a()) {
                personalConsent = true;
                // Analytics and Crashlytics collection change only when positive is true. Without
                // it, the earlier collection setting stays as it was.
                if (positive) {
                    FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
                    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
                }
                // Crashlytics is initialized here only when MyApplicationClass.flashAvailable is
                // false.
                if (!MyApplicationClass.flashAvailable) {
                    AnalyticsLogger.initCrashlytics(this);
                }
            } else {
                if (positive){
                    FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
                    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
                }
                personalConsent = false;
            }

            // Set for every consent value that passed the check above, personal or not.
            MyApplicationClass.cameraReady = true;

            consentReady = true;
            notifyConsentChanged();
        }


        // Init AppLovin privacy settings
        if (!MyApplicationClass.appLovinConsentHandled) {
            AppLovinSdk.getInstance(this).setMediationProvider("max");

            AppLovinSdk.initializeSdk(this, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    if (configuration.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.APPLIES) {
                        AppLovinSdk.getInstance(BaseConsentActivity.this).getUserService().showConsentDialog(BaseConsentActivity.this, new AppLovinUserService.OnConsentDialogDismissListener() {
                            @Override
                            public void onDismiss() {
                                MyApplicationClass.appLovinConsentHandled = true;
                                notifyConsentChanged();
                            }
                        });
                    } else {
                        MyApplicationClass.appLovinConsentHandled = true;
                        notifyConsentChanged();
                    }
                }
            });
        }
    }

    /**
     * premium becomes true only if some purchase in PURCHASED state lists "premium_yearly". An
     * empty list therefore yields false: a user who had premium true loses it, and false is
     * written to the backup preferences.
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {

        boolean oldMode = MyApplicationClass.premium;
        boolean newMode = false;

        for (Purchase purchase: purchases) {
            if (purchase.c() == Purchase.PurchaseState.PURCHASED) {
                List<String> products = purchase.b();
                for (String product: products) {
                    // Determine which product it is
                    switch (product) {
                        // The break leaves only the switch, so the remaining products and
                        // purchases are still checked. Any purchase not yet acknowledged is
                        // acknowledged on the way, with a listener that ignores the result.
                        case "premium_yearly":
                            if (!purchase.f()) {
                                // Acknowledge the purchase if it hasn't already been acknowledged.
                                billingManager.acknowledgePurchase(purchase.d(), new BillingManager.AcknowledgeListener() {
                                    @Override
                                    public void onAcknowledged(BillingResult billingResult) {
                                    }
                                });
                            }
                            newMode = true;
                            break;
                    }
                }
            }
        }

        purchasesRestored = true;

        // The backup preferences are written only when the mode actually changes, so repeated
        // queries with the same result do no writes.
        if (oldMode != newMode){
            MyApplicationClass.premium = newMode;
            SharedPreferences preferences = getSharedPreferences(getString(R.string.sharedPreferences_backup), Context.MODE_PRIVATE);
            SharedPreferences.Editor preferencesEdit = preferences.edit();
            preferencesEdit.putBoolean(KeyCodes.keyBm, newMode);
            preferencesEdit.apply();
        }

        // Sent on every update, changed or not, so ad handling can re-read premium state.
        onAdEvent(AdManager.AdEvent.REFRESH);
    }

    /**
     * Passes consentForm and the value taken from consentData to i3.a_2.e().j. The form's settings
     * come from the field above, not from this call.
     */
    @Override
    public void d(j3.a_2 consentData){
        i3.a_2.e().j(this, consentForm, consentData.a());
    }

    /**
     * Calls notifyConsentChanged at once, so a listener set after consent and AppLovin setup are
     * already done still gets the result.
     */
    public void setConsentState(AdManager.OnResultListener consentState){
        this.consentState = consentState;
        notifyConsentChanged();
    }

    /**
     * Reads AppLovin's current configuration and shows its consent dialog when it applies. Unlike
     * the setup in b, dismissing it changes no flag. Failures, including a missing configuration,
     * are logged.
     */
    public void showConsentDialogIfNeeded(){
        // Show AppLovin consent form if needed
        try {
            AppLovinSdkConfiguration mAlsConfig = AppLovinSdk.getInstance(this).getConfiguration();
            if (mAlsConfig.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.APPLIES) {
                AppLovinSdk.getInstance(BaseConsentActivity.this).getUserService().showConsentDialog(BaseConsentActivity.this, new AppLovinUserService.OnConsentDialogDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
            }
        } catch (Exception e){
            AnalyticsLogger analyticsLogger = new AnalyticsLogger("AppCompat",this);
            analyticsLogger.logException(e);
        }
    }

    public void showConsentForm(){
        i3.a_2.e().b(this, consentForm);
    }

    /**
     * Logs the call, then starts the activity. A null intent is ignored without starting anything.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;

        }
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The first activity created in a process, while initializing is false, runs the full startup.
     * Later activities only show the consent form.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!MyApplicationClass.initializing){
            // When the stored "Terms_Version" (0 if missing) is below the resource value, for
            // example 0 against 1, the task restarts at TermsActivity with this intent in
            // EXTRA_INTENT. The method then returns before initializing is set, so the next
            // creation checks again.
            int termsVersion = getResources().getInteger(R.integer.term_Version);
            SharedPreferences preferences = getSharedPreferences(getString(R.string.sharedPreferences_device), Context.MODE_PRIVATE);
            int termsVersionCurrent = preferences.getInt("Terms_Version", 0);
            if (termsVersionCurrent < termsVersion) {
                Intent termsRestart = Intent.makeRestartActivityTask(new Intent(getApplicationContext(), TermsActivity.class).getComponent());
                termsRestart.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                termsRestart.putExtra(Intent.EXTRA_INTENT, getIntent());
                safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this, termsRestart);
                finish();
                return;
            }

            requestConsent();

            AnalyticsLogger analyticsLogger = new AnalyticsLogger("AppCompat", this);

            SharedPreferences preferencesStart = getSharedPreferences(getString(R.string.sharedPreferences_backup), Context.MODE_PRIVATE);
            // Restores the cached premium value until billing reports real purchases.
            if (!purchasesRestored) {
                MyApplicationClass.premium = preferencesStart.getBoolean(KeyCodes.keyBm, false);
            }

            // Set only after the terms check has passed, so the rest of the startup block runs
            // once per process.
            MyApplicationClass.initializing = true;

            // Fetch firebase configuration
            try {
                final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                // set defaults from xml
                mFirebaseRemoteConfig.setDefaultsAsync(R.xml.rcd);
                // The minimum fetch interval is 12*60*60 = 43200 seconds. A successful fetch is
                // activated inside the callback.
                mFirebaseRemoteConfig.fetch(12*60*60).addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            FirebaseRemoteConfig.getInstance().activate();
                        }
                    }
                });
                // Activates whatever an earlier fetch left, so this launch uses those values while
                // the new fetch is still pending.
                mFirebaseRemoteConfig.activate();

                // Real-time config updates are activated as they arrive, and listener errors go to
                // the logger.
                mFirebaseRemoteConfig.addOnConfigUpdateListener(new d3.c() {
                    @Override
                    public void a(d3.b_2 configUpdate) {
                        mFirebaseRemoteConfig.activate().addOnCompleteListener(new OnCompleteListener() {
                            @Override
                            public void onComplete(Task task) {
                            }
                        });
                    }

                    @Override
                    public void b(j_2 e) {
                        analyticsLogger.logException(e);
                    }
                });
            } catch (Exception ex) {
                analyticsLogger.logException(ex);
            }


            // Counters gathered during earlier sessions are sent as one event and then reset to 0.
            // When both are 0, nothing is sent.
            int badConsentCount = preferencesStart.getInt(AnalyticsLogger.selectCountKey, 0);
            int exceptions = preferencesStart.getInt(AnalyticsLogger.exceptionCountKey, 0);
            if (badConsentCount > 0 || exceptions > 0) {
                analyticsLogger.sendEvent(new AnalyticsLogger.EventBuilder(UiLabels.eventsPerSession)
                        .putInt(UiLabels.contentSelects, badConsentCount)
                        .putInt(UiLabels.exceptions, exceptions));

                SharedPreferences.Editor preferencesEdit = preferencesStart.edit();
                preferencesEdit.putInt(AnalyticsLogger.selectCountKey, 0);
                preferencesEdit.putInt(AnalyticsLogger.exceptionCountKey, 0);
                preferencesEdit.apply();
            }

            analyticsLogger.sendEvent(new AnalyticsLogger.EventBuilder(UiLabels.startApp));
            // "bd" holds the last build string seen, defaulting to "Unknown". A differing value
            // sends updateFirstOpen once and then stores the current string, so the event fires
            // once per change.
            String buildVersion = preferencesStart.getString("bd", "Unknown");
            if (!"2.0.5".equals(buildVersion)) {
                String oldVersion = buildVersion;
                // With no stored build but an alarm hour other than the default 9, an earlier
                // install is assumed. The alarm reset flag is set, and "1.2.5" is reported as the
                // old version.
                if (buildVersion.equals("Unknown")) {
                    SharedPreferences resetPreferences = getSharedPreferences(getString(R.string.sharedPreferences_reset), Context.MODE_PRIVATE);
                    int alarmHour = resetPreferences.getInt(MainActivity.alarmHourKey, 9);

                    if (alarmHour != 9) {
                        SharedPreferences.Editor resetEditor = resetPreferences.edit();
                        resetEditor.putBoolean(MainActivity.alarmResetKey, true);
                        resetEditor.apply();

                        oldVersion = "1.2.5";
                    }
                }
                analyticsLogger.sendEvent(new AnalyticsLogger.EventBuilder(UiLabels.updateFirstOpen).putString(UiLabels.currentVersion, "2.0.5")
                        .putString(UiLabels.oldVersion, oldVersion));
                SharedPreferences.Editor preferencesEdit = preferencesStart.edit();
                preferencesEdit.putString("bd", "2.0.5");
                preferencesEdit.apply();
            }

            // Both counters go up by 1 once per process. For example, a stored "ba" of 4 becomes
            // 5, which is saved and kept in MyApplicationClass.launchCount.
            int appCountStart = preferencesStart.getInt("ba", 0);
            appCountStart = appCountStart + 1;
            MyApplicationClass.launchCount = appCountStart;

            int appSessionCount = preferencesStart.getInt(KeyCodes.keySessionCount, 0);
            appSessionCount = appSessionCount + 1;
            MyApplicationClass.sessionCount = appSessionCount;


            SharedPreferences.Editor editor = preferencesStart.edit();
            editor.putInt("ba", appCountStart);
            editor.putInt(KeyCodes.keySessionCount, appSessionCount);
            editor.apply();

            // The "db" flag in the device preferences marks that this install has been counted. If
            // it is missing while the backup launch count is already above 1, the event is a
            // reinstall; a count of exactly 1 means a new install.
            boolean firstRun = preferences.getBoolean("db", false);
            if (!firstRun){
                SharedPreferences.Editor deviceEditor = preferences.edit();
                deviceEditor.putBoolean("db", true);
                deviceEditor.apply();

                if (appCountStart == 1) {
                    analyticsLogger.sendEvent(new AnalyticsLogger.EventBuilder(UiLabels.newInstall));
                } else {
                    analyticsLogger.sendEvent(new AnalyticsLogger.EventBuilder(UiLabels.reinstall));
                }
            }

        } else {
            requestConsent();
        }
    }

    /**
     * DESTROY is forwarded before super.onDestroy so the receiver still sees a live activity.
     */
    @Override
    protected void onDestroy(){
        onAdEvent(AdManager.AdEvent.DESTROY);
        super.onDestroy();
    }

    /**
     * The flag is cleared before unregistering, so a failing removal is ignored and still counts
     * as unregistered. checkForFlexibleUpdate registers the listener again when needed.
     */
    @Override
    protected void onPause(){
        super.onPause();

        // Clear update listener
        if(updateListenerRegistered){
            updateListenerRegistered = false;
            try {
                updateManager.a(updateStateListener);
            } catch (Exception e){
                //ignore
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 301 is the request code used for POST_NOTIFICATIONS in onResume.
        if (requestCode == 301){
            // Notification permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // A grant is logged with (true, false). Each denied entry is logged with (false,
                // false) when a rationale should be shown, and with (false, true) otherwise.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Granted
                    AnalyticsLogger analyticsLogger = new AnalyticsLogger("AppCompat", this);
                    analyticsLogger.logPermissionResult(AnalyticsLogger.PermissionNames.notificationPermissionName, true, false);
                } else {

                    for (int index = 0; index < permissions.length; index++) {

                        String permission = permissions[index];

                        if (grantResults[index] == PackageManager.PERMISSION_DENIED) {

                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                                AnalyticsLogger analyticsLogger = new AnalyticsLogger("AppCompat", this);
                                analyticsLogger.logPermissionResult(AnalyticsLogger.PermissionNames.notificationPermissionName, false, false);
                            } else {
                                AnalyticsLogger analyticsLogger = new AnalyticsLogger("AppCompat", this);
                                analyticsLogger.logPermissionResult(AnalyticsLogger.PermissionNames.notificationPermissionName, false, true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * billingManager is created in onStart, which runs before this, so purchases are queried on
     * every resume. launchPurchaseFlow runs only once per process. When its response code is 1,
     * purchases are queried again, after a null check, because onStop may have run in the
     * meantime.
     */
    @Override
    protected void onResume(){
        super.onResume();

        if (billingManager != null){
            // Billing
            billingManager.queryPurchases();

            if (!MyApplicationClass.purchasesRestoreStarted){
                MyApplicationClass.purchasesRestoreStarted = true;

                try {
                    billingManager.launchPurchaseFlow(new BillingManager.PurchaseFlowListener() {
                        @Override
                        public void onPurchaseFlowResult(BillingManager.PurchaseFlowResult billingResult) {
                            if (billingResult.getResponseCode() == 1) {
                                if (billingManager != null) {
                                    billingManager.queryPurchases();
                                }
                            }
                        }
                    });
                } catch (Exception ex){
                    AnalyticsLogger analyticsLogger = new AnalyticsLogger("AppCompat",this);
                    analyticsLogger.logException(ex);
                }
            }
        }


        // The permission is asked for at most once per process. The request is made only on
        // Android 13 and later, when the permission is not granted and no rationale is due.
        if(!MyApplicationClass.notificationPermissionRequested) {

            MyApplicationClass.notificationPermissionRequested = true;

            // Request notification permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    // Request the permission
                    String notificationsPermission = Manifest.permission.POST_NOTIFICATIONS;
                    ActivityCompat.requestPermissions(this,
                            new String[]{notificationsPermission}, 301);
                }
            }
        }

        // Runs on every resume, which also puts back the update listener that onPause removed.
        checkForFlexibleUpdate();

    }

    /**
     * A new BillingManager is made on each start, with this activity as both context and listener.
     * onStop disconnects it, so each visible period has its own connection.
     */
    @Override
    protected void onStart() {
        super.onStart();

        onAdEvent(AdManager.AdEvent.READ_PREFS);

        // Billing
        billingManager = new BillingManager(this, this);
    }

    /**
     * The billing connection is closed first, then SUSPEND is sent to the ad listener.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (billingManager != null) {
            billingManager.disconnect();
        }

        onAdEvent(AdManager.AdEvent.SUSPEND);
    }


}
