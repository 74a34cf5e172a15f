/*
 * Robolectric tests of the main screen: the first-run path through the terms screen, the back and
 * front torch toggles working with the torch service, and the buttons that open other screens.
 * Each test starts from newProcess and keeps a controller for TorchService so that its
 * notification and foreground state can be read. The torch tests check the static
 * MyApplicationClass.camera and torchActive, which both the toggle and the notification's stop
 * action change.
 */
package com.dalneren.apps.flashtotorch;

import static com.dalneren.apps.flashtotorch.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.ToggleButton;

import com.dalneren.apps.flashtotorch.classes.MyApplicationClass;
import com.dalneren.apps.flashtotorch.classes.TorchService;
import com.dalneren.apps.flashtotorch.ui.MagnifyActivity;
import com.dalneren.apps.flashtotorch.ui.MainActivity;
import com.dalneren.apps.flashtotorch.ui.PurchaseActivity;
import com.dalneren.apps.flashtotorch.ui.ScreenLightActivity;
import com.dalneren.apps.flashtotorch.ui.SettingsActivity;
import com.dalneren.apps.flashtotorch.ui.TermsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Service controller, read through shadowOf for the foreground notification and used to
     * deliver a start command by hand.
     */
    private ServiceController<TorchService> service;

    @Before
    public void setUp() {
        newProcess();
        service = torchService();
    }

    @Test
    public void firstRunGoesThroughTheTermsToTheMainScreen() {
        ActivityController<MainActivity> first = start(MainActivity.class);
        // On a first run MainActivity finishes at once and starts TermsActivity.
        assertTrue(first.get().isFinishing());
        Intent terms = startedScreen();
        assertEquals(TermsActivity.class.getName(), terms.getComponent().getClassName());

        TermsActivity termsScreen = start(TermsActivity.class, terms).get();
        // Accepting stores Terms_Version 1 in the device preferences and starts MainActivity
        // again.
        termsScreen.findViewById(R.id.btn_accept).performClick();
        assertEquals(1, prefs(R.string.sharedPreferences_device).getInt("Terms_Version", 0));
        Intent carried = startedScreen();
        assertEquals(MainActivity.class.getName(), carried.getComponent().getClassName());

        // Started with the intent the terms screen sent, the main screen stays open; the consent
        // prompt is answered before the back-flash button is looked up.
        MainActivity main = start(MainActivity.class, carried).get();
        assertFalse(main.isFinishing());
        answerConsent(true);
        assertNotNull(main.findViewById(R.id.btn_bkflash));
    }

    @Test
    public void backFlashTurnsTheTorchOnAndOff() {
        camera(0, Camera.CameraInfo.CAMERA_FACING_BACK, true);
        MainActivity main = startAnswered(MainActivity.class).get();
        ToggleButton back = main.findViewById(R.id.btn_bkflash);

        // Turning on opens the camera in torch mode with a running preview and puts the service in
        // the foreground with a notification.
        back.performClick();
        assertTrue(MyApplicationClass.torchActive);
        assertEquals("torch", MyApplicationClass.camera.getParameters().getFlashMode());
        assertTrue(shadowOf(MyApplicationClass.camera).isPreviewing());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertTrue(back.isChecked());

        // Turning off sets the camera back to null and stops the foreground state.
        back.performClick();
        assertFalse(MyApplicationClass.torchActive);
        assertNull(MyApplicationClass.camera);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertFalse(back.isChecked());

        // the notification's Stop torch while this screen stays open and bound
        back.performClick();
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // Sends the intent saved in the notification's second action, actions[1], to the service
        // as a start command with start id 1.
        service.withIntent(shadowOf(notification.actions[1].actionIntent).getSavedIntent()).startCommand(0, 1);
        assertFalse(MyApplicationClass.torchActive);
        assertNull(MyApplicationClass.camera);
        // The toggle is checked only after a focus change is delivered by hand, the point where
        // the test expects it to show the torch as off.
        main.onWindowFocusChanged(true);
        assertFalse(back.isChecked());

        // lit again from this screen, the service is started again so leaving keeps the torch on
        shadowOf(app()).clearStartedServices();
        back.performClick();
        // The next started service must be TorchService, showing that the click started it again.
        assertEquals(TorchService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertTrue(MyApplicationClass.torchActive);
    }

    @Test
    public void aCameraWithoutTorchIsRecordedAndItsToggleDisabled() {
        // Only a front camera, id 1, is registered, and it has no torch.
        camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, false);
        MainActivity main = startAnswered(MainActivity.class).get();
        ToggleButton front = main.findViewById(R.id.btn_frflash);

        // Pressing its toggle should leave the torch off, show flash_absent, record 0 under
        // frontCameraPrefKey (read with default -1) and disable only that toggle.
        front.performClick();
        assertFalse(MyApplicationClass.torchActive);
        assertEquals(app().getString(R.string.flash_absent), ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs(R.string.sharedPreferences_reset).getInt(MainActivity.frontCameraPrefKey, -1));
        assertFalse(front.isEnabled());
        assertTrue(((ToggleButton) main.findViewById(R.id.btn_bkflash)).isEnabled());
    }

    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity main = startAnswered(MainActivity.class).get();
        assertOpens(main, R.id.btn_magnify, MagnifyActivity.class);
        assertOpens(main, R.id.btn_screen, ScreenLightActivity.class);
        assertOpens(main, R.id.btn_purchase, PurchaseActivity.class);
        assertOpens(main, R.id.btn_settings, SettingsActivity.class);
    }

    /**
     * Clicks a button, drains the looper and compares the class of the latest started screen, so
     * each call checks the screen its own button opened.
     */
    private static void assertOpens(Activity from, int button, Class<?> screen) {
        from.findViewById(button).performClick();
        idle();
        assertEquals(screen.getName(), startedScreen().getComponent().getClassName());
    }
}
