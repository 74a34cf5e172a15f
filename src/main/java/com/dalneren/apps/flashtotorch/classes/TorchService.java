/*
 * Bound and started service that runs the camera flash as a torch through the legacy Camera API,
 * using the camera and flags shared in MyApplicationClass. Clients bind through LocalBinder and
 * call startTorch. It opens the camera, checks torch support, sets torch mode and starts an
 * offscreen preview, then promotes the service to the foreground with an ongoing notification. If
 * any step fails, stopTorch undoes everything. Start intents carrying either of two extras, one
 * from the notification's stop button, are turned by onStartCommand into a service shutdown.
 */
package com.dalneren.apps.flashtotorch.classes;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dalneren.apps.flashtotorch.R;
import com.dalneren.apps.flashtotorch.ui.MainActivity;

import java.util.List;

import app.torch.UiLabels;

public class TorchService extends Service {
    private static String logTag = "TorchService";
    public static String stopServiceExtra = "stopServiceNotCamera";
    private SurfaceTexture previewTexture;
    private final IBinder binder = new LocalBinder();
    public boolean foregroundStarted = false;
    /**
     * Set only by the stop-service intent; it makes the next stopTorch skip releaseCamera once,
     * and that call clears it.
     */
    private boolean stopRequested = false;
    private AnalyticsLogger logger = null;
    private String stopTorchExtra = "stopTorch";
    private String channelId = "torchOn_channel_01";
    private String nullCameraMessage = "Null Camera Object";

    /**
     * Returns true only when a camera is open, the device reports a camera flash, the current
     * flash mode is non-null and the supported modes include torch. With no open camera it returns
     * false and does nothing else. If the check completes without finding torch, it shows a toast
     * and stores 0 under the current camera's preference key: the back key for id 0, the front key
     * for id 1. If the check throws, it only logs. In both unsupported cases the camera is
     * released and nulled.
     */
    private boolean isTorchSupported() {
        boolean torchSupported = false;
        if (MyApplicationClass.camera != null) {
            boolean checkFailed = false;
            try {
                Camera.Parameters parameters = MyApplicationClass.camera.getParameters();
                List<String> supportedFlashModes = parameters.getSupportedFlashModes();
                if ((getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) && parameters.getFlashMode() != null) && supportedFlashModes != null) {
                    for (int i = 0; i < supportedFlashModes.size(); i++) {
                        if (supportedFlashModes.get(i).equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                            torchSupported = true;
                        }
                    }
                }
            } catch (Exception e) {
                this.logger.logExceptionDetails(e, UiLabels.checkFlashLabel, UiLabels.errorCheckingFlash, MyApplicationClass.cameraId);
                checkFailed = true;
            }
            if (!torchSupported && !checkFailed) {
                SharedPreferences.Editor edit = getSharedPreferences(getString(R.string.sharedPreferences_reset), MODE_PRIVATE).edit();
                if (MyApplicationClass.cameraId == 1) {
                    Toast.makeText(this, R.string.flash_absent, Toast.LENGTH_LONG).show();
                    edit.putInt(MainActivity.frontCameraPrefKey, 0);
                    edit.apply();
                } else if (MyApplicationClass.cameraId == 0) {
                    Toast.makeText(this, R.string.flash_absent, Toast.LENGTH_LONG).show();
                    edit.putInt(MainActivity.backCameraPrefKey, 0);
                    edit.apply();
                }
            }
            if (!torchSupported && MyApplicationClass.camera != null) {
                try {
                    MyApplicationClass.camera.release();
                } catch (Exception e2) {
                }
                MyApplicationClass.camera = null;
            }
        }
        return torchSupported;
    }

    /**
     * Always clears cameraOpening but leaves the camera open while keepCameraOpen is set.
     * Otherwise it stops the preview and releases the camera, each step ignoring its own failure,
     * then nulls the shared reference.
     */
    private void releaseCamera() {
        MyApplicationClass.cameraOpening = false;
        if (MyApplicationClass.camera != null && !MyApplicationClass.keepCameraOpen) {
            try {
                MyApplicationClass.camera.stopPreview();
            } catch (Exception e) {
            }
            try {
                MyApplicationClass.camera.release();
            } catch (Exception e2) {
            }
            MyApplicationClass.camera = null;
        }
    }

    private boolean openCamera() {
        boolean opened = false;
        try {
            // Clearing keepCameraOpen first makes releaseCamera drop any previously held camera
            // before a new one is opened.
            MyApplicationClass.keepCameraOpen = false;
            releaseCamera();
            MyApplicationClass.cameraOpening = true;
            // Opens the camera chosen by the shared cameraId; an exception shows a toast, is
            // logged and leaves the method returning false.
            MyApplicationClass.camera = Camera.open(MyApplicationClass.cameraId);
            if (MyApplicationClass.camera != null) {
                opened = true;
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.camera_open_error, Toast.LENGTH_LONG).show();
            this.logger.logExceptionDetails(e, UiLabels.safeCameraOpenLabel, UiLabels.failedToOpenCamera, MyApplicationClass.cameraId);
        }
        return opened;
    }

    private boolean enableTorch() {
        try {
            Camera.Parameters parameters = MyApplicationClass.camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            MyApplicationClass.camera.setParameters(parameters);
            return true;
        } catch (Exception e) {
            this.logger.logExceptionDetails(e, UiLabels.setFlashLabel, UiLabels.errorSettingFlashParameter, MyApplicationClass.cameraId);
            return false;
        }
    }

    private boolean startPreview() {
        try {
            // An offscreen texture lets the preview run without a visible surface
            this.previewTexture = new SurfaceTexture(54);
            // The texture is kept in previewTexture so stopTorch can release it later.
            MyApplicationClass.camera.setPreviewTexture(this.previewTexture);
            MyApplicationClass.camera.startPreview();
            return true;
        } catch (Exception e) {
            this.logger.logExceptionDetails(e, UiLabels.startTorch, UiLabels.errorStartingPreviewForTorch, 9);
            return false;
        }
    }

    /**
     * Does nothing while foregroundStarted is set. The flag is set after the attempt even if
     * building the notification or startForeground threw, so later calls stay no-ops until
     * removeForegroundNotification clears it.
     */
    public void showForegroundNotification() {
        if (!this.foregroundStarted) {
            if (Build.VERSION.SDK_INT >= 26) {
                try {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // Creating a channel with an id that already exists does not add a second
                    // channel, so this can run on every start.
                    NotificationChannel notificationChannel = new NotificationChannel(this.channelId, getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW);
                    notificationChannel.setDescription(getString(R.string.notification_channel_description));
                    notificationChannel.enableVibration(false);
                    notificationManager.createNotificationChannel(notificationChannel);
                } catch (Exception e) {
                    this.logger.logException(e);
                }
            }
            try {
                // FLAG_IMMUTABLE exists from API 23; older versions use FLAG_UPDATE_CURRENT alone.
                int flags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
                // The same PendingIntent serves as the content tap and the open-app button.
                PendingIntent activity = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), flags);
                // The stop button targets this service with request code 1 and stopTorchExtra set,
                // which onStartCommand handles as a stop followed by a shutdown. setOngoing keeps
                // the user from swiping the notification away.
                Notification build = new NotificationCompat.Builder(this, this.channelId).setContentTitle(getText(R.string.notification_title)).setContentText(getText(R.string.notification_message)).setContentIntent(activity).setSmallIcon(R.drawable.ic_launcher_white_24dp).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_torch_on_white_24dp)).addAction(R.drawable.ic_launcher_white_24dp, getString(R.string.notification_btn_openApp), activity).addAction(R.drawable.ic_torch_off_white_24dp, getString(R.string.notification_btn_stopTorch), PendingIntent.getService(this, 1, new Intent(this, TorchService.class).putExtra(this.stopTorchExtra, true), flags)).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setCategory(NotificationCompat.CATEGORY_SERVICE).setOngoing(true).setPriority(NotificationCompat.PRIORITY_LOW).build();
                if (Build.VERSION.SDK_INT >= 30) {
                    // From API 30 the camera service type is declared with the foreground start.
                    startForeground(3, build, ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA);
                } else {
                    startForeground(3, build);
                }
            } catch (Exception e2) {
                this.logger.logException(e2);
            }
            this.foregroundStarted = true;
        }
    }

    /**
     * Synchronized so two startTorch calls cannot interleave opening and checking the shared
     * camera. Without the camera permission it returns false and changes nothing. The && chain
     * stops at the first failed step; for example, an open camera without torch mode skips
     * enableTorch and startPreview. Any failure runs stopTorch to release the camera, texture and
     * notification.
     */
    public synchronized boolean startTorch() {
        boolean started = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            if (openCamera() && isTorchSupported() && enableTorch() && startPreview()) {
                started = true;
                MyApplicationClass.torchActive = true;
                showForegroundNotification();
            }
            if (!started) {
                stopTorch();
            }
        }
        return started;
    }

    /**
     * Releases the camera unless a stop-service request is pending, in which case it only consumes
     * that request. Either way it clears torchActive, frees the preview texture and drops the
     * foreground notification. Repeated calls, as from onStartCommand and then onDestroy, find
     * each step guarded by a null check or the started flag.
     */
    public void stopTorch() {
        if (!this.stopRequested) {
            try {
                releaseCamera();
            } catch (Exception e) {
            }
        } else {
            this.stopRequested = false;
        }
        MyApplicationClass.torchActive = false;
        try {
            if (this.previewTexture != null) {
                this.previewTexture.release();
            }
            this.previewTexture = null;
        } catch (Exception e2) {
        }
        removeForegroundNotification();
    }

    /**
     * Drops foreground state before stopSelf; a bound client still keeps the service alive until
     * it unbinds.
     */
    public void shutdownService() {
        removeForegroundNotification();
        stopSelf();
    }

    public void removeForegroundNotification() {
        if (this.foregroundStarted) {
            // The flag is cleared before stopForeground, so a failure there still lets the next
            // showForegroundNotification run; passing true removes the notification as well.
            this.foregroundStarted = false;
            try {
                stopForeground(true);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        // Created once here; every logging path in this class relies on it.
        if (this.logger == null) {
            this.logger = new AnalyticsLogger(logTag, this);
        }
    }

    @Override
    public void onDestroy() {
        // Runs stopTorch when the service is destroyed, so a pending stop-service request is
        // consumed here; the second removeForegroundNotification finds the flag already cleared.
        stopTorch();
        removeForegroundNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent would throw here. Intents with neither extra are ignored; both extras shut
        // the service down, and only the stop-service one sets stopRequested. Stop torch turns the
        // torch off at once, as a bound screen keeps the service from being destroyed.
        if (intent.hasExtra(this.stopTorchExtra)) {
            this.logger.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType, UiLabels.notificationBtnStopTorch, UiLabels.stopTorch);
            stopTorch();
        } else if (!intent.hasExtra(stopServiceExtra)) {
            // The system does not restart the service after killing it.
            return START_NOT_STICKY;
        } else {
            this.logger.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType, UiLabels.autoMagnifierStoppedTorch, UiLabels.magnifierStoppedTorch);
            // Leaves camera handling to the stopTorch in onDestroy, which skips releaseCamera once
            // because of this flag.
            this.stopRequested = true;
        }
        shutdownService();
        return START_NOT_STICKY;
    }

    /**
     * Returned from onBind, so clients in the same process get this instance and call startTorch
     * and stopTorch directly.
     */
    public class LocalBinder extends Binder {
        public TorchService getService() {
            return TorchService.this;
        }
    }
}
