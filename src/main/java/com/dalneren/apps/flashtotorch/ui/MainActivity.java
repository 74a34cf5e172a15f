/*
 * The launcher screen turns the torch of the back (0) or front (1) camera on and off through
 * TorchService, and opens the other screens. onStart starts and binds the service, and
 * torchConnection stores it in torchService. onStop shuts the service down unless a torch is lit,
 * then unbinds. The buttons' checked state comes from the shared MyApplicationClass.torchActive
 * and cameraId statics, and their enabled state comes from the reset preferences. A tap without
 * the camera permission is remembered in pendingTorchCamera and replayed once a grant arrives. The
 * magnifier and the screen light open only from the interstitial's completion callback.
 */
package com.dalneren.apps.flashtotorch.ui;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalneren.apps.flashtotorch.R;
import com.dalneren.apps.flashtotorch.classes.AdManager;
import com.dalneren.apps.flashtotorch.classes.AnalyticsLogger;
import com.dalneren.apps.flashtotorch.classes.BaseConsentActivity;
import com.dalneren.apps.flashtotorch.classes.MyApplicationClass;
import com.dalneren.apps.flashtotorch.classes.TorchService;

import app.torch.UiLabels;

/**
 * The launcher screen: the back and front torch through TorchService, and the way to the
 * magnifier, the screen light, premium and the settings.
 */
public class MainActivity extends BaseConsentActivity {

    private static String TAG = "MainActivity";

    //reset preference keys: 0 is stored under a camera's key once it is known to have no torch
    public static String backCameraPrefKey = "k";
    public static String frontCameraPrefKey = "i";
    public static String alarmHourKey = "m";
    public static String alarmResetKey = "q";

    /**
     * Request code that onRequestPermissionsResult matches to pick out this screen's camera
     * request.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 302;

    private AnalyticsLogger logger;
    private AdManager adHelper;
    private SharedPreferences preferences;
    private ToggleButton backFlashButton;
    private ToggleButton frontFlashButton;
    private TorchService torchService;
    /**
     * -1 while no tap waits for the permission; otherwise 0 or 1, the camera whose torch toggles
     * after a grant.
     */
    private int pendingTorchCamera = -1;

    /**
     * Until onServiceConnected runs, torchService is null and toggleTorch changes nothing, so the
     * buttons are refreshed once the service arrives.
     */
    private ServiceConnection torchConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            torchService = ((TorchService.LocalBinder) binder).getService();
            updateTorchButtons();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so toggleTorch and onStop skip the service until it connects again.
            torchService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        logger = new AnalyticsLogger(TAG, this);
        adHelper = new AdManager(R.id.adView, TAG, this);
        super.setConsentState(adHelper.createInitListener());

        // Mode 0 is Context.MODE_PRIVATE; these preferences hold the per-camera torch flags read
        // in updateTorchButtons.
        preferences = getSharedPreferences(getString(R.string.sharedPreferences_reset), 0);
        backFlashButton = findViewById(R.id.btn_bkflash);
        frontFlashButton = findViewById(R.id.btn_frflash);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Started as well as bound, so the torch stays on while this screen is away.
        Intent torchIntent = new Intent(this, TorchService.class);
        startService(torchIntent);
        // BIND_AUTO_CREATE creates the service if startService has not already done so.
        bindService(torchIntent, torchConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The torch statics may have changed while the screen was away, so the buttons are read
        // again.
        updateTorchButtons();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // the torch may have been stopped from the notification while this screen stayed resumed
        if (hasFocus) updateTorchButtons();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A lit torch keeps its service; then the binding is dropped and torchService is cleared,
        // so no toggle uses it before the next connection.
        if (torchService != null && !MyApplicationClass.torchActive) torchService.shutdownService();
        unbindService(torchConnection);
        torchService = null;
    }

    public void btn_bkflash(View v) {
        // The state is read before toggling, so the logged label names the action the tap takes:
        // with the back torch lit, a stop is logged.
        boolean on = isTorchOn(0);
        logger.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                on ? UiLabels.btnBkflashStop : UiLabels.btnBkflashStart,
                on ? UiLabels.stopBackFlash : UiLabels.startBackFlash);
        toggleTorch(0);
    }

    public void btn_frflash(View v) {
        boolean on = isTorchOn(1);
        logger.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                on ? UiLabels.btnFrflashStop : UiLabels.btnFrflashStart,
                on ? UiLabels.stopFrontFlash : UiLabels.startFrontFlash);
        toggleTorch(1);
    }

    public void btn_magnify(View v) {
        logger.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                UiLabels.btnMagnify, UiLabels.magnify);
        openAfterInterstitial(MagnifyActivity.class);
    }

    public void btn_screen(View v) {
        logger.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                UiLabels.btnScreen, UiLabels.screen);
        openAfterInterstitial(ScreenLightActivity.class);
    }

    public void btn_purchase(View v) {
        logger.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                UiLabels.btnPurchase, UiLabels.purchase);
        startActivity(new Intent(this, PurchaseActivity.class));
    }

    public void btn_settings(View v) {
        logger.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                UiLabels.btnSettings, UiLabels.settings);
        startActivity(new Intent(this, SettingsActivity.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // An empty grantResults, as in a cancelled request, counts as denied.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            logger.logPermissionResult(AnalyticsLogger.PermissionNames.cameraPermissionName, granted, false);
            // The remembered camera is replayed only on a grant; the field is reset either way, so
            // a later grant cannot replay an old tap.
            if (granted && pendingTorchCamera != -1) toggleTorch(pendingTorchCamera);
            pendingTorchCamera = -1;
        }
    }

    /**
     * The screen starts inside onComplete; AdsTest shows this also happens when the interstitial
     * fails to show.
     */
    private void openAfterInterstitial(final Class<?> screen) {
        adHelper.showInterstitial(new AdManager.OnCloseListener() {
            @Override
            public void onComplete() {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    private boolean isTorchOn(int cameraId) {
        // True only for the lit camera: with the back torch lit (cameraId 0), isTorchOn(1) is
        // false.
        return MyApplicationClass.torchActive && MyApplicationClass.cameraId == cameraId;
    }

    //turns the torch of the given camera (0 back, 1 front) on, or off when it is on
    private void toggleTorch(int cameraId) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            pendingTorchCamera = cameraId;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_REQUEST);
        } else if (torchService != null) {
            // Worked case: back lit, front tapped gives turnOn true; stopTorch turns the back off,
            // cameraId becomes 1 and the front lights. Tapping the lit camera gives turnOn false,
            // so only stopTorch runs.
            boolean turnOn = !isTorchOn(cameraId);
            torchService.stopTorch();
            if (turnOn) {
                // started again, as Stop torch in the notification may have stopped the service
                startService(new Intent(this, TorchService.class));
                // Set before startTorch; it is the same static that isTorchOn compares against.
                MyApplicationClass.cameraId = cameraId;
                torchService.startTorch();
            }
        }
        // Also runs after a permission request or while the service is unbound, so the buttons
        // never show a state the tap did not reach.
        updateTorchButtons();
    }

    private void updateTorchButtons() {
        // Skips the refresh while the buttons are not set yet.
        if (backFlashButton == null) return;
        backFlashButton.setChecked(isTorchOn(0));
        frontFlashButton.setChecked(isTorchOn(1));
        // A camera whose key holds 0 has no torch and its button is disabled; a missing key
        // defaults to 1 and keeps the button enabled.
        backFlashButton.setEnabled(preferences.getInt(backCameraPrefKey, 1) != 0);
        frontFlashButton.setEnabled(preferences.getInt(frontCameraPrefKey, 1) != 0);
    }
}
