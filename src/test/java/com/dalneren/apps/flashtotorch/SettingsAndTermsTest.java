/*
 * Follows two paths. In the first, a focus mode and keep-screen-on choice made in the settings
 * screen must be applied by the magnifier when it next starts. In the second, after the terms
 * screen is declined, the main screen still hands control back to the terms screen. setUp calls
 * newProcess before each test.
 */
package com.dalneren.apps.flashtotorch;

import static com.dalneren.apps.flashtotorch.Harness.*;
import static org.junit.Assert.*;

import android.hardware.Camera;
import android.view.WindowManager;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import com.dalneren.apps.flashtotorch.classes.MyApplicationClass;
import com.dalneren.apps.flashtotorch.ui.MagnifyActivity;
import com.dalneren.apps.flashtotorch.ui.MainActivity;
import com.dalneren.apps.flashtotorch.ui.SettingsActivity;
import com.dalneren.apps.flashtotorch.ui.TermsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndTermsTest {
    @Before
    public void setUp() {
        newProcess();
    }

    @Test
    public void aChangedSettingIsReadByTheMagnifierOnItsNextStart() {
        Camera.Parameters back = camera(0, Camera.CameraInfo.CAMERA_FACING_BACK, true);
        // The settings spinner's entries come from this list of focus modes; selecting position 3
        // later must end with macro mode on the magnifier's camera.
        back.set("focus-mode-values", "auto,continuous-picture,macro");
        SettingsActivity settings = startAnswered(SettingsActivity.class).get();
        Spinner focusMode = settings.findViewById(R.id.sp_focusMode);
        SwitchCompat keepScreenOn = settings.findViewById(R.id.sw_stopSleep);
        // shown with the magnifier's defaults
        assertEquals(1, focusMode.getSelectedItemPosition());
        assertTrue(keepScreenOn.isChecked());

        focusMode.setSelection(3);
        // Idling the main looper lets the spinner's selection be delivered before the switch is
        // clicked.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The click turns the switch from checked to unchecked, which the flag check at the end
        // depends on.
        keepScreenOn.performClick();
        idle();

        MagnifyActivity magnifier = start(MagnifyActivity.class).get();
        // The focus mode is only read back after surfaceReady, so the magnifier must have applied
        // it to the camera by then.
        surfaceReady(magnifier);
        assertEquals(Camera.Parameters.FOCUS_MODE_MACRO, MyApplicationClass.camera.getParameters().getFocusMode());
        assertEquals(0, magnifier.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void decliningTheTermsLeavesTheGateInPlace() {
        torchService();
        start(MainActivity.class);
        // The terms screen is built from the intent the main screen started, the same way the app
        // opens it.
        TermsActivity terms = start(TermsActivity.class, startedScreen()).get();
        terms.findViewById(R.id.btn_decline).performClick();
        assertTrue(terms.isFinishing());
        assertNull(startedScreen());
        // Declining must not record an accepted terms version; 0 is the default when the key is
        // absent.
        assertEquals(0, prefs(R.string.sharedPreferences_device).getInt("Terms_Version", 0));

        // A new main screen finishes at once and starts the terms screen again.
        assertTrue(start(MainActivity.class).get().isFinishing());
        assertEquals(TermsActivity.class.getName(), startedScreen().getComponent().getClassName());
    }
}
