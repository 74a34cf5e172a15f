/*
 * Tests two ways the torch service is told to stop: the stop action in its foreground
 * notification, and the stop request a magnifier screen sends. setUp registers a back-facing
 * camera and keeps the service controller, so each test can deliver the captured intent through
 * startCommand. Both tests then check the shared torchActive and camera fields on
 * MyApplicationClass.
 */
package com.dalneren.apps.flashtotorch;

import static com.dalneren.apps.flashtotorch.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.hardware.Camera;

import com.dalneren.apps.flashtotorch.classes.MyApplicationClass;
import com.dalneren.apps.flashtotorch.classes.TorchService;
import com.dalneren.apps.flashtotorch.ui.MagnifyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class TorchServiceTest {
    private ServiceController<TorchService> controller;
    private TorchService service;

    @Before
    public void setUp() {
        newProcess();
        camera(0, Camera.CameraInfo.CAMERA_FACING_BACK, true);
        controller = torchService();
        service = controller.get();
    }

    @Test
    public void theNotificationsStopActionShutsTheTorchDown() {
        assertTrue(service.startTorch());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The stop action is the notification's second action, at index 1.
        assertEquals(app().getString(R.string.notification_btn_stopTorch), notification.actions[1].title.toString());

        Intent stop = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        // Delivering the saved intent through the controller stands in for a tap on the action.
        controller.withIntent(stop).startCommand(0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
        // off at once, though a bound screen keeps the service from being destroyed
        assertFalse(MyApplicationClass.torchActive);
        // The camera field must already be cleared here, before any onDestroy.
        assertNull(MyApplicationClass.camera);
    }

    @Test
    public void theMagnifiersStopRequestShutsTheServiceDownAndLeavesItTheCamera() {
        assertTrue(service.startTorch());
        startAnswered(MagnifyActivity.class);
        // Starting the magnifier must send the service an intent that carries stopServiceExtra.
        Intent request = shadowOf(app()).getNextStartedService();
        assertTrue(request.hasExtra(TorchService.stopServiceExtra));

        controller.withIntent(request).startCommand(0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
        Camera shared = MyApplicationClass.camera;
        controller.destroy();
        assertFalse(MyApplicationClass.torchActive);
        // After destroy, the same camera object stays in the shared field, so the magnifier keeps
        // using it.
        assertSame(shared, MyApplicationClass.camera);
    }
}
