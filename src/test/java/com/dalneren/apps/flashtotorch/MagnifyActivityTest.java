/*
 * Robolectric tests that drive the magnifier screen against two simulated cameras and a fake media
 * store. After each user action they check camera parameters, button icons, view visibility and
 * saved gallery rows. setUp fills the back camera's parameters by hand, so every value a test
 * expects to cycle through or clamp to comes from those strings. Most tests call open() first,
 * which stores the activity in the magnifier field that click and drawableOf read, so those
 * helpers need it to have run. click and tap run the main looper after the event, so work the
 * screen posts is done before an assertion reads state.
 */
package com.dalneren.apps.flashtotorch;

import static com.dalneren.apps.flashtotorch.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalneren.apps.flashtotorch.classes.MyApplicationClass;
import com.dalneren.apps.flashtotorch.ui.MagnifyActivity;
import com.dalneren.apps.flashtotorch.ui.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MagnifyActivityTest {
    /**
     * Parameters of camera 0; the zoom, white-balance, effect and focus results the tests expect
     * follow from the lists set on it here.
     */
    private Camera.Parameters back;
    /**
     * Fake media store whose rows map is read for saved pictures; it starts empty in each test, as
     * the timer test checks before its countdown ends.
     */
    private FakeMediaStore mediaStore;
    /**
     * Null until open() or a test that starts the activity itself assigns it, so click and
     * drawableOf must come after one of those.
     */
    private MagnifyActivity magnifier;

    @Before
    public void setUp() {
        newProcess();
        // Camera 0 faces back; its last argument is true here and false for the front camera,
        // which the flip test expects to have no torch.
        back = camera(0, Camera.CameraInfo.CAMERA_FACING_BACK, true);
        back.set("zoom-supported", "true");
        // Ratio list 100,110,...,400: 100 plus 30 more entries makes 31, so indices 0 to 30 line
        // up with max-zoom 30, and index 10 is ratio 200.
        StringBuilder ratios = new StringBuilder("100");
        for (int ratio = 110; ratio <= 400; ratio += 10) ratios.append(',').append(ratio);
        back.set("max-zoom", "30");
        back.set("zoom-ratios", ratios.toString());
        // Starts at index 0, ratio 100, the floor the zoom test returns to when zooming out.
        back.set("zoom", "0");
        back.set("whitebalance-values", "auto,fluorescent,daylight");
        back.set("whitebalance", "auto");
        back.set("effect-values", "none,negative");
        back.set("effect", "none");
        // continuous-picture is listed so the first test can expect it as the focus mode once the
        // preview runs.
        back.set("focus-mode-values", "auto,continuous-picture,macro");
        // Camera 1 faces front with false as its last argument, and its parameter lists are left
        // unset.
        camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, false);
        feature(PackageManager.FEATURE_CAMERA_FRONT, true);
        mediaStore = FakeMediaStore.install();
    }

    private MagnifyActivity open() {
        // surfaceReady comes after the start; the flip and rotate tests call it again after their
        // click before checking the camera, while the denied and multi-window tests skip open()
        // and never call it.
        magnifier = startAnswered(MagnifyActivity.class).get();
        surfaceReady(magnifier);
        return magnifier;
    }

    private void click(int id) {
        // performClick runs the listener at once; idle() then drains the main looper so posted
        // follow-up work is done before assertions.
        magnifier.findViewById(id).performClick();
        idle();
    }

    private int drawableOf(int id) {
        Drawable drawable = ((ImageView) magnifier.findViewById(id)).getDrawable();
        // Icons are compared by the resource id the drawable was created from, so tests assert
        // R.drawable ids rather than comparing images.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private Camera.Parameters parameters() {
        // Reads whatever camera MyApplicationClass holds at that moment, which is the front one
        // after a flip; it throws NullPointerException if no camera is open.
        return MyApplicationClass.camera.getParameters();
    }

    @Test
    public void thePreviewOpensAndStarts() {
        open();
        assertTrue(shadowOf(MyApplicationClass.camera).isPreviewing());
        // Compares a camera id with a facing constant; this holds because setUp registers id 0 as
        // back, and CAMERA_FACING_BACK is 0, and id 1 as front, and CAMERA_FACING_FRONT is 1.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        // While the preview runs the pause button shows the pause icon; pausing swaps it to play.
        assertEquals(R.drawable.ic_pause_white_34dp, drawableOf(R.id.btn_pauseCamera));
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, parameters().getFocusMode());
        // A nonzero mask means FLAG_KEEP_SCREEN_ON is set on the window.
        assertNotEquals(0, magnifier.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void zoomBySliderPinchAndKeysStaysInTheCameraRangePlusTheDigitalScale() {
        open();
        View preview = magnifier.findViewById(R.id.sV_camera);
        SeekBar slider = magnifier.findViewById(R.id.sB_zoom);
        // The slider maximum is 1100 minus a base of 100, so progress 0 to 1000 stands for ratios
        // 100 to 1100.
        assertEquals(1100 - 100, slider.getMax());

        // Calls the listener directly with fromUser true instead of moving the thumb; progress 100
        // plus the base is 200, index 10 in the ratio list, and the camera alone covers it, so the
        // view's scale stays 1.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 100, true);
        assertEquals(10, parameters().getZoom());
        assertEquals(1f, preview.getScaleX(), 0f);

        // Spreading the fingers from 100 to 3000 pixels asks for far more than the camera's top
        // ratio of 400. The expected result is camera zoom at index 30, the view scaled by 1100 /
        // 400 = 2.75 for the rest, and the slider at its maximum of 1000.
        pinch(preview, 100, 3000);
        assertEquals(30, parameters().getZoom());
        assertEquals(2.75f, preview.getScaleX(), 0.001f);
        assertEquals(1000, slider.getProgress());

        // 120 zoom-out presses are expected to reach the floor and stop there: zoom 0, scale 1 and
        // progress 0, with nothing going below.
        for (int i = 0; i < 120; i++) magnifier.onKeyDown(KeyEvent.KEYCODE_ZOOM_OUT, key(KeyEvent.KEYCODE_ZOOM_OUT));
        assertEquals(0, parameters().getZoom());
        assertEquals(1f, preview.getScaleX(), 0f);
        assertEquals(0, slider.getProgress());
    }

    //two fingers, spread from the given distance to the other along the x axis
    private static void pinch(View view, int from, int to) {
        // Both pointers share one down time; pointer 0 goes down alone first at middle - from / 2,
        // which is 150 for from = 100, matching where twoFingers puts it.
        long down = SystemClock.uptimeMillis();
        int y = 200, middle = 200;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, middle - from / 2f, y, 0));
        // Pointer index 1 is shifted into the action bits so that the second finger is the one
        // going down.
        view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), middle, from, y));
        for (int step = 1; step <= 10; step++) {
            // Ten moves widen the distance linearly in integer steps; from 100 to 3000 the first
            // move is 100 + 2900 * 1 / 10 = 390, and the tenth reaches 3000 exactly.
            view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_MOVE, middle, from + (to - from) * step / 10, y));
        }
        // Lifts pointer 1 first, then pointer 0 with ACTION_UP at middle - to / 2, which is -1300
        // for to = 3000, off the view's left edge.
        view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), middle, to, y));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, middle - to / 2f, y, 0));
    }

    /**
     * Builds a two-pointer event with ids 0 and 1, both on row y, placed symmetrically around
     * middle; the int is negated before the float division, so distance 390 puts the fingers at x
     * 5 and 395.
     */
    private static MotionEvent twoFingers(long down, int action, int middle, int distance, int y) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = middle + (i == 0 ? -distance : distance) / 2f;
            coords[i].y = y;
        }
        // The event time is down + 100 at every step; the trailing arguments are meta and button
        // state 0, x and y precision 1, and zero device id, edge flags, source and flags.
        return MotionEvent.obtain(down, down + 100, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * A key-down with repeat count 0 and equal down and event times; tests hand it straight to
     * onKeyDown.
     */
    private static KeyEvent key(int code) {
        long now = SystemClock.uptimeMillis();
        return new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0);
    }

    @Test
    public void aTapFocusesTheCamera() {
        open();
        View preview = magnifier.findViewById(R.id.sV_camera);
        // the focus on starting the preview has ended
        shadowOf(MyApplicationClass.camera).invokeAutoFocusCallback(true, MyApplicationClass.camera);
        // the first tap closes the first-use tips, the next one focuses
        tap(preview);
        assertEquals(View.GONE, magnifier.findViewById(R.id.tip_bg).getVisibility());
        assertFalse(shadowOf(MyApplicationClass.camera).hasRequestedAutoFocus());
        // The 350 ms idle inside tap keeps the two taps apart, so the second counts as a fresh tap
        // and requests focus.
        tap(preview);
        assertTrue(shadowOf(MyApplicationClass.camera).hasRequestedAutoFocus());
    }

    /**
     * Down and up 50 ms apart at (100, 100), then the main looper clock moves 350 ms. That is past
     * the platform's 300 ms double-tap timeout, so a handler waiting on that timeout has run, and
     * two calls in a row are not paired as a double tap.
     */
    private static void tap(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        ShadowLooper.idleMainLooper(350, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void theFlashButtonSwitchesTheTorch() {
        open();
        // the rear flash is on by default
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, parameters().getFlashMode());
        assertEquals(View.VISIBLE, magnifier.findViewById(R.id.btn_flash).getVisibility());
        // Each click toggles between FLASH_MODE_OFF and FLASH_MODE_TORCH, and the icon follows:
        // flash_off while off, flash_on while lit.
        click(R.id.btn_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, parameters().getFlashMode());
        assertEquals(R.drawable.ic_flash_off_white_30dp, drawableOf(R.id.btn_flash));
        click(R.id.btn_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, parameters().getFlashMode());
        assertEquals(R.drawable.ic_flash_on_white_30dp, drawableOf(R.id.btn_flash));
    }

    @Test
    public void flipOpensTheFrontCamera() {
        open();
        // The flip reopens the camera, so surfaceReady is called again before the preview is
        // checked; the last opened id, 1, equals CAMERA_FACING_FRONT.
        click(R.id.btn_flipCamera);
        surfaceReady(magnifier);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(MyApplicationClass.camera).isPreviewing());
        assertEquals(R.drawable.ic_camera_front_white_30dp, drawableOf(R.id.btn_flipCamera));
        // the front camera has no torch
        assertEquals(View.INVISIBLE, magnifier.findViewById(R.id.btn_flash).getVisibility());
    }

    @Test
    public void whiteBalanceCyclesThroughTheSupportedModes() {
        open();
        // Each click moves to the next entry of whitebalance-values and wraps around: auto,
        // fluorescent, daylight, then auto again, with the icon matching the mode.
        click(R.id.btn_whiteBalance);
        assertEquals(Camera.Parameters.WHITE_BALANCE_FLUORESCENT, parameters().getWhiteBalance());
        assertEquals(R.drawable.ic_wb_iridescent_white_26dp, drawableOf(R.id.btn_whiteBalance));
        click(R.id.btn_whiteBalance);
        assertEquals(Camera.Parameters.WHITE_BALANCE_DAYLIGHT, parameters().getWhiteBalance());
        click(R.id.btn_whiteBalance);
        assertEquals(Camera.Parameters.WHITE_BALANCE_AUTO, parameters().getWhiteBalance());
        assertEquals(R.drawable.ic_wb_auto_white_26dp, drawableOf(R.id.btn_whiteBalance));
    }

    @Test
    public void exposureIsSetByTheSliderAndReset() {
        open();
        click(R.id.btn_exposure);
        SeekBar slider = magnifier.findViewById(R.id.sB_exposure);
        TextView reset = magnifier.findViewById(R.id.btn_exposureDef);
        assertEquals(View.VISIBLE, slider.getVisibility());
        // The exposure slider has twelve steps, and the assertions below treat progress 6 as
        // compensation 0.
        assertEquals(12, slider.getMax());

        // Progress 10 minus the middle 6 gives compensation 4; a nonzero value turns the reset
        // text from disabled_white to my_white.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 10, true);
        assertEquals(4, parameters().getExposureCompensation());
        assertEquals(magnifier.getResources().getColor(R.color.my_white), reset.getCurrentTextColor());

        // Reset sets compensation back to 0, puts the slider at its middle of 6 and dims the reset
        // text again.
        click(R.id.btn_exposureDef);
        assertEquals(0, parameters().getExposureCompensation());
        assertEquals(6, slider.getProgress());
        assertEquals(magnifier.getResources().getColor(R.color.disabled_white), reset.getCurrentTextColor());

        // Closing leaves the slider INVISIBLE, not GONE.
        click(R.id.btn_exposureClose);
        assertEquals(View.INVISIBLE, slider.getVisibility());
    }

    @Test
    public void invertSwitchesTheNegativeEffect() {
        open();
        // Each click toggles EFFECT_NEGATIVE and EFFECT_NONE, with the invert icon showing the
        // colors-on or colors-off variant.
        click(R.id.btn_invert);
        assertEquals(Camera.Parameters.EFFECT_NEGATIVE, parameters().getColorEffect());
        assertEquals(R.drawable.ic_invert_colors_white_26dp, drawableOf(R.id.btn_invert));
        click(R.id.btn_invert);
        assertEquals(Camera.Parameters.EFFECT_NONE, parameters().getColorEffect());
        assertEquals(R.drawable.ic_invert_colors_off_white_26dp, drawableOf(R.id.btn_invert));
    }

    @Test
    public void theTimerMenuSetsADelayedCapture() {
        open();
        click(R.id.btn_timer);
        // The timer button opens a popup whose list is found by searching the popup's content
        // view; it has four entries, and the second, position 1, is chosen.
        ListView menu = findList(shadowOf(app()).getLatestPopupWindow().getContentView());
        assertEquals(4, menu.getCount());
        shadowOf(menu).performItemClick(1);
        idle();

        // With that timer set, a capture shows a countdown starting at 2 instead of saving at
        // once, so no row exists yet.
        click(R.id.btn_capture);
        TextView count = magnifier.findViewById(R.id.tV_timerCount);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("2", count.getText().toString());
        assertTrue(mediaStore.rows.isEmpty());

        // the shutter timer ticks on its own thread, in real time
        waitFor(() -> count.getVisibility() == View.GONE);
        // Exactly one row exists once the countdown view is gone.
        assertEquals(1, mediaStore.rows.size());
    }

    /**
     * Depth-first search returning the first ListView in the tree, the view itself included; it
     * returns null for a leaf that is not a ListView or a tree without one.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (!(view instanceof android.view.ViewGroup)) return null;
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            ListView found = findList(group.getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aPausedPictureIsSavedToTheGalleryThenSharedAndOpened() {
        open();
        // Pausing stops the preview and reuses the flash button: it shows save, and after a save
        // it shows share.
        click(R.id.btn_pauseCamera);
        assertFalse(shadowOf(MyApplicationClass.camera).isPreviewing());
        assertEquals(R.drawable.ic_play_white_34dp, drawableOf(R.id.btn_pauseCamera));
        assertEquals(R.drawable.ic_save_white_30dp, drawableOf(R.id.btn_flash));

        // A save inserts one row under the app's DCIM folder with IS_PENDING 0 and a non-empty
        // file behind its id, then shows a toast naming the path with an IMG_ prefix.
        click(R.id.btn_flash);
        assertEquals(1, mediaStore.rows.size());
        android.content.ContentValues row = mediaStore.rows.values().iterator().next();
        assertEquals("DCIM/FlashToTorch", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(0, (int) row.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        assertTrue(mediaStore.file(row.getAsLong(MediaStore.Images.Media._ID)).length() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Image saved to DCIM/FlashToTorch/IMG_"));
        assertEquals(R.drawable.ic_share_white_30dp, drawableOf(R.id.btn_flash));

        // Sharing goes through a chooser; the ACTION_SEND intent is its EXTRA_INTENT and streams
        // the saved row's content URI.
        click(R.id.btn_flash);
        Intent chooser = startedIntent();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(rowUri(row), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // The gallery button views that same URI.
        click(R.id.btn_gallery);
        Intent view = startedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(rowUri(row), view.getData());
    }

    /**
     * Rebuilds a row's content URI from the external images collection and the row's _ID, the form
     * that the share and view intents are expected to carry.
     */
    private static android.net.Uri rowUri(android.content.ContentValues row) {
        return android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                row.getAsLong(MediaStore.Images.Media._ID));
    }

    @Test
    public void rotateTurnsThePreviewAndThePausedPicture() {
        open();
        // Rotation adds 90 degrees and wraps at 360, so 270 becomes 0; surfaceReady is called
        // again before the orientation is read.
        int orientation = shadowOf(MyApplicationClass.camera).getDisplayOrientation();
        click(R.id.btn_rotate);
        surfaceReady(magnifier);
        assertEquals((orientation + 90) % 360, shadowOf(MyApplicationClass.camera).getDisplayOrientation());

        // While paused, a rotation turns the shown bitmap, so a picture of w by h must become h by
        // w.
        click(R.id.btn_pauseCamera);
        ImageView picture = magnifier.findViewById(R.id.iV_showImage);
        android.graphics.Bitmap before = ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap();
        click(R.id.btn_rotate);
        android.graphics.Bitmap after = ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap();
        assertEquals(before.getWidth(), after.getHeight());
        assertEquals(before.getHeight(), after.getWidth());
    }

    @Test
    public void firstUseTipsAndTheHelpOverlayWithItsFaq() {
        open();
        assertEquals(View.VISIBLE, magnifier.findViewById(R.id.tip_bg).getVisibility());
        click(R.id.btn_tipClose);
        assertEquals(View.GONE, magnifier.findViewById(R.id.tip_bg).getVisibility());
        // "l" is read with a default of true, so false shows that closing the tips wrote it.
        assertFalse(prefs(R.string.sharedPreferences_reset).getBoolean("l", true));

        // The help overlay fragment stays hidden until the help button shows it.
        androidx.fragment.app.Fragment overlay = magnifier.getSupportFragmentManager().findFragmentById(R.id.fragment_help_overlay);
        assertTrue(overlay.isHidden());
        click(R.id.btn_magnifierHelp);
        assertFalse(overlay.isHidden());

        // The FAQ and close buttons belong to the fragment's view, so they are looked up there,
        // not on the activity.
        overlay.getView().findViewById(R.id.btn_openFaq).performClick();
        idle();
        Dialog faq = latestDialog();
        assertTrue(faq.isShowing());
        assertEquals(magnifier.getString(R.string.faq_message),
                ((TextView) faq.findViewById(android.R.id.message)).getText().toString());

        overlay.getView().findViewById(R.id.btn_helpOverlayClose).performClick();
        idle();
        assertTrue(overlay.isHidden());
    }

    @Test
    public void theSettingsButtonOpensTheSettings() {
        open();
        click(R.id.btn_settings);
        assertEquals(SettingsActivity.class.getName(), startedScreen().getComponent().getClassName());
    }

    @Test
    public void aVolumeKeyTakesAPicture() {
        open();
        // onKeyDown returning true means the screen handles volume-down itself; after idle one
        // picture row exists.
        assertTrue(magnifier.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, key(KeyEvent.KEYCODE_VOLUME_DOWN)));
        idle();
        assertEquals(1, mediaStore.rows.size());
    }

    @Test
    public void aChangedLayoutInMultiWindowModeRecreatesTheMagnifier() {
        // This test keeps the controller, because a recreate makes controller.get() return a new
        // instance; open() is skipped, so no surface is made ready.
        org.robolectric.android.controller.ActivityController<MagnifyActivity> controller = startAnswered(MagnifyActivity.class);
        magnifier = controller.get();
        View fix = magnifier.findViewById(R.id.multiWindowFix);
        // Outside multi-window mode, halving the multiWindowFix view's height keeps the same
        // activity.
        fix.layout(0, 0, fix.getWidth(), fix.getHeight() / 2);
        idle();
        assertSame(magnifier, controller.get());

        // In multi-window mode, doubling the height is expected to recreate the activity, seen as
        // a different instance from the controller.
        shadowOf(magnifier).setInMultiWindowMode(true);
        fix.layout(0, 0, fix.getWidth(), fix.getHeight() * 2);
        idle();
        assertNotSame(magnifier, controller.get());
    }

    @Test
    public void aDeniedCameraIsExplained() {
        // With camera permission denied before start, no camera opens; the result for request code
        // 303 is then fed in by hand as denied, and a dialog with camera_access_alert must show.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        magnifier = startAnswered(MagnifyActivity.class).get();
        assertNull(MyApplicationClass.camera);
        magnifier.onRequestPermissionsResult(303, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(magnifier.getString(R.string.camera_access_alert),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
