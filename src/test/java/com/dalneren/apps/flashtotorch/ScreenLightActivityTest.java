/*
 * Checks that the screen-light activity sets its window to full brightness with the keep-screen-on
 * flag, and that its close button finishes the activity.
 */
package com.dalneren.apps.flashtotorch;

import static com.dalneren.apps.flashtotorch.Harness.*;
import static org.junit.Assert.*;

import android.view.WindowManager;

import com.dalneren.apps.flashtotorch.ui.ScreenLightActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenLightActivityTest {
    @Test
    public void theScreenLightIsBrightAndStaysOnUntilClosed() {
        newProcess();
        ScreenLightActivity light = startAnswered(ScreenLightActivity.class).get();
        WindowManager.LayoutParams window = light.getWindow().getAttributes();
        // A delta of 0f requires exactly the full-brightness override constant, not just any
        // bright value.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, window.screenBrightness, 0f);
        // Masking the flags with the keep-screen-on bit gives zero only when that bit is clear.
        assertNotEquals(0, window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        light.findViewById(R.id.btn_cloScr).performClick();
        assertTrue(light.isFinishing());
    }
}
