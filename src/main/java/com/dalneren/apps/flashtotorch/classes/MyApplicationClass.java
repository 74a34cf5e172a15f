/*
 * Application class whose public static fields hold process-wide state that other components read
 * and write directly, such as the shared camera object, its id and the torch flag used by the
 * torch service. Start-up installs multidex in attachBaseContext. onCreate then runs the SafeDK
 * step before performOnCreate, which calls the framework onCreate and then the app initializer.
 * startCooldown drives the cooldownFinished flag with a timer.
 */
package com.dalneren.apps.flashtotorch.classes;

import android.content.Context;
import android.hardware.Camera;
import android.os.CountDownTimer;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import startup.AppInitializer;

public class MyApplicationClass extends MultiDexApplication {
    public static boolean initializing = false;
    public static boolean camera2Ready = false;
    public static boolean camera2Active = false;
    public static boolean flashAvailable = false;
    public static boolean cooldownFinished = true;
    public static int selectedLanguage = 0;
    public static int strobeFrequencyHz = 0;
    public static boolean dynamicColors = false;
    public static int strobeMode = 0;
    public static int selectedTheme = 1;
    public static int selectedDarkTheme = 1;
    public static boolean amoledMode = false;
    public static boolean torchActive = false;
    public static int cameraId = 0;
    /**
     * The single legacy camera handle shared across components; code that releases it also sets it
     * back to null, as TorchService does.
     */
    public static Camera camera = null;
    public static boolean cameraOpening = false;
    public static boolean keepCameraOpen = false;
    public static boolean keepScreenOn = false;
    public static boolean strobePersist = false;
    public static boolean strobeUseBeep = false;
    public static boolean appLocked = false;
    public static boolean updateRequested = false;
    public static boolean updateNotificationShown = false;
    public static boolean appLovinConsentHandled = false;
    public static boolean cameraReady = false;
    public static boolean purchasesRestoreStarted = false;
    public static boolean notificationPermissionRequested = false;
    public static boolean premium = false;
    public static boolean interstitialShown = false;
    public static int interstitialCount = 0;
    public static int launchCount = 0;
    public static int sessionCount = 0;
    // Actions counted over the whole process and since the last interstitial
    public static int actionCount = 0;
    public static int actionsSinceAd = 0;

    /**
     * Takes a duration in seconds: for i = 5 the timer runs 5000 ms with ignored 1000 ms ticks,
     * then sets cooldownFinished back to true. Overlapping calls start separate timers, so the
     * first one to finish restores the flag.
     */
    public static void startCooldown(int i) {
        cooldownFinished = false;
        new CountDownTimer(i * 1000, 1000L) {
            @Override
            public void onFinish() {
                MyApplicationClass.cooldownFinished = true;
            }

            @Override
            public void onTick(long j) {
            }
        }.start();
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Installed right after the base context is attached, so classes in secondary dex files
        // can load before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/dalneren/apps/flashtotorch/classes/MyApplicationClass;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        performOnCreate(this);
    }

    // The application's own start-up, run after the SafeDK hook
    public static void performOnCreate(MyApplicationClass myApplicationClass) {
        myApplicationClass.callSuperOnCreate();
        AppInitializer.getInstance().initialize(myApplicationClass);
        initializing = false;
    }

    /**
     * Lets the static performOnCreate reach Application.onCreate, which a static method cannot
     * call through super.
     */
    private void callSuperOnCreate() {
        super.onCreate();
    }
}
