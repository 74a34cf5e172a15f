package com.dalneren.apps.flashtotorch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.ViewGroup;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.dalneren.apps.flashtotorch.classes.MyApplicationClass;
import com.dalneren.apps.flashtotorch.classes.TorchService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Collections;
import java.util.concurrent.Executor;

/**
 * Test helper: puts the process-wide state back the way a new process has it (Robolectric keeps
 * static fields between tests), and plays the parts of the device and the user that the app meets
 * (cameras, permissions, the terms and consent answers, the bound service).
 */
final class Harness {
    /**
     * Static helpers only, never instantiated.
     */
    private Harness() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new process: the statics of MyApplicationClass and the stand-ins' test settings. */
    static void newProcess() {
        MyApplicationClass.initializing = false;
        MyApplicationClass.flashAvailable = false;
        MyApplicationClass.cooldownFinished = true;
        MyApplicationClass.torchActive = false;
        MyApplicationClass.cameraId = 0;
        MyApplicationClass.camera = null;
        MyApplicationClass.cameraOpening = false;
        MyApplicationClass.keepCameraOpen = false;
        MyApplicationClass.updateRequested = false;
        MyApplicationClass.updateNotificationShown = false;
        MyApplicationClass.appLovinConsentHandled = false;
        MyApplicationClass.cameraReady = false;
        MyApplicationClass.purchasesRestoreStarted = false;
        MyApplicationClass.notificationPermissionRequested = false;
        MyApplicationClass.premium = false;
        MyApplicationClass.interstitialShown = false;
        MyApplicationClass.interstitialCount = 0;
        MyApplicationClass.launchCount = 0;
        MyApplicationClass.sessionCount = 0;
        MyApplicationClass.actionCount = 0;
        MyApplicationClass.actionsSinceAd = 0;
        com.android.billingclient.api.a_2.setProducts(Collections.<ProductDetails>emptyList());
        com.android.billingclient.api.a_2.setPurchases("subs", Collections.<Purchase>emptyList());
        com.android.billingclient.api.a_2.setPurchases("inapp", Collections.<Purchase>emptyList());
        com.android.billingclient.api.a_2.setProductResponseCode(0);
        n1.b_2.setInstallStatus(0);
        com.iab.omid.library.applovin.internal.c.c().b().clear();
        // background tasks run at once, on the calling thread
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                task.run();
            }
        });
    }

    static void idle() {
        // Runs only what is due now. Delayed tasks wait for the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that other threads post to it. */
    static void waitFor(java.util.function.BooleanSupplier condition) {
        // Gives up after 10 seconds, polling every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Lets posts from the other thread run before the next check.
            idle();
        }
    }

    static SharedPreferences prefs(int nameId) {
        return app().getSharedPreferences(app().getString(nameId), Context.MODE_PRIVATE);
    }

    /** The terms of this version were accepted before. */
    static void termsAccepted() {
        // This is the same key and value TermsActivity stores, so the terms gate is passed.
        prefs(R.string.sharedPreferences_device).edit()
                .putInt("Terms_Version", app().getResources().getInteger(R.integer.term_Version)).apply();
    }

    static <T extends Activity> ActivityController<T> start(Class<T> screen) {
        return start(screen, new Intent(app(), screen));
    }

    static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        // setup() runs create, start, resume and visible. The idle runs whatever they posted.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Answers the consent dialog that a first start shows. */
    static void answerConsent(boolean personal) {
        // The cast fails unless the consent dialog is an android.app.AlertDialog.
        android.app.AlertDialog dialog = (android.app.AlertDialog) latestDialog();
        // Positive is the personal answer and negative the non-personal one.
        dialog.getButton(personal ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    /** Started once, with terms and consent answered, as on a device that has run the app before. */
    static <T extends Activity> ActivityController<T> startAnswered(Class<T> screen) {
        termsAccepted();
        ActivityController<T> controller = start(screen);
        answerConsent(true);
        return controller;
    }

    static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    static void feature(String feature, boolean present) {
        shadowOf(app().getPackageManager()).setSystemFeature(feature, present);
    }

    /** A camera of the given facing, with a torch or without one. */
    static Camera.Parameters camera(int id, int facing, boolean torch) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        // The flash modes alone tell a camera with a torch from one without.
        parameters.set("flash-mode-values", torch ? "off,torch" : "off");
        parameters.set("flash-mode", "off");
        // Released so the app can open the camera itself.
        camera.release();
        // The flash feature is reported for every camera, with or without a torch.
        feature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // Any camera added this way comes with the camera permission granted.
        grant(Manifest.permission.CAMERA);
        return parameters;
    }

    /** The display hands the magnifier's TextureView its surface (Robolectric has no compositor). */
    static void surfaceReady(Activity magnifier) {
        ViewGroup preview = magnifier.findViewById(R.id.sV_camera);
        // The TextureView is taken to be the last child of the preview.
        TextureView textureView = (TextureView) preview.getChildAt(preview.getChildCount() - 1);
        SurfaceTexture surface = new SurfaceTexture(0);
        textureView.setSurfaceTexture(surface);
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, preview.getWidth(), preview.getHeight());
        idle();
    }

    /** The real TorchService, handed to whoever binds it (Robolectric starts none itself). */
    static ServiceController<TorchService> torchService() {
        // Only created, not started. bindService hands its binder to whoever binds.
        ServiceController<TorchService> controller = Robolectric.buildService(TorchService.class).create();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), TorchService.class), controller.get().onBind(null));
        return controller;
    }

    /** The activity intent started last, of any kind. */
    static Intent startedIntent() {
        // Each call takes the intent off the queue, so a second call returns the one before.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The screen started last (permission requests aside), or null. */
    static Intent startedScreen() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(app()).getNextStartedActivity();
        return next;
    }
}
