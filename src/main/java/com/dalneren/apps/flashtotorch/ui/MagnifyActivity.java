/*
 * Runs a camera magnifier screen on the legacy android.hardware.Camera API, using the camera
 * shared through MyApplicationClass.camera and a TextureView preview stretched to cover the
 * screen. Magnification combines hardware zoom steps with scaling of the preview container for
 * zoom beyond the hardware maximum. The preview starts once both the surface texture is available
 * and the camera is open, through applyPreviewIfReady, and onPreviewStarted then sets up torch,
 * color effect, white balance, exposure, zoom and focus timers. Pausing or capturing grabs the
 * shown frame into a private temp JPEG, and saving copies that file into DCIM/FlashToTorch through
 * MediaStore or the file system. Storage and camera permission prompts remember a pendingAction
 * and replay it once granted. Per-camera settings persist to SharedPreferences in onStop, and the
 * frozen-frame state goes through the instance-state Bundle.
 */
package com.dalneren.apps.flashtotorch.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Size;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.safedk.android.utils.Logger;
import com.dalneren.apps.flashtotorch.R;
import com.dalneren.apps.flashtotorch.classes.AdManager;
import com.dalneren.apps.flashtotorch.classes.AnalyticsLogger;
import com.dalneren.apps.flashtotorch.classes.BaseConsentActivity;
import com.dalneren.apps.flashtotorch.classes.MultiWindowFix;
import com.dalneren.apps.flashtotorch.classes.MyApplicationClass;
import com.dalneren.apps.flashtotorch.classes.TorchService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import app.torch.UiLabels;
import app.torch.FlashModes;
import utils.PendingActions;
import app.torch.ScaleDetector;
import app.torch.KeyCodes;
import utils.RefocusIntervals;
import app.torch.AdConfigKeys;
import app.torch.SoundPlayer;
import app.torch.StorageKeys;
import app.torch.TimerIdMapper;
import utils.VolumeKeyActions;

/**
 * Implements SurfaceTextureListener so the TextureView built in createTextureView reports surface
 * availability and destruction back to this activity, which is one of the two readiness signals
 * needed to start the preview.
 */
public class MagnifyActivity extends BaseConsentActivity implements TextureView.SurfaceTextureListener{

    /**
     * Tag passed to the analytics logger and the ad manager so their events can be told apart from
     * other screens.
     */
    private static String TAG = "MagnifyActivity";

    /**
     * Starts from the stored preference in onStart but stays true only on API 24 or later while
     * the activity is actually in multi-window mode; it decides whether the camera is opened in
     * onStart and released in onStop, or in onResume and onPause.
     */
    private boolean multiWindowMode;
    private boolean shutterSoundEnabled;
    private boolean timerSoundEnabled;
    /**
     * The false initializer is replaced by the stored preference (default true) in onStart before
     * it is ever read.
     */
    private boolean focusSoundEnabled = false;
    private boolean keepScreenOn;
    /**
     * Chooses what volume keys and headset media keys do in onKeyDown: capture, focus, zoom,
     * exposure, or plain volume handling.
     */
    private int volumeKeyAction = VolumeKeyActions.CAPTURE;
    /**
     * Mounting angle of the sensor as reported by Camera.getCameraInfo, refreshed each time
     * openCamera runs.
     */
    private int sensorOrientation;
    /**
     * Final display orientation in degrees (0, 90, 180 or 270) including userRotation; it decides
     * whether preview sizes are swapped in updatePreviewLayout and whether focus rectangles are
     * transposed in applyFocusAreas.
     */
    private int cameraOrientation;
    private int displayRotation;
    /**
     * Extra rotation added by the rotate button in 90-degree steps, kept in 0..270 by the modulo
     * in btn_rotate and carried across recreation in the instance-state Bundle.
     */
    private int userRotation = 0;
    /**
     * Size of the TextureView in screen orientation after updatePreviewLayout; at least as large
     * as the view in both directions so the preview covers it.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Measured size of the parentPanel view, read in updatePreviewLayout and again in
     * SaveImageTask; zero before layout, which several methods treat as "not ready".
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Half of the amount by which the preview overhangs the view on each axis; the container is
     * scrolled by these values so the preview is centred, and captures and focus areas start from
     * them.
     */
    private int previewOffsetX;
    private int previewOffsetY;

    private boolean frontCameraAvailable;
    /**
     * zoomScaleX holds the rear camera's digital scale and zoomScaleY the front camera's; each
     * scales both axes of the preview container, stays between 1 and the camera's max zoom scale,
     * and is persisted in onStop.
     */
    private float zoomScaleX = 1.0f;
    private float zoomScaleY = 1.0f;

    //preview properties

    private int cameraId;
    /**
     * Latest focus and metering rectangle in the camera's -1000..1000 coordinate space, rebuilt by
     * applyFocusAreas.
     */
    private Rect focusRect;
    /**
     * Repeating timer that reapplies the continuous focus mode; created in onPreviewStarted and
     * cancelled in stopCaptureSession or after a failed timer-driven autofocus.
     */
    private CountDownTimer focusTimer = null;
    /**
     * Repeating timer that runs a silent autofocus at the refocus interval; shares the same
     * lifecycle as focusTimer.
     */
    private CountDownTimer captureTimer = null;
    /**
     * How much the preview overfills the view (never below 1); the pinch detector divides its span
     * slop by it so pinches stay responsive on an enlarged preview.
     */
    private float displayScale = 1;
    /**
     * Whether the secondary control column is open; persisted in onStop and applied by
     * setControlsVisibility and btn_expand.
     */
    private boolean controlsExpanded = false;

    private boolean helpOverlayVisible = false;
    /**
     * Set by setupColorEffect from the camera's supported color effects; the invert button is
     * shown and setNegativeEffect acts only when it is true.
     */
    private boolean negativeSupported = false;
    private boolean invertEnabled = false;
    private boolean zoomSliderVisible = false;
    private boolean torchSupported;
    /**
     * True from onPreviewStarted until stopPreview; taps, pinches, zoom, exposure and capture are
     * ignored while it is false.
     */
    private boolean previewRunning = false;
    /**
     * True while a frozen frame is shown after pause or capture; switches the flash button to save
     * or share and the rotate button to rotating the saved image.
     */
    private boolean capturing = false;
    /**
     * Torch state per camera; rearFlashOn is persisted in preferences, while frontFlashOn is read
     * back only from the instance-state Bundle.
     */
    private boolean rearFlashOn;
    private boolean frontFlashOn;
    /**
     * surfaceReady and cameraReady are the two conditions applyPreviewIfReady waits for; each is
     * set by its own callback and cleared on surface destruction or stopCaptureSession.
     */
    private boolean surfaceReady = false;
    private boolean cameraReady = false;
    /**
     * Track held volume keys so that, in focus mode, pressing both together captures instead of
     * focusing.
     */
    private boolean volumeUpHeld = false;
    private boolean volumeDownHeld = false;
    /**
     * Set while a one-shot autofocus is pending so key presses and the refocus timer do not start
     * another one on top of it.
     */
    private boolean autoFocusing = false;
    /**
     * Guards openSavedImage against repeated taps; cleared on failure paths, after the thumbnail
     * lookup finishes, and in onStart and onResume.
     */
    private boolean actionInProgress = false;
    /**
     * True while the shutter countdown runs; a second capture press then cancels it, and the
     * refocus timer skips its ticks.
     */
    private boolean timerRunning = false;

    /**
     * One java.util.Timer shared by every countdown; individual tasks are cancelled in
     * cancelShutterTimer and the timer itself only in onDestroy.
     */
    private Timer shutterTimer = new Timer();
    /**
     * Countdown task currently scheduled on shutterTimer, or null when none.
     */
    private TimerTask shutterTask = null;
    /**
     * Countdown length chosen in the timer menu; 0 makes btn_capture capture at once.
     */
    private int timerSeconds = 0;

    /**
     * True once SaveImageTask has written the frozen frame to the private temp JPEG;
     * updateSharedImageButton needs it to show that frame.
     */
    private boolean hasSharedImage = false;
    /**
     * True once the frozen frame has been copied into the public gallery; switches the flash
     * button from save to share and routes rotation through a gallery update.
     */
    private boolean hasRecordedImage = false;
    /**
     * Action remembered by handlePendingAction so onRequestPermissionsResult and the permission
     * dialogs can replay or describe it after a storage prompt.
     */
    private int pendingAction = PendingActions.NONE;
    /**
     * focusMode holds the preferred focus mode code and captureMode the refocus interval code;
     * together they decide which focus timers onPreviewStarted starts.
     */
    private int focusMode;
    private int captureMode;
    //zoom properties
    private boolean tipVisible = false;
    /**
     * True while a permission dialog is on screen; blocks new dialogs and camera opening until it
     * is answered.
     */
    private boolean permissionDialogShowing = false;
    /**
     * Hardware zoom index per camera as last applied by applyZoomLevel; -1 means none stored yet,
     * and onPreviewStarted then picks a default.
     */
    private int rearZoom;
    private int frontZoom;
    /**
     * Highest digital scale per camera; the defaults are replaced from Firebase Remote Config when
     * the camera supports zoom.
     */
    private float rearMaxZoomScale = 2.75f;
    private float frontMaxZoomScale = 2.75f;
    /**
     * Highest hardware zoom index reported by getMaxZoom.
     */
    private int maxZoom;
    /**
     * Hardware zoom ratios from getZoomRatios, in hundredths (100 is 1x), indexed by zoom step.
     */
    private List zoomRatios;
    /**
     * When true, the thumbnail task opens the found image afterwards instead of only updating the
     * gallery button.
     */
    private boolean thumbnailPending = false;
    private AsyncTask thumbnailTask = null;           //background task for loading latest thumbnail
    /**
     * Listener objects are kept in fields; the seek listeners only forward user changes, so
     * programmatic setProgress calls do not loop back into zoom or exposure.
     */
    private View.OnTouchListener previewTouchListener;
    private SeekBar.OnSeekBarChangeListener exposureSeekListener;
    private SeekBar.OnSeekBarChangeListener zoomSeekListener;
    /**
     * The activity itself, used where an inner class needs a Context.
     */
    private Context appContext = this;
    //exposure properties
    private List whiteBalanceModes = null;     //variable to hold the list of white balance modes supported by the camera
    private int minExposure = 0;             //the minimum exposure value supported by the camera
    private int maxExposure = 0;             //the maximum exposure value supported by the camera
    /**
     * Whether the exposure slider panel is shown; a single tap on the preview closes it before it
     * would trigger focus.
     */
    private boolean exposureVisible = false;

    /**
     * Result codes produced by saveBitmap and read in handleSaveResult; SAVE_SUCCESS is also
     * compared as the literal 0 in the save and rotate tasks.
     */
    private static final int SAVE_SUCCESS = 0;
    private static final int SAVE_ERROR = 1;
    private static final int SAVE_NO_SDCARD = 2;
    private static final int SAVE_FOLDER_ERROR = 3;
    /**
     * Edge length in pixels of the square gallery-button thumbnail.
     */
    private static final int THUMB_SIZE = 128;
    private static final int DEFAULT_MAX_ZOOM = 100;     //the default max zoom to use if camera doesn't support zoom
    /**
     * Request codes that onRequestPermissionsResult and the permission dialogs use to tell camera
     * requests from storage requests.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 303;
    private static final int STORAGE_PERMISSION_REQUEST = 333;

    //shared preference keys
    private static String cameraIdKey = "c";
    /**
     * Short keys for the preferences file; their letters carry no meaning the code relies on, only
     * that each key is distinct.
     */
    private static String rearZoomKey = "d";
    private static String frontZoomKey = "h";
    private static String rearScaleKey = "g";
    private static String frontScaleKey = "e";
    private static String rearFlashKey = "j";
    private static String frontFlashKey = "b";
    private static String tipShownKey = "l";
    private static String rearWhiteBalanceKey = "n";
    private static String frontWhiteBalanceKey = "o";
    private static String rearExposureKey = "p";
    private static String frontExposureKey = "r";
    /**
     * capturingKey through savedFolderKey are written to the instance-state Bundle, not to
     * preferences; frontFlashKey is used in both.
     */
    private static String capturingKey = "t";
    private static String savedImageFlagKey = "u";
    private static String hasRecordedKey = "v";
    private static String tempPathKey = "w";
    private static String savedNameKey = "x";
    private static String savedFolderKey = "z";
    /**
     * Package-visible preference keys for the keep-screen-on and multi-window options, read in
     * onStart.
     */
    static String keepScreenOnKey = "ra";
    static String multiWindowKey = "rb";

    /**
     * Written into the Make and Model EXIF tags of each temp JPEG by SaveImageTask, so gallery
     * copies carry them too.
     */
    private static String EXIF_MAKE = "Sample Labs.";
    private static String EXIF_MODEL = "Magnifier - Flash to Torch v2.0.5";
    /**
     * EXIF_DATE_FORMAT matches the layout of the EXIF DateTime tag; FILE_DATE_FORMAT avoids colons
     * so the result is usable in a file name.
     */
    private static String EXIF_DATE_FORMAT = "yyyy:MM:dd HH:mm:ss";
    private static String FILE_DATE_FORMAT = "yyyy-MM-dd_HH-mm-ss";
    /**
     * Name of the single temp file under getFilesDir; each new capture overwrites it.
     */
    private static String TEMP_FILE_NAME = "tmp";
    private static String IMAGE_PREFIX = "IMG_";
    /**
     * Subfolder of DCIM that receives saved images; the same name filters the MediaStore query
     * that finds the newest image.
     */
    private static String ALBUM_NAME = "FlashToTorch";
    private static String JPEG_EXTENSION = ".jpg";

    private LinearLayout expandableLayout;
    private ImageButton expandButton;
    private ImageButton invertButton;
    private ImageButton helpButton;
    private ImageButton timerButton;
    private TextView timerText;
    private ImageButton settingsButton;
    private ImageButton whiteBalanceButton;
    private ImageButton exposureButton;
    private SeekBar exposureSeekBar;
    private ImageView exposureIcon;
    private TextView exposureValueText;
    private ImageButton exposureCloseButton;
    private SharedPreferences preferences;
    private MediaActionSound shutterSound;
    private GestureDetectorCompat gestureDetector;
    private ScaleDetector scaleDetector;

    //camera properties
    private String rearWhiteBalance;
    private String frontWhiteBalance;
    private int rearExposure;
    private int frontExposure;
    private int maxZoomLevel = 100;
    private int minZoom = 100;
    private int currentZoom = 100;
    private int zoomRatioMax = 100;


    //view properties
    private FrameLayout previewContainer;
    private TextureView textureView;
    private SurfaceTexture surfaceTexture;
    private ImageView imageView;
    private ImageButton flashButton;
    private ImageButton flipButton;
    private ImageButton pauseButton;
    private ImageButton captureButton;
    private ImageButton rotateButton;
    private ImageButton galleryButton;
    private LinearLayout zoomLayout;
    private ImageButton zoomToggleButton;
    private SeekBar zoomSeekBar;

    //save data
    private String tempImagePath;
    private String savedFolderPath;
    private String savedImageName;
    private long savedImageId;

    private AnalyticsLogger logger;
    private AdManager adHelper;

    /**
     * Resolves a single tap by priority: an open tutorial is dismissed first, then an open
     * exposure panel, and only then does the tap refocus the live preview.
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event){
            boolean handled;
            if(tipVisible){
                logger.logContentSelected(AnalyticsLogger.UiElementTypes.tapType,
                        UiLabels.tapOutTutorialA, UiLabels.tutorialATapOut);
                dismissTips();
                handled = true;
            }
            else if(exposureVisible) {
                logger.logContentSelected(AnalyticsLogger.UiElementTypes.tapType,
                        UiLabels.tapOutExposure, UiLabels.exposureTapOut);
                hideExposureControls();
                handled = true;
            }
            else if (!previewRunning) handled = false;
            else
            {
                logger.logContentSelected(AnalyticsLogger.UiElementTypes.tapType,
                        UiLabels.tapAutoFocus, UiLabels.forceAutoFocus);
                // Reported as handled only when the camera exists and triggerAutoFocus says it
                // could start focusing.
                handled = MyApplicationClass.camera != null && triggerAutoFocus(false);
            }

            return handled;
        }
    }

    /**
     * Turns pinch gestures into zoom changes while the preview runs.
     */
    private class ScaleListener extends ScaleDetector.SimpleScaleListener
    {
        @Override
        public boolean onScaleChanged(ScaleDetector scaleDetector)
        {
            boolean handled;
            if (!previewRunning) handled = false;
            else
            {
                // Multiplies the current zoom ratio by the pinch factor; e.g. currentZoom 200 with
                // factor 1.1 asks for 220, and setZoom clamps the result into range.
                setZoom(Math.round(currentZoom * scaleDetector.getScaleFactor()), true);
                handled = true;
            }
            return handled;
        }

        @Override
        public void onScaleEnd(ScaleDetector scaleDetector)
        {
            // The visible crop changed with the zoom, so focus and metering areas are recomputed
            // once the pinch ends rather than on every step.
            applyFocusAreas();
        }
    }

    /**
     * Starts an activity only for a non-null intent, after writing a debug line through the
     * imported Logger; ActivityNotFoundException still reaches the caller, which catches it.
     */
    public static void startActivitySafe(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if(intent!=null){
            context.startActivity(intent);
        }
    }

    /**
     * Works in two modes: with saveInBackground true it grabs the shown frame and writes it to the
     * temp JPEG; with it false it copies that temp file into the public gallery. afterCapture
     * marks the capture-button flow, which chains the copy and then resumes the preview.
     */
    private class SaveImageTask extends AsyncTask
    {
        Bitmap previewBitmap = null;
        /**
         * These initializers copy the outer fields when the task is built; onPreExecute refreshes
         * them from the measured layout before the frame is grabbed.
         */
        private int previewTop = previewOffsetY;
        private int captureWidth = viewWidth;
        private int captureHeight = viewHeight;
        boolean saveInBackground;
        boolean afterCapture;

        private SaveImageTask(boolean saveInBackground, boolean afterCapture)
        {
            this.saveInBackground = saveInBackground;
            this.afterCapture = afterCapture;
        }

        @Override
        protected void onPreExecute()
        {
            // Any countdown ends here, which also stops the repeating shutter task that launched
            // this capture.
            cancelShutterTimer();
            // The copy mode needs no frame, and an unmeasured layout leaves previewBitmap null so
            // saveImage returns SAVE_ERROR.
            if (!saveInBackground || viewHeight == 0 || viewWidth == 0) return;

            // AsyncTask.execute runs onPreExecute synchronously on the calling main thread, so the
            // frame below is taken before the caller's stopPreview freezes the camera.
            try
            {
                View parentPanel = findViewById(R.id.parentPanel);
                viewWidth = parentPanel.getWidth();
                viewHeight = parentPanel.getHeight();
                captureWidth = viewWidth;
                captureHeight = viewHeight;
                // The ad banner height is treated as a top margin: the capture skips that many
                // rows and shrinks its height by the same amount.
                previewTop = findViewById(R.id.adView).getHeight();
                captureHeight -= previewTop;
                // Copies the TextureView contents at its full size, which is the whole preview
                // including the parts scrolled out of view.
                previewBitmap = textureView.getBitmap();
            }
            catch (Exception e)
            {
                logger.logException(e);
            }
        }

        @Override
        protected Object doInBackground(Object[] objects)
        {
            return saveImage((Void[])objects);
        }

        /**
         * Returns one of the SAVE_ codes; starts from SAVE_ERROR so any early exit or exception
         * reports failure.
         */
        protected Integer saveImage(Void... params)
        {
            Integer imageState = SAVE_ERROR;

            if(saveInBackground) {
                if (viewHeight == 0 || viewWidth == 0
                        || captureWidth == 0 || captureHeight == 0
                        || previewBitmap == null)
                    return imageState;

                try
                {
                    Bitmap captureBitmap;
                    float zoomScale;
                    // Uses the active camera's digital scale, so the saved image matches what the
                    // zoomed container shows.
                    if(cameraId == CameraInfo.CAMERA_FACING_BACK)
                        zoomScale = zoomScaleX;
                    else if(cameraId == CameraInfo.CAMERA_FACING_FRONT)
                        zoomScale = zoomScaleY;
                    else
                        zoomScale = 1;
                    // Unzoomed case: crops the visible window out of the full preview starting at
                    // the scroll offsets; e.g. offsets (118, 0) with previewTop 150 crop from
                    // (118, 150).
                    if (zoomScale == 1) {
                        captureBitmap = Bitmap.createBitmap(previewBitmap, previewOffsetX, previewOffsetY + previewTop,
                                captureWidth, captureHeight);
                    }
                    else {

                        // The zoomed screen shows a region the view size divided by the scale,
                        // centred on the view centre in preview coordinates; e.g. viewWidth 1080,
                        // zoomScale 2 and previewOffsetX 118 give width 540 around x 658, so the
                        // crop starts at x 388.
                        float scaledWidth = viewWidth / zoomScale;
                        float scaledHeight = viewHeight / zoomScale;
                        float scaleLeft = Math.round((viewWidth / 2f) + previewOffsetX);
                        float scaleTop = Math.round((viewHeight / 2f) + previewOffsetY);

                        Bitmap scaledBitmap = Bitmap.createBitmap(previewBitmap,
                                Math.round(scaleLeft - scaledWidth / 2), Math.round(scaleTop - scaledHeight / 2),
                                Math.round(scaledWidth), Math.round(scaledHeight));
                        // Scales the cut region back up to the view size so the saved image has
                        // screen resolution.
                        scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, viewWidth, viewHeight, true);

                        // captureHeight was set to viewHeight minus previewTop, so the sum
                        // normally equals viewHeight and captureHeight is used.
                        int cropHeight = previewTop + captureHeight > viewHeight ? viewHeight : captureHeight;
                        captureBitmap = Bitmap.createBitmap(scaledBitmap, 0, previewTop,
                                captureWidth, cropHeight);
                    }

                    // One timestamp feeds both the file name and the EXIF date so they agree.
                    Date saveTime = Calendar.getInstance().getTime();
                    SimpleDateFormat saveFormat = new SimpleDateFormat(FILE_DATE_FORMAT, Locale.US);
                    String saveTimeStr = saveFormat.format(saveTime);

                    // The name is stored on the activity so the later gallery copy uses it and the
                    // success toast can show it.
                    savedImageName = IMAGE_PREFIX + saveTimeStr + JPEG_EXTENSION;
                    // Writes the temp JPEG; the last argument is the code kept if compression
                    // fails.
                    Integer saveResult = saveBitmap(saveInBackground, captureBitmap, false, imageState);
                    if(saveResult == 0) {
                        //set Exif data
                        SimpleDateFormat exifFormat = new SimpleDateFormat(EXIF_DATE_FORMAT, Locale.US);
                        String exifTime = exifFormat.format(saveTime);

                        // The EXIF tags go into the temp file; the gallery copy is a byte copy, so
                        // it carries them.
                        ExifInterface exif = new ExifInterface(tempImagePath);
                        exif.setAttribute(ExifInterface.TAG_DATETIME, exifTime);
                        exif.setAttribute(ExifInterface.TAG_MODEL, EXIF_MODEL);
                        exif.setAttribute(ExifInterface.TAG_MAKE, EXIF_MAKE);
                        exif.saveAttributes();
                    }
                    imageState = saveResult;
                }
                catch (Exception e) { logger.logException(e); }
            }
            // copy the temp photo to the public folder
            else
            {
                // Copy mode: publishes the existing temp JPEG under savedImageName.
                imageState = saveBitmap(saveInBackground, null, false, imageState);
            }

            return imageState;
        }

        @Override
        protected void onPostExecute(Object resultObj)
        {
            handleSaveResult((Integer)resultObj);
        }

        /**
         * Updates flags, shows result toasts, and drives the UI after either mode finishes; runs
         * on the main thread through onPostExecute.
         */
        protected void handleSaveResult(Integer resultObj) {
            Integer result = (Integer)resultObj;

            // In grab mode only the temp-file flag changes; toasts are left to the copy step.
            if (saveInBackground) hasSharedImage = (result == SAVE_SUCCESS);
            else
            {
                // The gallery flag is tracked here only for the pause-and-save flow; the capture
                // flow resumes the live preview instead.
                if(!afterCapture) hasRecordedImage = (result == SAVE_SUCCESS);
                if (result == SAVE_SUCCESS)
                {
                    if(!afterCapture) {
                        showTrackedToastText(
                                getString(R.string.image_saved_to_dcim)
                                        + File.separator + ALBUM_NAME
                                        + File.separator + savedImageName,
                                Toast.LENGTH_LONG, UiLabels.imageSaved);
                    }
                }
                else
                {
                    // A specific storage toast, if any, is followed by the general not-saved
                    // toast.
                    if (result==SAVE_NO_SDCARD)
                        showTrackedToast(R.string.no_sd, Toast.LENGTH_LONG,
                                UiLabels.sdCardNotFound);
                    if (result==SAVE_FOLDER_ERROR)
                        showTrackedToastText(getString(R.string.folder_not_created_dcim)
                                + File.separator+ALBUM_NAME,
                                Toast.LENGTH_LONG, UiLabels.folderNotCreated);

                    showTrackedToast(R.string.image_not_saved, Toast.LENGTH_LONG,
                            UiLabels.imageNotSaved);
                }
            }

            //update the UI after capture
            if (afterCapture)
            {
                // Capture flow, frame grabbed: chain to the gallery copy, which may first ask for
                // storage permission.
                if (saveInBackground) handlePendingAction(PendingActions.SAVE_CAPTURED_IMAGE);
                else
                {
                    // Capture flow, copy succeeded: click sound and a 400 ms fade-in flash, then
                    // the preview resumes while the flash fades out over 200 ms.
                    if (result == SAVE_SUCCESS)
                    {
                        //play shutter sound
                        if (shutterSoundEnabled) shutterSound.play(MediaActionSound.SHUTTER_CLICK);
                        //show shutter animation
                        final View shutterAnimation = findViewById(R.id.shutter_animation);
                        shutterAnimation.setVisibility(View.VISIBLE);
                        shutterAnimation.animate().setDuration(400).alpha(1f)
                                .setListener(new AnimatorListenerAdapter()
                                {
                                    @Override
                                    public void onAnimationEnd(Animator animator)
                                    {
                                        super.onAnimationEnd(animator);
                                        capturing = false;
                                        resumePreview();
                                        shutterAnimation.animate().setDuration(200).alpha(0f)
                                                .setListener(new AnimatorListenerAdapter()
                                                {
                                                    @Override
                                                    public void onAnimationEnd(Animator animator)
                                                    {
                                                        super.onAnimationEnd(animator);
                                                        shutterAnimation.setVisibility(View.GONE);
                                                    }
                                                });
                                    }
                                });
                    }
                    else
                    {
                        // Capture flow, copy failed: the frozen frame stays with the save button
                        // so the user can retry.
                        hideControls();
                    }
                }
            }
            else updateSharedImageButton(saveInBackground);
        }
    }

    /**
     * Rotates the temp JPEG by 90 degrees in the background, rewrites it, and optionally
     * republishes it to the gallery.
     */
    private class RotateImageTask extends AsyncTask
    {
        /**
         * True rotates only the temp file; false also copies the rotated file over the gallery
         * entry.
         */
        boolean keepOriginal;

        protected Bitmap rotateInBackground(Void... params)
        {
            Bitmap rotatedBitmap = null;
            // Starts at SAVE_ERROR so a failure before saving reports no rotation.
            int saveResult = 1;

            try
            {
                Bitmap oldBitmap = BitmapFactory.decodeFile(tempImagePath);
                // The EXIF tags are read from the old file before it is overwritten, so
                // saveAttributes below writes them onto the rotated image.
                ExifInterface exif = new ExifInterface(tempImagePath);

                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                rotatedBitmap = Bitmap.createBitmap(oldBitmap, 0, 0,
                        oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, true);

                // Overwrites the temp JPEG with the rotated bitmap.
                saveResult = saveBitmap(true, rotatedBitmap, true, 1);
                if (saveResult == 0)
                {
                    exif.saveAttributes();
                    // hasSavedBefore true makes saveBitmap reuse the existing MediaStore row on
                    // API 29 and later when that row still exists.
                    if (!keepOriginal) saveResult = saveBitmap(false, null, true, 1);
                }
            }
            catch (Exception e)
            {
                logger.logException(e);
                return null;
            }

            // Returns the rotated bitmap for display only when every save step reported
            // SAVE_SUCCESS.
            return saveResult == 0 ? rotatedBitmap : null;
        }

        @Override
        protected Object doInBackground(Object[] objects)
        {
            return rotateInBackground((Void[])objects);
        }

        @Override
        protected void onPostExecute(Object resultObj)
        {
            handleRotateResult((Bitmap)resultObj);
        }

        protected void handleRotateResult(Bitmap rotatedBitmap) {
            Bitmap result = (Bitmap)rotatedBitmap;

            if (result == null) showTrackedToast(R.string.image_not_rotated, Toast.LENGTH_LONG,
                    UiLabels.imageNotRotated);
            else imageView.setImageBitmap(result);
            // Re-enables the button that btn_rotate disabled, on success and failure alike.
            rotateButton.setEnabled(true);
        }

        public RotateImageTask(boolean keepOriginal)
        {
            this.keepOriginal = keepOriginal;
        }
    }

    /**
     * Help overlay fragment declared in the activity layout; shown and hidden by
     * setHelpOverlayVisible and closed through its own button.
     */
    public static class HelpOverlayFragment extends Fragment {

        MagnifyActivity activity;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Any other host is rejected at attach time because the close button calls back into
            // MagnifyActivity.
            if(context instanceof  MagnifyActivity)
                activity = (MagnifyActivity)context;
            else
                throw new RuntimeException(context.toString()
                        + " must implement MagnifyActivity");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
            View rootView = inflater
                    .inflate(R.layout.overlay_help, container, false);

            View.OnClickListener buttonListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The reference is cleared in onDetach, so a late click after detach does
                    // nothing.
                    if (activity != null)
                        activity.setHelpOverlayVisible(false);
                }
            };
            rootView.findViewById(R.id.btn_helpOverlayClose)
                    .setOnClickListener(buttonListener);
            rootView.findViewById(R.id.btn_openFaq)
                    .setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View view) {
                            SettingsActivity.FaqDialogFragment faqDialogFragment =
                                    new SettingsActivity.FaqDialogFragment();
                            // The FAQ dialog is hosted by the child fragment manager so it belongs
                            // to this overlay.
                            faqDialogFragment.show(getChildFragmentManager(), "qs");
                        }
                    });
            return rootView;
        }

        @Override
        public void onDetach() {
            super.onDetach();
            activity = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the views, gesture handling and seek listeners once; camera work waits for
        // onStart or onResume.
        super.onCreate(savedInstanceState);

        //set the content view
        setContentView(R.layout.activity_magnify);

        final Activity activity = this;

        // On API 24 and later, a change reported by MultiWindowFix while in multi-window mode
        // recreates the activity, so onStart re-evaluates multiWindowMode.
        MultiWindowFix multiWindowFix = findViewById(R.id.multiWindowFix);
        multiWindowFix.setOnChangeListener(new MultiWindowFix.OnChangeListener() {
            @Override
            public void onChange() {
                if(Build.VERSION.SDK_INT>=24 && activity.isInMultiWindowMode()) {
                    activity.recreate();
                }
            }
        });

        logger = new AnalyticsLogger(TAG, this);
        adHelper = new AdManager(R.id.adView, TAG, this);
        // The consent state from the base class is tied to the ad helper's initialization
        // listener.
        super.setConsentState(adHelper.createInitListener());

        // Stays false until updateFlashButton finds torch support for the open camera.
        torchSupported = false;

        //get references to views
        previewContainer = findViewById(R.id.sV_camera);
        imageView = findViewById(R.id.iV_showImage);
        flashButton = findViewById(R.id.btn_flash);
        flipButton = findViewById(R.id.btn_flipCamera);
        pauseButton = findViewById(R.id.btn_pauseCamera);
        captureButton = findViewById(R.id.btn_capture);
        rotateButton = findViewById(R.id.btn_rotate);
        galleryButton = findViewById(R.id.btn_gallery);
        expandableLayout = findViewById(R.id.lL_expandable);
        expandButton = findViewById(R.id.btn_expand);
        invertButton = findViewById(R.id.btn_invert);
        helpButton = findViewById(R.id.btn_magnifierHelp);
        timerButton = findViewById(R.id.btn_timer);
        timerText = findViewById(R.id.tV_timerCount);
        whiteBalanceButton = findViewById(R.id.btn_whiteBalance);
        settingsButton = findViewById(R.id.btn_settings);
        exposureButton = findViewById(R.id.btn_exposure);
        exposureSeekBar = findViewById(R.id.sB_exposure);
        exposureIcon = findViewById(R.id.iV_exposure);
        exposureValueText = findViewById(R.id.btn_exposureDef);
        exposureCloseButton = findViewById(R.id.btn_exposureClose);
        zoomLayout = findViewById(R.id.lL_zoom);
        zoomToggleButton = findViewById(R.id.btn_showZoom);
        zoomSeekBar = findViewById(R.id.sB_zoom);

        //initialize shared preferences
        preferences = getSharedPreferences(getString(R.string.sharedPreferences_reset), 0);

        galleryButton.setImageResource(R.drawable.ic_gallery_white_32dp);

        //initialize the gesture detectors
        gestureDetector = new GestureDetectorCompat(this, new TapListener());
        scaleDetector = new ScaleDetector(this, new ScaleListener());
        // Feeds every touch on the preview to both the tap and the pinch detector.
        previewContainer.setOnTouchListener(previewTouchListener = new View.OnTouchListener()
        {
            public boolean onTouch(View view, MotionEvent rawEvt)
            {
                try{
                    //scale the touch slop down by the current preview magnification
                    float maxZoomMove = ViewConfiguration.get(appContext).getScaledTouchSlop()*2;
                    if(cameraId == CameraInfo.CAMERA_FACING_BACK)
                        maxZoomMove = maxZoomMove / (zoomScaleX * displayScale);
                    else if(cameraId == CameraInfo.CAMERA_FACING_FRONT)
                        maxZoomMove = maxZoomMove / (zoomScaleY * displayScale);
                    else
                        maxZoomMove = maxZoomMove / displayScale;
                    scaleDetector.setSpanSlop(Math.round(maxZoomMove));
                }
                catch (Exception e){
                    logger.logException(e);
                }
                // Both detectors are called before the results are combined, so neither
                // short-circuits the other.
                boolean gestureHandled = gestureDetector.onTouchEvent(rawEvt);
                boolean zoomHandled = scaleDetector.onTouchEvent(rawEvt);

                return gestureHandled || zoomHandled;
            }
        });

        // Restores the frozen-frame and overlay state saved in onSaveInstanceState.
        if (savedInstanceState != null)
        {
            helpOverlayVisible = savedInstanceState.getBoolean(StorageKeys.keyHelpOverlayVisible,false);
            invertEnabled = savedInstanceState.getBoolean(StorageKeys.keyInvertEnabled,false);
            userRotation = savedInstanceState.getInt(StorageKeys.keyUserRotation,0);
            capturing = savedInstanceState.getBoolean(capturingKey, false);
            hasSharedImage = savedInstanceState.getBoolean(savedImageFlagKey, false);
            hasRecordedImage = savedInstanceState.getBoolean(hasRecordedKey, false);
            savedImageName = savedInstanceState.getString(savedNameKey, "");
            // -1 means no known gallery image; hasSavedImage resets the id to this value when the
            // row is gone.
            savedImageId = savedInstanceState.getLong(StorageKeys.keySavedImageId, -1);
            savedFolderPath = savedInstanceState.getString(savedFolderKey, "");
            tempImagePath = savedInstanceState.getString(tempPathKey, "");
            frontFlashOn = savedInstanceState.getBoolean(frontFlashKey, false);
        }//end if savedInstanceState != null
        else frontFlashOn = false;

        // Applies the restored visibility to the overlay fragment declared in the layout.
        setHelpOverlayVisible(helpOverlayVisible);

        //create the shutter sound player
        shutterSound = new MediaActionSound();

        // set up logic for the zoom control
        zoomSeekBar.setOnSeekBarChangeListener(zoomSeekListener = new SeekBar.OnSeekBarChangeListener() {
            //the listener for the seek bar
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Seek progress 0 maps to minZoom, so the bar spans minZoom..maxZoomLevel.
                    setZoom(progress + minZoom, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //set up the seek bar for exposure compensation
        exposureSeekBar.setOnSeekBarChangeListener(exposureSeekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser)
                    setExposureCompensation(progress + minExposure, false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //create textureview and add to preview container
        createTextureView();
    } //end onCreate

    @Override
    protected void onStart()
    {
        super.onStart();

        try {
            // Sends TorchService a start intent carrying its stop extra before this screen takes
            // the camera; a failure is only logged.
            startService(new Intent(this, TorchService.class)
                    .putExtra(TorchService.stopServiceExtra, true));
        }
        catch (Exception e)
        {
            logger.logException(e);
        }

        // Focus mode and refocus interval are re-read on each start so changes made in
        // SettingsActivity apply.
        focusMode = preferences.getInt(KeyCodes.keyFocusMode, FlashModes.focusContinuousPicture);
        captureMode = preferences.getInt(KeyCodes.keyRefocusInterval, RefocusIntervals.AUTO);

        controlsExpanded = preferences.getBoolean(KeyCodes.keyControlsExpanded, true);
        zoomSliderVisible = preferences.getBoolean(KeyCodes.keyZoomSliderVisible, false);
        timerSeconds = preferences.getInt(KeyCodes.keyTimerSeconds, 0);

        shutterSoundEnabled = preferences.getBoolean(KeyCodes.keyShutterSound, true);
        timerSoundEnabled = preferences.getBoolean(KeyCodes.keyTimerSound, true);
        focusSoundEnabled = preferences.getBoolean(KeyCodes.keyFocusSound, true);
        volumeKeyAction = preferences.getInt(KeyCodes.keyVolumeKeyAction, VolumeKeyActions.CAPTURE);
        keepScreenOn = preferences.getBoolean(keepScreenOnKey, true);
        multiWindowMode = preferences.getBoolean(multiWindowKey, true);

        cameraId = preferences.getInt(cameraIdKey, CameraInfo.CAMERA_FACING_BACK);
        // -1 stored values tell onPreviewStarted to choose a starting zoom index.
        rearZoom = preferences.getInt(rearZoomKey, -1);
        frontZoom = preferences.getInt(frontZoomKey, -1);
        zoomScaleX = preferences.getFloat(rearScaleKey, 1.0f);
        zoomScaleY = preferences.getFloat(frontScaleKey, 1.0f);
        rearWhiteBalance = preferences.getString(rearWhiteBalanceKey,
                Camera.Parameters.WHITE_BALANCE_AUTO);
        frontWhiteBalance = preferences.getString(frontWhiteBalanceKey,
                Camera.Parameters.WHITE_BALANCE_AUTO);
        rearExposure = preferences.getInt(rearExposureKey, 0);
        frontExposure = preferences.getInt(frontExposureKey,0);
        rearFlashOn = preferences.getBoolean(rearFlashKey, true);


        // The preference only enables multi-window handling; it stays on only on API 24 or later
        // while actually in multi-window mode.
        if(multiWindowMode) {
            multiWindowMode = false;
            if(Build.VERSION.SDK_INT>=24 && this.isInMultiWindowMode()) multiWindowMode = true;
        }

        // A countdown left from before the activity stopped is cleared.
        cancelShutterTimer();

        //check camera availability
        PackageManager packageManager = getPackageManager();
        frontCameraAvailable = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);

        // Without a front camera the rear one is forced and the flip button hidden.
        if (!frontCameraAvailable)
        {
            cameraId = CameraInfo.CAMERA_FACING_BACK;
            flipButton.setVisibility(View.INVISIBLE);
        }

        // Any stored id other than the rear or front facing value falls back to the rear camera.
        if (cameraId != CameraInfo.CAMERA_FACING_BACK
                && cameraId != CameraInfo.CAMERA_FACING_FRONT)cameraId = CameraInfo.CAMERA_FACING_BACK;

        //show tips only on first use
        boolean showTip = preferences.getBoolean(tipShownKey,true);
        if (showTip)
        {
            findViewById(R.id.tip_bg).setVisibility(View.VISIBLE);
            findViewById(R.id.tip_pinch).setVisibility(View.VISIBLE);
            findViewById(R.id.tip_pinchout).setVisibility(View.VISIBLE);
            findViewById(R.id.tip_focus).setVisibility(View.VISIBLE);
            findViewById(R.id.tip_Close).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_tipClose).setVisibility(View.VISIBLE);
            tipVisible = true;

            AppCompatButton tipButton = findViewById(R.id.btn_tipClose);
            tipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logger.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                            UiLabels.btnTipClose, UiLabels.finishTutorial);
                    dismissTips();
                }
            });
        }

        // Clears the gallery-open guard in case an earlier launch left it set.
        actionInProgress = false;

        //in multi window mode the camera is opened here instead of in onResume()
        if(multiWindowMode)
        {
            // In multi-window mode the camera stays open while the activity is visible but not
            // focused, so it is opened and released in the start and stop pair.
            openCameraWithPermission();
        }
    }
    @Override
    protected void onResume() {
        // Outside multi-window mode the camera follows the resume and pause pair.
        super.onResume();
        actionInProgress = false;

        //open the camera if not in multi window mode
        if(!multiWindowMode)
        {
            openCameraWithPermission();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Releases the camera so other apps can use it while this activity is paused.
        if(!multiWindowMode) stopCaptureSession();
    }

    @Override
    protected void onDestroy() {
        // Ends the timer thread; no new countdowns are scheduled after this.
        shutterTimer.cancel();
        shutterSound.release();
        super.onDestroy();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Matches the multi-window camera opening in onStart.
        if(multiWindowMode) stopCaptureSession();

        //save the preferences
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KeyCodes.keyControlsExpanded, controlsExpanded);
        editor.putBoolean(KeyCodes.keyZoomSliderVisible, zoomSliderVisible);
        editor.putInt(KeyCodes.keyTimerSeconds, timerSeconds);

        editor.putInt(cameraIdKey, cameraId);
        editor.putInt(rearZoomKey, rearZoom);
        editor.putInt(frontZoomKey, frontZoom);
        editor.putFloat(rearScaleKey, zoomScaleX);
        editor.putFloat(frontScaleKey, zoomScaleY);
        editor.putString(rearWhiteBalanceKey, rearWhiteBalance);
        editor.putString(frontWhiteBalanceKey, frontWhiteBalance);
        editor.putInt(rearExposureKey, rearExposure);
        editor.putInt(frontExposureKey,frontExposure);
        editor.putBoolean(rearFlashKey, rearFlashOn);
        editor.putBoolean(frontFlashKey, frontFlashOn);

        editor.apply();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the frozen-frame state, temp path and saved image identity across recreation so
        // applyPreviewIfReady can restore the same screen.
        outState.putBoolean(StorageKeys.keyHelpOverlayVisible, helpOverlayVisible);
        outState.putBoolean(StorageKeys.keyInvertEnabled, invertEnabled);
        outState.putInt(StorageKeys.keyUserRotation, userRotation);
        outState.putBoolean(capturingKey, capturing);
        outState.putBoolean(savedImageFlagKey, hasSharedImage);
        outState.putBoolean(hasRecordedKey, hasRecordedImage);
        outState.putString(savedNameKey, savedImageName);
        outState.putLong(StorageKeys.keySavedImageId, savedImageId);
        outState.putString(savedFolderKey, savedFolderPath);
        outState.putString(tempPathKey, tempImagePath);
        outState.putBoolean(frontFlashKey, frontFlashOn);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {

        // Releases the camera before finishing so it is free even if onPause comes later.
        stopCaptureSession();
        super.finish();
    }

    @Override
    public void onBackPressed() {

        // Back first closes the help overlay, then leaves the frozen frame after an interstitial,
        // and only otherwise leaves the screen.
        if (helpOverlayVisible) {
            setHelpOverlayVisible(false);
        }
        else if (capturing&&MyApplicationClass.camera != null)
        {
            // Counts the action for the app-wide ad counters before the interstitial may show.
            MyApplicationClass.actionCount++;
            MyApplicationClass.actionsSinceAd++;

            adHelper.showInterstitial(new AdManager.OnCloseListener() {
                @Override
                public void onComplete() {
                    // Runs once the interstitial closes, returning to the live preview.
                    capturing = false;
                    resumePreview();
                }
            });
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware zoom keys step the zoom; volume and headset media keys act per volumeKeyAction;
        // camera and focus keys capture or refocus.
        switch(keyCode){
            case KeyEvent.KEYCODE_ZOOM_IN:
            case KeyEvent.KEYCODE_ZOOM_OUT:
                // Each press moves 10 ratio units, i.e. 0.1x.
                setZoom(keyCode == KeyEvent.KEYCODE_ZOOM_IN ? currentZoom + 10
                        : currentZoom - 10, true);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                // Held-key flags are cleared in onKeyUp.
                if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) volumeUpHeld = true;
                else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) volumeDownHeld = true;

                //media keys are only used while a wired headset is connected
                if((keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS
                        || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                        || keyCode == KeyEvent.KEYCODE_MEDIA_STOP)
                        && this.volumeKeyAction != VolumeKeyActions.CAPTURE)
                {
                    // Without a wired headset the media key is left to the default handling.
                    AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                    if(audioManager == null || audioManager.isWiredHeadsetOn() == false) return super.onKeyDown(keyCode, event);
                }

                if(this.volumeKeyAction==VolumeKeyActions.CAPTURE)
                {
                    // The first down event has equal down and event times, so holding the key
                    // captures once rather than on every repeat.
                    if (event.getDownTime() == event.getEventTime()) btn_capture(null);
                    return true;
                }
                else if(this.volumeKeyAction==VolumeKeyActions.FOCUS)
                {
                    // Both volume keys held together capture; otherwise the first press of either
                    // starts a focus unless one is pending.
                    if(volumeUpHeld && volumeDownHeld) btn_capture(null);
                    else if (event.getDownTime() == event.getEventTime() && !autoFocusing)
                        triggerAutoFocus(false);
                    return true;
                }
                else if(this.volumeKeyAction==VolumeKeyActions.ZOOM)
                {
                    setZoom(keyCode == KeyEvent.KEYCODE_VOLUME_UP ? (currentZoom + 10)
                                    : (currentZoom - 10), true);
                    return true;
                }
                else if(this.volumeKeyAction==VolumeKeyActions.EXPOSURE)
                {
                    // Steps exposure by one compensation index from the stored value;
                    // setExposureCompensation clamps the result.
                    setExposureCompensation(keyCode == KeyEvent.KEYCODE_VOLUME_UP
                                    ? (getStoredExposure() + 1) : (getStoredExposure() - 1), true);
                    return true;
                }
                else if(this.volumeKeyAction==VolumeKeyActions.VOLUME)
                {
                    return super.onKeyDown(keyCode, event);
                }
                // Reached only when volumeKeyAction matches none of the modes; control continues
                // after the switch like the camera key.
                break;
            case KeyEvent.KEYCODE_CAMERA:
                break;
            case KeyEvent.KEYCODE_FOCUS:
                if (event.getDownTime() == event.getEventTime() && !autoFocusing)
                    triggerAutoFocus(false);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }

        // The first event of a camera key press captures.
        if(event.getRepeatCount()==0)
        {
            btn_capture(null);
            return true;
        }
        if (event.getDownTime() == event.getEventTime() && !autoFocusing)
            triggerAutoFocus(false);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the up events that onKeyDown handled so the system does not act on them too.
        switch(keyCode) {
            case KeyEvent.KEYCODE_ZOOM_IN:
            case KeyEvent.KEYCODE_ZOOM_OUT:
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                // Clears the held flags that the both-volume-keys capture in focus mode checks.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) volumeUpHeld = false;
                else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) volumeDownHeld = false;

                if ((keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS
                        || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                        || keyCode == KeyEvent.KEYCODE_MEDIA_STOP)
                        && this.volumeKeyAction != VolumeKeyActions.CAPTURE) {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager == null || audioManager.isWiredHeadsetOn() == false)
                        return super.onKeyUp(keyCode, event);
                }

                if (this.volumeKeyAction == VolumeKeyActions.VOLUME)
                    return super.onKeyDown(keyCode, event);

                return true;
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_FOCUS:
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                            int[] grantResults) {
        // Results are routed by request code; camera denial explains or points to settings,
        // storage grant replays pendingAction.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case CAMERA_PERMISSION_REQUEST:
                // An empty grant array is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    logger.logPermissionResult(AnalyticsLogger.PermissionNames.cameraPermissionName,
                            true, false);
                    openCamera();
                } else {
                    // For each denied permission: a rationale case shows the explanation dialog;
                    // the other case is the "never ask again" state, handled with the settings
                    // dialog.
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                                logger.logPermissionResult(AnalyticsLogger.PermissionNames.cameraPermissionName,
                                        false, false);
                                showPermissionDialog(CAMERA_PERMISSION_REQUEST);
                            } else {
                                //never ask again
                                logger.logPermissionResult(AnalyticsLogger.PermissionNames.cameraPermissionName,
                                        false,true);
                                showPermissionSettingsDialog(CAMERA_PERMISSION_REQUEST);
                            }
                        }
                    }
                }
                break;
            case STORAGE_PERMISSION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    logger.logPermissionResult(AnalyticsLogger.PermissionNames.storagePermissionName,
                            true,false);
                    // Replays whatever action asked for storage access.
                    if (pendingAction == PendingActions.SAVE_IMAGE || pendingAction == PendingActions.SAVE_CAPTURED_IMAGE)
                    {
                        new SaveImageTask(false, pendingAction == PendingActions.SAVE_CAPTURED_IMAGE)
                                .execute(new Void[0]);
                    }
                    else if (pendingAction == PendingActions.LOAD_THUMBNAIL) loadLatestThumbnail(false);
                    else if (pendingAction == PendingActions.OPEN_GALLERY) openSavedImage();
                    else if (pendingAction == PendingActions.SHARE_IMAGE) shareLatestImage();
                    else if (pendingAction == PendingActions.ROTATE_IMAGE) new RotateImageTask(false).execute(new Void[0]);
                } else {
                    //storage is only needed when saving
                    if (pendingAction == PendingActions.SAVE_IMAGE || pendingAction == PendingActions.SAVE_CAPTURED_IMAGE) {
                        showToast(R.string.image_not_saved, Toast.LENGTH_LONG);
                        for (int i = 0; i < permissions.length; i++) {
                            String permission = permissions[i];
                            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                                {
                                    logger.logPermissionResult(AnalyticsLogger.PermissionNames.storagePermissionName,
                                            false, false);
                                    showPermissionDialog(STORAGE_PERMISSION_REQUEST);
                                }
                                else{
                                    //never ask again
                                    logger.logPermissionResult(AnalyticsLogger.PermissionNames.storagePermissionName,
                                            false, true);
                                    showPermissionSettingsDialog(STORAGE_PERMISSION_REQUEST);
                                }
                            }
                        }
                    }
                }
                break;
        }

    }

    @Override
    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        // When this activity becomes the top resumed one again, the camera may have been taken by
        // another app in the meantime.
        super.onTopResumedActivityChanged(isTopResumedActivity);

        if(isTopResumedActivity){
            boolean cameraValuesFetched = false;
            // getParameters throws on a released or missing camera (a null camera throws too), and
            // the exception leaves cameraValuesFetched false.
            try{
                Camera.Parameters parameters = MyApplicationClass.camera.getParameters();
                if(parameters!=null) cameraValuesFetched = true;
            }
            catch (Exception e){
            }
            // A camera that cannot be queried is released and reopened.
            if(!cameraValuesFetched){
                stopCaptureSession();
                openCameraWithPermission();
            }
        }
    }

    //callback triggered when the color effect button is clicked
    public void btn_invert(View v)
    {
        // Inverting applies only to the live preview.
        if (!capturing && previewRunning)
        {
            logger.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                    UiLabels.btnInvert, UiLabels.invertButton);

            // Requests the opposite of the current state; setNegativeEffect flips invertEnabled
            // only when the camera accepted it.
            setNegativeEffect(invertEnabled == false);
        }
    }

    public void btn_magnifierHelp(View v) {
        logger.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                UiLabels.btnMagnifierHelp, UiLabels.magnifierHelp);
        setHelpOverlayVisible(!helpOverlayVisible);
    }

    public void btn_timer(View v)
    {

        // The timer menu is unavailable while a frozen frame is shown.
        if (capturing) return;
        logger.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                UiLabels.btnTimer, UiLabels.shutterTimer);

        PopupMenu popup = new PopupMenu(this, timerButton);
        popup.inflate(R.menu.shutter_timer);

        // The menu item matching the current seconds is checked before showing.
        popup.getMenu().findItem(TimerIdMapper.timerIdFromSeconds(timerSeconds)).setChecked(true);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem)
            {
                int optionId = menuItem.getItemId();

                // Only the four timer items change the setting; TimerIdMapper converts the item id
                // into seconds.
                if (optionId == R.id.timer_off
                        || optionId == R.id.timer_2s
                        || optionId == R.id.timer_5s
                        || optionId == R.id.timer_10s)
                {
                    menuItem.setChecked(true);
                    timerSeconds = TimerIdMapper.timerSecondsFromId(menuItem.getItemId());
                    return true;
                }

                return false;
            }
        });

        popup.show();
    }

    /**
     * Toggles the zoom slider; the choice is persisted in onStop.
     */
    public void btn_showZoom(View v) {
        if (capturing) return;

        logger.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                UiLabels.btnShowZoom, UiLabels.showZoomSlider);

        // No slider without a live camera preview.
        if (MyApplicationClass.camera == null || !previewRunning) return;

        zoomSliderVisible = !zoomSliderVisible;
        zoomSeekBar.setVisibility(zoomSliderVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public void btn_settings(View v)
    {
        logger.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                UiLabels.btnSettings, UiLabels.settings);
        startActivitySafe(this, new Intent(this, SettingsActivity.class));
    }

    public void btn_flash(View v) {

        // Live preview: the button toggles the torch of the active camera. Frozen frame: it saves
        // the frame, or shares it once saved.
        if (!capturing)
        {
            logger.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                    UiLabels.btnFlash, UiLabels.flash);
            if (cameraId == CameraInfo.CAMERA_FACING_BACK)
            {
                // The stored torch state flips only if the camera accepted the new flash mode.
                if (setTorchMode(rearFlashOn == false, true))
                    rearFlashOn = rearFlashOn == false;
            }
            else if (cameraId == CameraInfo.CAMERA_FACING_FRONT)
            {
                if (setTorchMode(frontFlashOn == false, true))
                    frontFlashOn = frontFlashOn == false;
            }
        }
        else
        {
            //while paused the flash button saves or shares the image
            int action;
            // Before the frame reaches the gallery the button saves it; afterwards it shares the
            // gallery entry.
            if (!hasRecordedImage) {
                logger.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                        UiLabels.btnSaveImage, UiLabels.saveImage);
                action = PendingActions.SAVE_IMAGE;
            }
            else
            {
                logger.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                        UiLabels.btnShareImage, UiLabels.shareImage);
                action = PendingActions.SHARE_IMAGE;
            }
            handlePendingAction(action);
        }
    }

    //callback triggered when the camera flip button is clicked
    public void btn_flipCamera(View v)
    {
        logger.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                UiLabels.btnFlipCamera, UiLabels.flipCamera);

        // Releases the current camera, switches the id, and opens the other camera; openCamera
        // then restarts the preview.
        if (frontCameraAvailable)
        {
            stopCaptureSession();

            if (cameraId == CameraInfo.CAMERA_FACING_BACK)cameraId = CameraInfo.CAMERA_FACING_FRONT;
            else cameraId = CameraInfo.CAMERA_FACING_BACK;

            openCameraWithPermission();
        }
        // The ad counters advance even when no front camera exists.
        MyApplicationClass.actionCount++;
        MyApplicationClass.actionsSinceAd++;
    }

    /**
     * Freezes or unfreezes the preview; a frozen frame is grabbed before the preview stops, and
     * unfreezing shows an interstitial first.
     */
    public void btn_pauseCamera(View v) {
        logger.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                UiLabels.btnPauseCamera, UiLabels.pauseCamera);

        if (MyApplicationClass.camera != null) {
            MyApplicationClass.actionCount++;
            MyApplicationClass.actionsSinceAd++;
            if (previewRunning) {
                // execute runs onPreExecute at once, grabbing the frame before stopPreview below.
                new SaveImageTask(true, false).execute(new Void[0]);
                stopPreview();
                capturing = true;
                pauseButton.setImageResource(R.drawable.ic_play_white_34dp);
                flashButton.setVisibility(View.INVISIBLE);
                flipButton.setVisibility(View.INVISIBLE);
                captureButton.setVisibility(View.INVISIBLE);
                galleryButton.setVisibility(View.INVISIBLE);
                //hide zoom + exposure + controls
                setControlsVisibility(false);
                setZoomControlsVisible(false);
                hideExposureControls();
            } else {
                adHelper.showInterstitial(new AdManager.OnCloseListener() {
                    @Override
                    public void onComplete() {
                        capturing = false;
                        resumePreview();
                    }
                });
            }
        }
    }

    /**
     * Only records the tap for analytics.
     */
    public void iV_exposure(View v) {
        logger.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                UiLabels.ivExposure, UiLabels.exposureIcon);
    }

    public void btn_rotate(View v)
    {
        logger.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                UiLabels.btnRotate, UiLabels.rotateImage);

        // Disabled until this rotation finishes; re-enabled here for the live case or in
        // handleRotateResult.
        rotateButton.setEnabled(false);
        if (!capturing)
        {
            // Live preview: reopens the camera with 90 more degrees of display orientation; e.g.
            // 270 wraps to 0.
            stopCaptureSession();
            userRotation = (userRotation + 90) % 360;
            openCameraWithPermission();
            rotateButton.setEnabled(true);
        }
        else if (!hasRecordedImage) new RotateImageTask(true).execute(new Void[0]);
        else handlePendingAction(PendingActions.ROTATE_IMAGE);
    }

    public void btn_exposure(View v) {
        if (capturing) return;

        logger.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                UiLabels.btnExposure, UiLabels.exposure);

        // Both range ends at 0 means the camera does not support exposure compensation.
        if (MyApplicationClass.camera == null || !previewRunning || minExposure == 0 && maxExposure == 0)
            return;

        if (!exposureVisible) {
            exposureIcon.setVisibility(View.VISIBLE);
            exposureValueText.setVisibility(View.VISIBLE);
            exposureCloseButton.setVisibility(View.VISIBLE);
            exposureSeekBar.setVisibility(View.VISIBLE);
            exposureVisible = true;
        } else
            hideExposureControls();
    }

    public void btn_exposureClose(View v) {
        logger.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                UiLabels.btnExposureClose, UiLabels.exposureClose);
        hideExposureControls();
    }

    public void btn_exposureDef(View v)
    {
        logger.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                UiLabels.btnExposureDef, UiLabels.exposureDefault);
        // Resets compensation to 0 and moves the slider there.
        if (MyApplicationClass.camera == null || !previewRunning || minExposure == 0 && maxExposure == 0)
            return;

        setExposureCompensation(0, true);
    }

    public void btn_whiteBalance(View v)
    {
        if (capturing) return;

        logger.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                UiLabels.btnWhiteBalance, UiLabels.whiteBalance);

        if (MyApplicationClass.camera == null || !previewRunning) return;

        // whiteBalanceModes is null when the camera reports no white balance modes.
        if (whiteBalanceModes != null)
        {
            try
            {
                String whiteBalance = Camera.Parameters.WHITE_BALANCE_AUTO;
                if (cameraId == CameraInfo.CAMERA_FACING_BACK)
                {
                    whiteBalance = rearWhiteBalance;
                }
                else if (cameraId == CameraInfo.CAMERA_FACING_FRONT)
                {
                    whiteBalance = frontWhiteBalance;
                }
                // Cycles through the modes in the order set up by setupExposureControls, wrapping
                // at the end; e.g. with three modes, index 2 goes to 0. A stored mode not in the
                // list leaves things unchanged.
                int currentIndex = whiteBalanceModes.indexOf(whiteBalance);
                int newIndex;

                if (currentIndex >= 0)
                {
                    //get index of the next white balance mode
                    if (currentIndex >= whiteBalanceModes.size() - 1)
                    {
                        newIndex = 0;
                    }
                    else
                    {
                        newIndex = currentIndex + 1;
                    }
                    String newWhiteBalance = (String) whiteBalanceModes.get(newIndex);
                    // The stored mode is updated after setWhiteBalance so it persists via onStop.
                    setWhiteBalance(newWhiteBalance);

                    if (cameraId == CameraInfo.CAMERA_FACING_BACK)
                    {
                        rearWhiteBalance = newWhiteBalance;
                    }
                    else if (cameraId == CameraInfo.CAMERA_FACING_FRONT)
                    {
                        frontWhiteBalance = newWhiteBalance;
                    }
                }
            }
            catch (Exception e)
            {
                logger.logException(e);
            }
        }
    }

    public void btn_capture(View v)
    {
        // Capture needs a live preview; a second press during a countdown cancels it.
        if (!previewRunning) return;

        logger.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                UiLabels.btnCapture, UiLabels.captureImage);

        // The running flag is read before cancelShutterTimer clears it, so a press during the
        // countdown only cancels.
        boolean wasRunning = timerRunning;
        cancelShutterTimer();

        if (wasRunning)
        {
            showTrackedToast(R.string.cancelled_timer, Toast.LENGTH_LONG,
                    UiLabels.cancelledTimer);
        }
        else if (timerSeconds == 0)
        {
            // Immediate capture: grabs the frame, freezes the preview, and handleSaveResult then
            // chains the gallery copy.
            new SaveImageTask(true, true).execute(new Void[0]);
            stopPreview();
            capturing = true;
        }
        else
        {
            // Countdown: the timer task runs every second from now and posts ticker to the main
            // thread because it updates views.
            timerRunning = true;
            //set the timer seconds text
            timerText.setText(String.valueOf(timerSeconds));
            timerText.setVisibility(View.VISIBLE);
            shutterTask = new TimerTask()
            {
                Runnable ticker = new Runnable()
                {
                    // Counts down from timerSeconds; e.g. 5 shows 5, 4, 3, 2, 1 with the last-tick
                    // sound at 1, and captures on the sixth tick when remaining is 0.
                    int remaining = timerSeconds;

                    public void run()
                    {
                        if(remaining > 0)
                        {
                            timerText.setText(String.valueOf(remaining));

                            if (timerSoundEnabled)
                            {
                                SoundPlayer.play(MagnifyActivity.this,
                                            remaining == 1 ? R.raw.timer_last_sound : R.raw.timer_sound);
                            }
                        }
                        else if(remaining == 0)
                        {
                            // Captures once the count reaches 0; SaveImageTask.onPreExecute then
                            // cancels this repeating task.
                            timerText.setVisibility(View.GONE);
                            timerRunning = false;

                            new SaveImageTask(true, true).execute(new Void[0]);
                            stopPreview();
                            capturing = true;
                        }
                        remaining--;
                    }
                };
                public void run()
                {
                    runOnUiThread(ticker);
                }
            };
            shutterTimer.schedule(shutterTask, 0, 1000);
        }
    }//end capture()

    public void btn_gallery(View v)
    {
        logger.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                UiLabels.btnOpenImage, UiLabels.openImage);

        // Opening the gallery may need storage permission, so it goes through the pending-action
        // path.
        handlePendingAction(PendingActions.OPEN_GALLERY);
    }

    public void btn_expand(View v)
    {
        if (capturing) return;

        logger.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                UiLabels.btnExpand, UiLabels.expandMore);

        // Expanding needs a live camera preview.
        if (MyApplicationClass.camera == null || !previewRunning) return;

        controlsExpanded = !controlsExpanded;

        // Animates the column's children as they appear and disappear.
        LayoutTransition transition = new LayoutTransition();
        transition.setDuration(300);
        expandableLayout.setLayoutTransition(transition);

        // Buttons for unsupported features stay hidden even when expanded.
        if(negativeSupported) invertButton.setVisibility(controlsExpanded ? View.VISIBLE : View.GONE);
        helpButton.setVisibility(controlsExpanded ? View.VISIBLE : View.GONE);
        timerButton.setVisibility(controlsExpanded ? View.VISIBLE : View.GONE);
        settingsButton.setVisibility(controlsExpanded ? View.VISIBLE: View.GONE);
        if(minExposure != 0 || maxExposure != 0)
            exposureButton.setVisibility(controlsExpanded ? View.VISIBLE : View.GONE);

        if(whiteBalanceModes!=null)
            whiteBalanceButton.setVisibility(controlsExpanded ? View.VISIBLE : View.GONE);

        // Turns the expand arrow to point the other way.
        expandButton.animate().setDuration(300).rotation(controlsExpanded ? -180f : 0f);
    }

    //creates a new textureview and adds it to the preview container
    private boolean createTextureView()
    {
        try
        {
            //add the textureview to the preview container
            textureView = new TextureView(this);
            // The listener is set before the view is attached, so the availability callback
            // reaches this activity.
            textureView.setSurfaceTextureListener(this);
            previewContainer.addView(textureView);

            return true;
        }
        catch (Exception e)
        {
            logger.logException(e);
            return false;
        }
    }

    /**
     * Restarts the preview on the open camera and the existing surface; if either is gone it falls
     * back to a full release and reopen.
     */
    private void resumePreview()
    {

        //reopen the camera if the camera or the surface is gone
        if(MyApplicationClass.camera == null
                || surfaceTexture==null
                || !surfaceReady)
        {
            stopCaptureSession();
            openCameraWithPermission();
            return;
        }

        try
        {
            // The texture must be attached before startPreview; onPreviewStarted then configures
            // the camera for the new preview.
            MyApplicationClass.camera.setPreviewTexture(surfaceTexture);
            MyApplicationClass.camera.startPreview();
            onPreviewStarted();

        }
        catch (Exception e)
        {
            logger.logException(e);
        }
    }

    //stops the timers and releases the camera
    private void stopCaptureSession()
    {
        // Each cleanup step is guarded on its own so a failure does not skip the rest; cameraReady
        // false makes applyPreviewIfReady wait for the next openCamera.
        cancelShutterTimer();
        if(focusTimer!=null) { try { focusTimer.cancel(); } catch (Exception e) {} focusTimer = null; }
        if(captureTimer!=null) { try { captureTimer.cancel(); } catch (Exception e) {} captureTimer = null; }
        try { releaseCamera();} catch (Exception e) {}
        cameraReady = false;
    }

    private void stopPreview()
    {
        // The flag is cleared first so gestures and controls stop acting on the camera.
        previewRunning = false;
        if(keepScreenOn) getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The camera is not touched while another open is in progress; the torch goes off without
        // changing the icon or the stored torch state.
        if(MyApplicationClass.camera != null && !MyApplicationClass.cameraOpening)
        {
            setTorchMode(false, false);
            try { MyApplicationClass.camera.stopPreview(); } catch (Exception e) {}
        }
    }

    /**
     * Finds the newest image in the album through MediaStore, shows its thumbnail on the gallery
     * button, and with openImage true opens it afterwards.
     */
    private void loadLatestThumbnail(boolean openImage)
    {
        // Set even when a task is already running, so that task opens the image when it finishes.
        thumbnailPending = openImage;

        try
        {
            // Only one lookup runs at a time; a call while one is running starts nothing new.
            if(thumbnailTask==null || !thumbnailTask.getStatus().equals(AsyncTask.Status.RUNNING))
            {
                thumbnailTask = new AsyncTask()
                {
                    Bitmap thumbBitmap = null;

                    protected Boolean loadThumbnail(Void... Params)
                    {
                        boolean loadSuccess = false;
                        Uri thumbUri = null;
                        Cursor imageCursor = null;

                        try
                        {
                            String[] projection;
                            // API 29 and later filter by RELATIVE_PATH, older versions by the file
                            // path in DATA; both sort newest first so the first row is the latest
                            // image.
                            if(Build.VERSION.SDK_INT >= 29) {
                                projection = new String[]{MediaStore.Images.Media._ID,
                                        MediaStore.Images.Media.DISPLAY_NAME,
                                        MediaStore.Images.Media.RELATIVE_PATH,
                                        MediaStore.Images.Media.DATE_ADDED};

                                imageCursor = getContentResolver().query(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        projection,
                                        MediaStore.Images.Media.RELATIVE_PATH + " LIKE ?",
                                        new String[]{
                                                "%" + Environment.DIRECTORY_DCIM + "/" + ALBUM_NAME + "%"},
                                        MediaStore.Images.Media.DATE_ADDED + " DESC");
                            }
                            else
                            {
                                projection = new String[]{MediaStore.Images.Media._ID,
                                        MediaStore.Images.Media.DISPLAY_NAME,
                                        MediaStore.Images.Media.DATA,
                                        MediaStore.Images.Media.DATE_ADDED};

                                imageCursor = getContentResolver().query(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        projection,
                                        MediaStore.Images.Media.DATA + " LIKE ?",
                                        new String[]{
                                                "%" + Environment.DIRECTORY_DCIM + "/" + ALBUM_NAME + "%"},
                                        MediaStore.Images.Media.DATE_ADDED + " DESC");
                            }

                            if (imageCursor != null) {
                                if (imageCursor.moveToFirst()) {
                                    int imageIdColumn = imageCursor.getColumnIndexOrThrow(
                                            MediaStore.Images.Media._ID);
                                    // The newest row becomes the saved image id used for opening
                                    // and sharing.
                                    savedImageId = imageCursor.getLong(imageIdColumn);

                                    thumbUri = ContentUris.withAppendedId(
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            savedImageId);

                                    if(Build.VERSION.SDK_INT >= 29) {
                                        // API 29 and later ask the resolver for a scaled
                                        // thumbnail; older versions decode the full image and
                                        // shrink it.
                                        thumbBitmap = getContentResolver().loadThumbnail(thumbUri,
                                                new Size(THUMB_SIZE, THUMB_SIZE), null);
                                    } else {
                                        thumbBitmap = ThumbnailUtils.extractThumbnail(
                                                MediaStore.Images.Media.getBitmap(
                                                        getContentResolver(), thumbUri),
                                                THUMB_SIZE, THUMB_SIZE);
                                    }
                                    loadSuccess = true;
                                }
                                imageCursor.close();
                            }


                        }
                        catch (Exception e)
                        {
                            // A failed lookup frees the open guard so the user can try again.
                            if(thumbnailPending) actionInProgress = false;
                            if (imageCursor != null) imageCursor.close();
                            logger.logException(e);
                        }

                        return loadSuccess;
                    }

                    @Override
                    protected Object doInBackground(Object[] objects)
                    {
                        return loadThumbnail((Void[])objects);
                    }

                    @Override
                    protected void onPostExecute(Object resultObj)
                    {
                        showThumbnail((Boolean)resultObj);
                    }

                    protected void showThumbnail(Boolean result)
                    {
                        try
                        {
                            // Success needs both a row and a known id; otherwise the default icon
                            // returns and a pending open shows the no-image toast.
                            if (result && savedImageId != -1)
                            {
                                if (thumbBitmap != null) galleryButton.setImageBitmap(thumbBitmap);
                                else galleryButton.setImageResource(R.drawable.ic_gallery_white_32dp);

                                if (thumbnailPending)
                                {
                                    // The guard is cleared before openSavedImage because that
                                    // method returns early while it is set.
                                    actionInProgress = false;
                                    openSavedImage();
                                }
                            }
                            else
                            {
                                galleryButton.setImageResource(R.drawable.ic_gallery_white_32dp);
                                if(thumbnailPending)
                                {
                                    showTrackedToast(R.string.no_image_saved_yet, Toast.LENGTH_LONG,
                                            UiLabels.noImageSavedYet);
                                    actionInProgress = false;
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            if(thumbnailPending) actionInProgress = false;
                            logger.logException(e);
                        }
                    }

                }.execute(new Void[0]);
            }
        }
        catch (Exception e)
        {
            if(thumbnailPending) actionInProgress = false;
            logger.logException(e);
        }
    }

    /**
     * Opens the selected camera, sets its display orientation and stabilization, then marks it
     * ready and lets applyPreviewIfReady start the preview.
     */
    private void openCamera()
    {
        //change camera icon
        flipButton.setImageResource(cameraId == CameraInfo.CAMERA_FACING_FRONT ? R.drawable.ic_camera_front_white_30dp
                : R.drawable.ic_camera_rear_white_30dp);

        // On failure openCameraById has already shown an error toast.
        if(!openCameraById(cameraId)) return;
        if(MyApplicationClass.camera == null) return;

        //get camera parameters
        Parameters param;
        try
        {
            param = MyApplicationClass.camera.getParameters();

            //set the camera display orientation
            CameraInfo info = new CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            sensorOrientation = info.orientation;

            int degrees = 0;
            // Converts the screen rotation constant into degrees.
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            switch (rotation)
            {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }

            // Front camera: the mirrored image needs the combined angle reversed; e.g. sensor 270
            // at rotation 0 gives 270, then 90. Rear camera: sensor 90 at rotation 90 gives 0.
            if (info.facing == CameraInfo.CAMERA_FACING_FRONT)
            {
                cameraOrientation = (sensorOrientation + degrees) % 360;
                cameraOrientation = (360 - cameraOrientation) % 360;
            }
            else
            {
                cameraOrientation = (sensorOrientation - degrees + 360) % 360;
            }
            // The user rotation is added on top; e.g. 90 plus a user rotation of 90 gives 180.
            cameraOrientation = (cameraOrientation + userRotation) % 360;
            MyApplicationClass.camera.setDisplayOrientation(cameraOrientation);
            // The same angle is also set as the picture rotation parameter.
            param.setRotation(cameraOrientation);
            MyApplicationClass.camera.setParameters(param);
            displayRotation = (sensorOrientation - degrees + 360) % 360;
        }
        catch (Exception e)
        {
            logger.logException(e);
        }

        //keep the camera image stable
        try
        {
            // Stabilization is enabled only when the camera supports it and the Remote Config flag
            // allows it.
            param = MyApplicationClass.camera.getParameters();
            if (param.isVideoStabilizationSupported()
                    && FirebaseRemoteConfig.getInstance().getBoolean(AdConfigKeys.videoStabilization))
            {
                param.setVideoStabilization(true);
                MyApplicationClass.camera.setParameters(param);
            }
        }
        catch (Exception e)
        {
            logger.logException(e);
        }
        // Starts the preview now if the surface is already available; otherwise
        // onSurfaceTextureAvailable will.
        cameraReady = true;
        applyPreviewIfReady();
    }

    /**
     * Returns true only when the camera accepted the new flash mode; setFlashIcon false changes
     * the torch without touching the button icon.
     */
    private boolean setTorchMode(boolean flashOn, boolean setFlashIcon)
    {
        if (!torchSupported || MyApplicationClass.camera == null) return false;

        boolean torchStatusChanged = true;

        try
        {
            Parameters params = MyApplicationClass.camera.getParameters();
            params.setFlashMode(flashOn ? Parameters.FLASH_MODE_TORCH : Parameters.FLASH_MODE_OFF);
            MyApplicationClass.camera.setParameters(params);
        }
        catch (Exception e)
        {
            logger.logException(e);
            torchStatusChanged = false;
        }

        if (torchStatusChanged && setFlashIcon)
        {
            flashButton.setImageResource(flashOn ? R.drawable.ic_flash_on_white_30dp
                    : R.drawable.ic_flash_off_white_30dp);
        }

        return torchStatusChanged;
    }

    /**
     * Zoom values are ratios in hundredths (100 is 1x), clamped to minZoom..maxZoomLevel;
     * applyZoom scales the container and applyZoomLevel picks the hardware step.
     */
    private void setZoom(int progress,boolean updateSeekBar)
    {
        if (MyApplicationClass.camera == null || !previewRunning) return;

        // e.g. zoomRatioMax 400 with max scale 2.75 gives maxZoomLevel 1100, so a request for 1200
        // becomes 1100: hardware at its top step and the container scaled 2.75.
        if (progress < minZoom) progress = minZoom;
        if (progress > maxZoomLevel) progress = maxZoomLevel;

        currentZoom = progress;
        applyZoom(progress);
        applyZoomLevel(progress);

        if (updateSeekBar)
        {
            // Seek progress is stored relative to minZoom.
            zoomSeekBar.setProgress(progress - minZoom);
        }
    }

    /**
     * Returns true whenever the camera lists focus modes, even when it only reapplies the focus
     * mode; fromTimer true keeps the focus silent and changes how failures are handled.
     */
    private boolean triggerAutoFocus(final boolean fromTimer){
        boolean focusStarted = false;
        try
        {
            final Camera camera = MyApplicationClass.camera;
            if (previewRunning && camera != null)
            {
                List focusModes = camera.getParameters().getSupportedFocusModes();

                if (focusModes != null)
                {
                    focusStarted = true;
                    if (focusModes.contains(Parameters.FOCUS_MODE_AUTO))
                    {
                        // Any pending autofocus is cancelled before starting a new one.
                        MyApplicationClass.camera.cancelAutoFocus();

                        autoFocusing = true;

                        MyApplicationClass.camera.autoFocus(new AutoFocusCallback()
                        {
                            boolean played = false;
                            public void onAutoFocus(boolean success, Camera focusedCamera)
                            {
                                try
                                {
                                    // cancelAutoFocus after the one-shot focus returns the camera
                                    // to the continuous mode set by applyFocusMode.
                                    autoFocusing = false;
                                    //return to the continuous focus mode
                                    if(focusMode == FlashModes.focusContinuousPicture || focusMode == FlashModes.focusContinuousVideo)
                                        MyApplicationClass.camera.cancelAutoFocus();

                                    // The played flag limits the sound to one play per callback
                                    // object.
                                    if (!played)
                                    {
                                        played = true;
                                        if (!fromTimer && focusSoundEnabled)
                                        {
                                            SoundPlayer.play(MagnifyActivity.this, R.raw.focus_sound);
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    logger.logException(e);
                                }
                            }
                        });
                    }
                    else applyFocusMode();
                }
            }
        }
        catch (Exception e)
        {
            // A failure during timer-driven focus cancels both periodic timers so their ticks stop
            // calling into the failing camera.
            autoFocusing = false;
            if (!fromTimer) logger.logException(e);
            else
            {
                if (captureTimer != null)
                {
                    try { captureTimer.cancel(); } catch (Exception x) {}
                    captureTimer = null;
                }
                if (focusTimer != null)
                {
                    try { focusTimer.cancel(); } catch (Exception x) {}
                    focusTimer = null;
                }
            }
        }
        return focusStarted;
    }

    /**
     * Clamps compensation to the camera's range, stores it for the active camera, updates the
     * slider and text, then applies it.
     */
    private void setExposureCompensation(int compensation, boolean updateSeekBar)
    {
        try
        {
            if (MyApplicationClass.camera == null || !previewRunning
                    || minExposure == 0 && maxExposure == 0)
                return;

            //check the limits
            if (compensation < minExposure) compensation = minExposure;
            if (compensation > maxExposure) compensation = maxExposure;

            //set the value of exposure
            if(cameraId == CameraInfo.CAMERA_FACING_BACK) rearExposure = compensation;
            else if(cameraId == CameraInfo.CAMERA_FACING_FRONT) frontExposure = compensation;
            // The value text is dimmed at 0 and bright for any other value.
            exposureValueText.setTextColor(compensation == 0 ? getResources().getColor(R.color.disabled_white)
                    : getResources().getColor(R.color.my_white));
            // Seek progress is the offset from minExposure.
            if (updateSeekBar) exposureSeekBar.setProgress(compensation - minExposure);

            Parameters parameters = MyApplicationClass.camera.getParameters();
            parameters.setExposureCompensation(compensation);
            MyApplicationClass.camera.setParameters(parameters);
        }

        catch (Exception e)
        {
            logger.logException(e);
        }
    }

    private void setZoomControlsVisible(boolean visible)
    {
        // The slider appears only when the zoom controls are shown and the user has toggled it on.
        zoomLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        zoomToggleButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        zoomSeekBar.setVisibility(visible && zoomSliderVisible
                ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Records the action, then on API below 29 makes sure write access is granted first; from API
     * 29 on the action runs directly.
     */
    private void handlePendingAction(int action) {
        pendingAction = action;

        if (Build.VERSION.SDK_INT < 29 &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

            // In the capture flow the live controls are hidden while permission is sought, leaving
            // the frozen frame.
            if (action == PendingActions.SAVE_CAPTURED_IMAGE) hideControls();
            // After an earlier denial the explanation dialog is shown first; LOAD_THUMBNAIL
            // matches neither branch, so nothing is shown for it.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (action == PendingActions.SAVE_IMAGE || action == PendingActions.SAVE_CAPTURED_IMAGE) {
                    showToast(R.string.image_not_saved, Toast.LENGTH_LONG);
                    showPermissionDialog(STORAGE_PERMISSION_REQUEST);
                } else if (action == PendingActions.OPEN_GALLERY || action == PendingActions.SHARE_IMAGE
                        || action == PendingActions.ROTATE_IMAGE) {
                    showPermissionDialog(STORAGE_PERMISSION_REQUEST);
                }

            } else {
                // First request, or after "never ask again"; the result comes back in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        STORAGE_PERMISSION_REQUEST);
            }
        } else if (action == PendingActions.SAVE_IMAGE || action == PendingActions.SAVE_CAPTURED_IMAGE) {
            new SaveImageTask(false, action == PendingActions.SAVE_CAPTURED_IMAGE).execute(new Void[0]);
        } else if (action == PendingActions.LOAD_THUMBNAIL) {
            loadLatestThumbnail(false);
        } else if (action == PendingActions.OPEN_GALLERY) {
            openSavedImage();
        } else if (action == PendingActions.SHARE_IMAGE) {
            shareLatestImage();
        } else if (action == PendingActions.ROTATE_IMAGE) {
            new RotateImageTask(false).execute(new Void[0]);
        }
    }

    private boolean updateFlashButton()
    {
        // Torch support needs the flash system feature, a non-null current flash mode, and torch
        // among the supported flash modes.
        torchSupported = false;
        if (MyApplicationClass.camera != null)
        {
            try
            {
                Parameters params = MyApplicationClass.camera.getParameters();
                List flashModes = params.getSupportedFlashModes();

                boolean hasCameraFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

                if (hasCameraFlash && params.getFlashMode() != null && flashModes != null)
                {
                    for (int i = 0; i < flashModes.size(); i++)
                    {
                        if (flashModes.get(i).equals(Parameters.FLASH_MODE_TORCH))
                        {
                            torchSupported = true;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                logger.logException(e);
            }
            // The flash button is shown only for a camera with a torch.
            flashButton.setVisibility(torchSupported ? View.VISIBLE : View.INVISIBLE);
        }

        return torchSupported;
    }

    //sets up the white balance modes and the exposure compensation range
    private void setupExposureControls()
    {
        if(MyApplicationClass.camera != null)
        {
            try
            {
                //possible values for white balance: auto,cloudy-daylight,daylight,fluorescent,incandescent
                Parameters parameters = MyApplicationClass.camera.getParameters();
                List whiteBalances = parameters.getSupportedWhiteBalance();

                // A null list hides the white balance button through setControlsVisibility.
                if (whiteBalances == null) whiteBalanceModes = null;
                else
                {
                    //set up list of white balance modes based on requested order
                    whiteBalanceModes = null;
                    // The adds below set the cycle order used by btn_whiteBalance: auto,
                    // fluorescent, daylight, cloudy, incandescent, keeping only the supported
                    // ones.
                    whiteBalanceModes = Collections.synchronizedList(new ArrayList<>(0));
                    if (whiteBalances.contains(Camera.Parameters.WHITE_BALANCE_AUTO))
                    {
                        whiteBalanceModes.add(Camera.Parameters.WHITE_BALANCE_AUTO);
                    }
                    if (whiteBalances.contains(Camera.Parameters.WHITE_BALANCE_FLUORESCENT))
                    {
                        whiteBalanceModes.add(Camera.Parameters.WHITE_BALANCE_FLUORESCENT);
                    }
                    if (whiteBalances.contains(Camera.Parameters.WHITE_BALANCE_DAYLIGHT))
                    {
                        whiteBalanceModes.add(Camera.Parameters.WHITE_BALANCE_DAYLIGHT);
                    }
                    if (whiteBalances.contains(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT))
                    {
                        whiteBalanceModes.add(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT);
                    }
                    if (whiteBalances.contains(Camera.Parameters.WHITE_BALANCE_INCANDESCENT))
                    {
                        whiteBalanceModes.add(Camera.Parameters.WHITE_BALANCE_INCANDESCENT);
                    }
                    //apply the stored white balance mode of the current camera
                    setWhiteBalance(cameraId==
                            CameraInfo.CAMERA_FACING_BACK
                            ? rearWhiteBalance
                            : cameraId==
                            CameraInfo.CAMERA_FACING_FRONT
                            ? frontWhiteBalance
                            : Camera.Parameters.WHITE_BALANCE_AUTO);
                }
            }
            catch (Exception e)
            {
                logger.logException(e);
            }
            //initiate exposure compensation seekbar
            try
            {
                // The exposure panel starts closed on each preview start.
                hideExposureControls();
                //get the supported ranges
                Parameters parameters = MyApplicationClass.camera.getParameters();
                minExposure = parameters.getMinExposureCompensation();
                maxExposure = parameters.getMaxExposureCompensation();

                // Both ends 0 means no exposure compensation support, and the slider stays unset.
                if ((minExposure != 0) || (maxExposure != 0))
                {
                    // e.g. a range of -12..12 gives slider max 24, and a stored value of 3 becomes
                    // progress 15.
                    int defProgress = cameraId == CameraInfo.CAMERA_FACING_BACK ? rearExposure : cameraId
                            == CameraInfo.CAMERA_FACING_FRONT ? frontExposure : 0;
                    exposureSeekBar.setMax(Math.abs(maxExposure - minExposure));
                    setExposureCompensation(defProgress, true);
                }

            }
            catch (Exception e)
            {
                logger.logException(e);
            }
        }
    }

    /**
     * Shares the latest gallery image by its MediaStore id, after checking the row still exists.
     */
    private void shareLatestImage()
    {
        try
        {
            // hasSavedImage also clears the id and name when the row is gone.
            if (savedImageId == -1 || !hasSavedImage())
            {
                showTrackedToast(R.string.file_not_found, Toast.LENGTH_LONG,
                        UiLabels.fileNotFoundFor + UiLabels.btnShareImage);
                return;
            }

            // Sends a content Uri with temporary read permission, so the receiving app can open it
            // without storage access.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM,
                    ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, savedImageId));
            shareIntent.setType("image/jpeg");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try
            {
                startActivitySafe(this, Intent.createChooser(shareIntent, getResources()
                        .getText(R.string.share_image)));
            }
            catch (ActivityNotFoundException notFound)
            {
                showTrackedToast(R.string.no_app, Toast.LENGTH_LONG,
                        UiLabels.appNotFoundFor + UiLabels.btnShareImage);
            }
        }
        catch (Exception e)
        {
            logger.logException(e);
        }
    }

    //opens the latest saved image in a viewer, loading it first if not known yet
    private void openSavedImage()
    {
        try
        {
            // Guards against repeated launches; the guard is cleared on failure or in onStart and
            // onResume after a launch.
            if (actionInProgress) return;
            actionInProgress = true;

            // A known and still present row opens at once; otherwise a thumbnail lookup finds the
            // newest image and opens it.
            if (savedImageId != -1 && hasSavedImage())
            {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, savedImageId), "image/*");
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try
                {
                    startActivitySafe(this, viewIntent);
                }
                catch (ActivityNotFoundException notFound)
                {
                    showTrackedToast(R.string.no_app, Toast.LENGTH_LONG,
                            UiLabels.appNotFoundFor + UiLabels.btnOpenImage);
                    actionInProgress = false;
                }
            }
            else loadLatestThumbnail(true);
        }
        catch (Exception e)
        {
            actionInProgress = false;
            logger.logException(e);
        }
    }

    private void openCameraWithPermission()
    {
        // While a permission dialog is showing nothing happens; answering it requests access or
        // finishes.
        if(permissionDialogShowing) return;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED)
        {
            // After an earlier denial the explanation dialog goes first; otherwise the system
            // prompt is shown directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA))
            {
                showPermissionDialog(CAMERA_PERMISSION_REQUEST);
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        CAMERA_PERMISSION_REQUEST);
            }
        }
        else
        {
            openCamera();
        }
    }

    /**
     * Checks that the MediaStore row for savedImageId still exists; on any miss it clears
     * savedImageName and the id, so callers see no saved image afterwards.
     */
    private boolean hasSavedImage()
    {

        try
        {
            if (savedImageId != -1)
            {
                String[] projection = new String[]{MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DISPLAY_NAME};

                Cursor imageCursor = getContentResolver().query(
                        ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                savedImageId), projection, null, null, null);

                // The cursor is closed on both outcomes before returning.
                if (imageCursor != null)
                {
                    if (imageCursor.moveToFirst())
                    {
                        imageCursor.close();
                        return true;
                    }
                    else imageCursor.close();
                }
            }
        }
        catch (Exception e)
        {
            logger.logException(e);
        }

        savedImageName = "";
        savedImageId = -1;
        return false;
    }

    /**
     * Leaves the frozen frame with the save button after a capture whose copy did not happen.
     */
    private void hideControls()
    {
        captureButton.setVisibility(View.INVISIBLE);
        setControlsVisibility(false);
        setZoomControlsVisible(false);
        hideExposureControls();
        updateSharedImageButton(true);
    }

    private void showPermissionDialog(final int requestCode)
    {
        // Only one permission dialog at a time; the flag also blocks camera opening until it is
        // answered.
        if(permissionDialogShowing) return;
        permissionDialogShowing = true;

        AlertDialog permissionDialog = new AlertDialog.Builder(this).create();
        // Not cancellable, so the user must pick one of the two buttons.
        permissionDialog.setCancelable(false);
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.setTitle(getString(R.string.alert));

        if(requestCode == CAMERA_PERMISSION_REQUEST)
            permissionDialog.setMessage(getString(R.string.camera_access_alert));
        else if(requestCode == STORAGE_PERMISSION_REQUEST)
        {
            // Opening or sharing needs read access; the other actions need write access.
            if (pendingAction == PendingActions.OPEN_GALLERY || pendingAction == PendingActions.SHARE_IMAGE)
                permissionDialog.setMessage(getString(R.string.read_access_alert));
            else
                permissionDialog.setMessage(getString(R.string.save_access_alert));
        }

        permissionDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.caps_dont_allow),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        permissionDialogShowing = false;
                        //the magnifier cannot work without the camera
                        if(requestCode==CAMERA_PERMISSION_REQUEST) finish();

                    }
                });

        final Activity activity = this;
        permissionDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.caps_allow),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        permissionDialogShowing = false;

                        // The allow button shows the system prompt; the result arrives in
                        // onRequestPermissionsResult.
                        if(requestCode==CAMERA_PERMISSION_REQUEST)
                        {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                                    CAMERA_PERMISSION_REQUEST);
                        }
                        else if(requestCode==STORAGE_PERMISSION_REQUEST)
                        {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    STORAGE_PERMISSION_REQUEST);
                        }
                    }
                });

        permissionDialog.show();
    }

    /**
     * Shown after "never ask again": the positive button opens this app's system settings page,
     * and the camera is tried again when the activity resumes.
     */
    private void showPermissionSettingsDialog(final int requestCode)
    {
        if(permissionDialogShowing) return;
        permissionDialogShowing = true;

        AlertDialog settingsDialog = new AlertDialog.Builder(this).create();
        settingsDialog.setCancelable(false);
        settingsDialog.setCanceledOnTouchOutside(false);
        settingsDialog.setTitle(getString(R.string.alert));

        if(requestCode == CAMERA_PERMISSION_REQUEST)
            settingsDialog.setMessage(getString(R.string.camera_access_alert));
        else if(requestCode == STORAGE_PERMISSION_REQUEST)
        {
            if (pendingAction == PendingActions.OPEN_GALLERY || pendingAction == PendingActions.SHARE_IMAGE)
                settingsDialog.setMessage(getString(R.string.read_access_alert));
            else
                settingsDialog.setMessage(getString(R.string.save_access_alert));
        }

        settingsDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                getString(R.string.caps_dont_allow),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        permissionDialogShowing = false;
                        //the magnifier cannot work without the camera
                        if(requestCode==CAMERA_PERMISSION_REQUEST) finish();
                    }
                });

        final Activity activity = this;
        settingsDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getString(R.string.caps_go_to_settings),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        permissionDialogShowing = false;
                        Intent intent  = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        // The settings page starts in its own task, leaves no history entry, and
                        // stays out of recents.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivitySafe(activity, intent);
                    }
                });

        settingsDialog.show();
    }

    private void showToast(int resId, int duration)
    {
        Toast toast = Toast.makeText(this, resId, duration);
        // Doubling the y offset raises the toast higher above the bottom controls.
        toast.setGravity(toast.getGravity(), toast.getXOffset(), toast.getYOffset()*2);
        toast.show();
    }

    private void showTrackedToast(int msgId, int duration, String msgPurpose)
    {
        // Logs a VIEW_ITEM event with the toast category and the purpose as both item id and name
        // before showing the toast.
        logger.sendEvent(new AnalyticsLogger.EventBuilder(FirebaseAnalytics.Event.VIEW_ITEM)
        .putString(FirebaseAnalytics.Param.ITEM_CATEGORY, AnalyticsLogger.UiElementTypes.toastType)
        .putString(FirebaseAnalytics.Param.ITEM_ID, msgPurpose)
        .putString(FirebaseAnalytics.Param.ITEM_NAME, msgPurpose));
        showToast(msgId, duration);
    }

    private void showToastText(CharSequence text, int duration)
    {
        Toast toast = Toast.makeText(this, text, duration);
        toast.setGravity(toast.getGravity(), toast.getXOffset(), toast.getYOffset()*2);
        toast.show();
    }

    private void showTrackedToastText(CharSequence text, int duration, String msgPurpose)
    {
        logger.sendEvent(new AnalyticsLogger.EventBuilder(FirebaseAnalytics.Event.VIEW_ITEM)
                .putString(FirebaseAnalytics.Param.ITEM_CATEGORY, AnalyticsLogger.UiElementTypes.toastType)
                .putString(FirebaseAnalytics.Param.ITEM_ID, msgPurpose)
                .putString(FirebaseAnalytics.Param.ITEM_NAME, msgPurpose));
        showToastText(text, duration);
    }

    private void cancelShutterTimer()
    {
        // Cancels only the task; the shared Timer stays usable for the next countdown.
        if(shutterTask != null)
        {
            try {shutterTask.cancel();} catch(Exception e) {}
            shutterTask = null;
        }
        timerText.setVisibility(View.GONE);
        timerRunning = false;
    }

    //scales the preview container for the digital part of the zoom
    private boolean applyZoom(int progress)
    {
        try
        {
            // Divides the requested ratio by the hardware maximum; e.g. 600 with zoomRatioMax 400
            // gives 1.5.
            float scaleX = progress / (float)zoomRatioMax;
            if(cameraId == CameraInfo.CAMERA_FACING_BACK){

                // Rear camera: clamps to 1..rearMaxZoomScale, stores it in zoomScaleX, and scales
                // both axes of the container.
                zoomScaleX = scaleX;
                if(scaleX < 1) scaleX = 1;
                zoomScaleX = scaleX;
                if (scaleX > rearMaxZoomScale) scaleX = rearMaxZoomScale;
                zoomScaleX = scaleX;
                previewContainer.setScaleX(zoomScaleX);
                previewContainer.setScaleY(zoomScaleX);
                previewContainer.invalidate();
            }
            else if(cameraId == CameraInfo.CAMERA_FACING_FRONT){
                // Front camera: the same clamping with frontMaxZoomScale, stored in zoomScaleY.
                zoomScaleY = scaleX;
                if(zoomScaleY < 1) zoomScaleY = 1;
                scaleX = zoomScaleY;
                if(scaleX > frontMaxZoomScale) scaleX = frontMaxZoomScale;
                zoomScaleY = scaleX;
                previewContainer.setScaleX(zoomScaleY);
                previewContainer.setScaleY(zoomScaleY);
                previewContainer.invalidate();
            }
        }
        catch(Exception e)
        {
            logger.logException(e);
            return false;
        }

        // True when the request goes past the hardware maximum, i.e. digital scaling is in use.
        return progress > zoomRatioMax;
    }


    //saves the bitmap to the temp file, or copies the temp file to the public image folder
    private int saveBitmap(boolean saveInTempFile, Bitmap captureBitmap,
                            boolean hasSavedBefore, int imageState){
        // Temp mode compresses the bitmap into the private temp file and records its path; copy
        // mode publishes that file to the gallery and reports the outcome as a SAVE_ code.
        if (saveInTempFile)
        {
            FileOutputStream out = null;
            try
            {
                File tempFile = new File(appContext.getFilesDir(), TEMP_FILE_NAME);
                tempImagePath = tempFile.getPath();

                out = new FileOutputStream(tempFile);

                //keep the given state if the compression fails
                int compressState = captureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                        ? SAVE_SUCCESS : imageState;

                out.flush();
                out.close();
                return compressState;
            }
            catch (IOException e) { logger.logException(e);}
            catch (Exception e)
            {
                logger.logException(e);
            }
            finally
            {
                try
                {
                    if (out != null) out.close();
                }
                catch (IOException e) {logger.logException(e);}
                catch (Exception e)
                {
                    logger.logException(e);
                }
            }
            return SAVE_ERROR;
        }
        else
        {
            int saveState = SAVE_ERROR;
            ContentResolver contentResolver = null;
            Uri imageUri = null;
            String imagePath = null;
            try
            {
                FileChannel outChannel = null;
                int storageState;
                // API 29 and later insert a MediaStore row with IS_PENDING 1, so the image stays
                // hidden until the copy completes.
                if(Build.VERSION.SDK_INT>=29) {
                    contentResolver = getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
                    // hasSavedImage clears savedImageName when the row is gone, so the name is
                    // kept aside first.
                    String imageName = savedImageName;
                    if(!hasSavedBefore || !hasSavedImage()) {
                        // hasSavedImage clears the name when the row is gone; the new row keeps it.
                        savedImageName = imageName;
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, savedImageName);
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,
                                Environment.DIRECTORY_DCIM + "/" + ALBUM_NAME);

                        imageUri = contentResolver.insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    }
                    else {
                        // A repeat save, such as after rotation, rewrites the existing row instead
                        // of adding a second image.
                        imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                savedImageId);
                        contentResolver.update(imageUri, contentValues, null, null);
                    }

                    if (imageUri != null) {
                        ParcelFileDescriptor parcelFileDescriptor = contentResolver
                                .openFileDescriptor(imageUri, "w", null);
                        if (parcelFileDescriptor != null) {
                            // The auto-close stream closes the file descriptor when its channel is
                            // closed.
                            FileOutputStream fileOutputStream
                                    = new ParcelFileDescriptor.AutoCloseOutputStream
                                    (parcelFileDescriptor);
                            outChannel = fileOutputStream.getChannel();
                            storageState = SAVE_SUCCESS;
                        } else {
                            AnalyticsLogger.logToCrashlytics(
                                    "Failed to get fileDescriptor to write file.");
                            storageState = SAVE_ERROR;
                        }
                    } else {
                        AnalyticsLogger.logToCrashlytics("Failed to add MediaStore record.");
                        storageState = SAVE_ERROR;
                    }
                }
                else if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    storageState = SAVE_NO_SDCARD;
                }
                else {
                    File baseDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), ALBUM_NAME);

                    //create folder if it does not exist
                    if (!baseDir.exists() && !baseDir.mkdirs()) {
                        storageState = SAVE_FOLDER_ERROR;
                    }
                    else {
                        savedFolderPath = baseDir.toString();
                        File newFile = new File(baseDir, savedImageName);
                        imagePath = newFile.toString();
                        outChannel = new FileOutputStream(newFile).getChannel();
                        storageState = SAVE_SUCCESS;
                    }
                }

                // A storage failure code is passed through unchanged.
                if (storageState != SAVE_SUCCESS) saveState = storageState;
                else
                {
                    //copy the temp file into the public image
                    boolean copied = false;
                    FileChannel inChannel = null;
                    try
                    {
                        inChannel = new FileInputStream(tempImagePath).getChannel();
                        // Copies the whole temp file byte for byte, so the EXIF tags come along.
                        outChannel.transferFrom(inChannel, 0, inChannel.size());
                        copied = true;
                    }
                    catch (IOException ex) {logger.logException(ex); }
                    catch (Exception e)
                    {
                        logger.logException(e);
                    }
                    finally
                    {
                        if (inChannel != null) inChannel.close();
                        outChannel.close();
                    }
                    if (copied) saveState = SAVE_SUCCESS;
                }
            }
            catch (Exception e)
            {
                logger.logException(e);
            }

            try {
                if(Build.VERSION.SDK_INT>=29) {
                    // Success publishes the row by clearing IS_PENDING and refreshes the
                    // thumbnail; failure deletes the row at imageUri.
                    if(saveState==SAVE_SUCCESS) {
                        savedImageId = ContentUris.parseId(imageUri);
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                        contentResolver.update(imageUri, contentValues, null, null);
                        handlePendingAction(PendingActions.LOAD_THUMBNAIL);
                    }
                    else if(imageUri!=null) {
                        contentResolver.delete(imageUri, null, null);
                    }
                }
                else {
                    if (saveState == SAVE_SUCCESS) {
                        // Below API 29 a media scan adds the file to MediaStore, and its callback
                        // supplies the id and refreshes the thumbnail.
                        MediaScannerConnection.scanFile(this, new String[]{imagePath},
                                null, new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        if (uri != null) {
                                            savedImageId = ContentUris.parseId(uri);
                                            handlePendingAction(PendingActions.LOAD_THUMBNAIL);
                                        }
                                    }
                                });
                    }
                }
            } catch (Exception e) {
                logger.logException(e);
            }
            return saveState;
        }
    }

    /**
     * Runs after every preview start: resets frozen-frame state, configures effects, exposure,
     * torch and zoom, starts the focus timers, and refreshes the gallery thumbnail.
     */
    private void onPreviewStarted() {
        pauseButton.setImageResource(R.drawable.ic_pause_white_34dp);
        // A running preview means no frozen frame and nothing waiting to be shared.
        previewRunning = true;
        capturing = false;
        hasSharedImage = false;
        hasRecordedImage = false;
        imageView.setVisibility(View.INVISIBLE);

        if(keepScreenOn) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if(frontCameraAvailable) flipButton.setVisibility(View.VISIBLE);
        if(MyApplicationClass.camera==null) return;

        FirebaseRemoteConfig firebaseConfig = FirebaseRemoteConfig.getInstance();

        //color effects
        setupColorEffect();

        //white balance and exposure
        setupExposureControls();

        setControlsVisibility(true);

        cancelShutterTimer();         //cancel shutter timer
        captureButton.setVisibility(View.VISIBLE);

        rotateButton.setVisibility(View.VISIBLE);
        galleryButton.setVisibility(View.VISIBLE);

        // Preloads the click sound so the first capture plays without delay.
        if(shutterSoundEnabled) shutterSound.load(MediaActionSound.SHUTTER_CLICK);

        //start zoom level
        int zoomVal = 0;

        // Restores the active camera's torch state once torch support is confirmed.
        if(updateFlashButton())
        {
            int cameraId = MagnifyActivity.this.cameraId;
            setTorchMode(cameraId==
                CameraInfo.CAMERA_FACING_BACK
                ? rearFlashOn
                : cameraId==
                CameraInfo.CAMERA_FACING_FRONT
                ? frontFlashOn : false, true);
        }

        try
        {
            Camera.Parameters parameters = MyApplicationClass.camera.getParameters();

            if (parameters.isZoomSupported())
            {
                maxZoom = parameters.getMaxZoom();
                // The last ratio is the hardware maximum; e.g. ratios ending in 400 mean 4x.
                List<Integer> ratios = parameters.getZoomRatios();
                zoomRatios = ratios;
                zoomRatioMax = ratios.get(ratios.size()-1);

                if(cameraId == CameraInfo.CAMERA_FACING_BACK)
                {
                    // Cameras reaching 8x (800) or more take their max digital scale from a
                    // separate Remote Config key.
                    rearMaxZoomScale = zoomRatioMax >= 800 ?
                            (float) firebaseConfig.getDouble(AdConfigKeys.rearMaxZoomScale8x)
                            : (float) firebaseConfig.getDouble(AdConfigKeys.rearMaxZoomScale);
                    zoomVal = rearZoom;
                    // e.g. zoomRatioMax 400 with scale 2.75 allows zoom values up to 1100.
                    maxZoomLevel = Math.round((zoomRatioMax*rearMaxZoomScale));
                } else if(cameraId == CameraInfo.CAMERA_FACING_FRONT)
                {
                    frontMaxZoomScale = zoomRatioMax >= 800 ?
                            (float) firebaseConfig.getDouble(AdConfigKeys.frontMaxZoomScale8x)
                            : (float) firebaseConfig.getDouble(AdConfigKeys.frontMaxZoomScale);
                    zoomVal = frontZoom;
                    maxZoomLevel = Math.round((zoomRatioMax*frontMaxZoomScale));
                }

                // No stored index yet: Remote Config chooses between half the maximum index and no
                // zoom, and the choice is stored for this camera.
                if (zoomVal == -1)
                {
                    //no stored zoom yet, start at half or no zoom
                    zoomVal = firebaseConfig.getBoolean(AdConfigKeys.isMaxZoomDefault) ? maxZoom/2 : 0;
                    if(cameraId==
                            CameraInfo.CAMERA_FACING_BACK)
                        rearZoom = zoomVal;
                    else if(cameraId==
                            CameraInfo.CAMERA_FACING_FRONT)
                        frontZoom = zoomVal;


                }

                // A stored index above this camera's maximum is clamped.
                if (zoomVal>maxZoom) zoomVal = maxZoom;
                //get the current zoom ratio
                if(zoomRatios != null)
                {
                    // At the top index the stored digital scale is reapplied; e.g. zoomRatioMax
                    // 400 with scale 2 restores 800. Below it the ratio at the stored index is
                    // used.
                    if(zoomVal == maxZoom)
                        currentZoom = Math.round(zoomRatioMax*getZoomScale());
                    else
                        currentZoom = (Integer)zoomRatios.get(zoomVal);

                }
            }
            else{
                // Without hardware zoom the range is 100 up to the max scale times 100, all
                // digital, and the stored scale is restored.
                zoomRatioMax = DEFAULT_MAX_ZOOM;
                currentZoom = Math.round(getZoomScale()*DEFAULT_MAX_ZOOM);
                if(cameraId==
                        CameraInfo.CAMERA_FACING_BACK)
                    maxZoomLevel = Math.round((rearMaxZoomScale*DEFAULT_MAX_ZOOM));
                else if(cameraId==
                        CameraInfo.CAMERA_FACING_FRONT)
                    maxZoomLevel = Math.round((frontMaxZoomScale*DEFAULT_MAX_ZOOM));
            }

            //set max and value of seekbar
            zoomSeekBar.setMax(Math.abs(maxZoomLevel - minZoom));

            setZoom(currentZoom, true);

            //make visible
            setZoomControlsVisible(true);
        }
        catch (Exception e)
        {
            logger.logException(e);
        }

        applyFocusMode();
        applyFocusAreas();

        //check which focus timers are required
        boolean continuousMode = captureMode == RefocusIntervals.AUTO && focusMode == FlashModes.focusContinuousPicture;
        boolean timerRequired = !(captureMode == RefocusIntervals.OFF
                || captureMode == RefocusIntervals.AUTO && !continuousMode);

        //Start the timers
        try
        {
            //reapply the continuous focus mode periodically
            if(continuousMode) {
                if (focusTimer != null) {
                    try {
                        focusTimer.cancel();
                    } catch (Exception e) {
                    }
                    focusTimer = null;
                }

                // A countdown of Long.MAX_VALUE acts as an endless repeating tick until cancelled.
                focusTimer = new CountDownTimer(Long.MAX_VALUE,
                        firebaseConfig.getLong(AdConfigKeys.focusModeReapplyInterval)) {
                    public void onTick(long millisUntilFinished) {
                        applyFocusMode();
                    }
                    public void onFinish() {
                    }
                }.start();

            }

            //refocus periodically
            if(timerRequired) {
                // Continuous mode uses the Remote Config interval; other intervals convert the
                // selected seconds to milliseconds.
                long timerTime = continuousMode ? firebaseConfig.getLong(AdConfigKeys.continuousRefocusInterval)
                        : RefocusIntervals.toSeconds(captureMode) * 1000;
                if (captureTimer != null) {
                    try {
                        captureTimer.cancel();
                    } catch (Exception e) {
                    }
                    captureTimer = null;
                }

                captureTimer = new CountDownTimer(Long.MAX_VALUE, timerTime) {
                    public void onTick(long millisUntilFinished) {
                        // Ticks are skipped while a focus is pending or the shutter countdown
                        // runs.
                        if (!autoFocusing && !timerRunning) triggerAutoFocus(true);
                    }

                    public void onFinish() {
                    }

                }.start();
            }
            //do an initial autofocus when the preview starts
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run() {
                    triggerAutoFocus(true);
                }
            }, 500);
        }
        catch (Exception e)
        {
            logger.logException(e);
        }

        //update the gallery thumbnail
        handlePendingAction(PendingActions.LOAD_THUMBNAIL);
    }//end onPreviewStarted()

    /**
     * Called by both readiness callbacks; acts only once the surface and the camera are both
     * ready, and returns whether it did.
     */
    private boolean applyPreviewIfReady()
    {
        if(surfaceReady && cameraReady)
        {
            // The preview is sized before any frozen or live state is restored.
            updatePreviewLayout();
            // True only with a frozen frame whose temp file was written; a frame not yet in the
            // gallery stays frozen.
            if(updateSharedImageButton(true))
            {
                if(previewRunning || !capturing || !hasRecordedImage) return true;
                // A frame already in the gallery keeps the share state when its row still exists;
                // otherwise the frozen state ends and the preview resumes.
                if(hasSavedImage())
                {
                    updateSharedImageButton(false);
                    handlePendingAction(PendingActions.LOAD_THUMBNAIL);
                    return true;
                }
                capturing = false;
            }
            resumePreview();
            return true;
        }
        return false;
    }

    /**
     * Chooses a preview size from the camera's list, then sizes and scrolls the TextureView so the
     * preview covers the view with its centre on the view's centre.
     */
    private void updatePreviewLayout() {
        if(MyApplicationClass.camera == null) return;
        View parentPanel = findViewById(R.id.parentPanel);
        viewWidth = parentPanel.getWidth();
        viewHeight = parentPanel.getHeight();

        //set camera parameters
        try{
            Camera.Parameters params = MyApplicationClass.camera.getParameters();
            List<Camera.Size> sizes = params.getSupportedPreviewSizes();

            //view dimensions matching the sensor's height and width
            int targetHeight = viewWidth;
            int targetWidth = viewHeight;
            if (cameraOrientation != 90 && cameraOrientation != 270)
            {
                targetHeight = viewHeight;
                targetWidth = viewWidth;
            }

            // Finds the widest and the tallest supported sizes.
            int maxWidthIndex = 0;
            int maxHeightIndex = 0;
            int maxWidth = 0;
            int maxHeight = 0;

            for (int i = 0; i < sizes.size(); i++){
                Camera.Size option = sizes.get(i);
                if(option.width > maxWidth) {
                    maxWidthIndex = i;
                    maxWidth = option.width;
                }
                if(option.height > maxHeight){
                    maxHeightIndex = i;
                    maxHeight = option.height;
                }
            }
            int widthAtMaxHeight = sizes.get(maxHeightIndex).width;
            int heightAtMaxWidth = sizes.get(maxWidthIndex).height;

            //choose between the widest and the tallest supported size
            int chosenWidth = maxWidth;
            int chosenHeight = maxHeight;
            // When different sizes are widest and tallest, picks between them. heightTooSmall
            // means the widest size is shorter than the target, widthTooSmall that the tallest
            // size is narrower than its target.
            if(maxHeightIndex != maxWidthIndex && maxHeight != heightAtMaxWidth && maxWidth != widthAtMaxHeight){
                boolean heightTooSmall = heightAtMaxWidth - targetHeight < 0;
                boolean widthTooSmall = widthAtMaxHeight - targetWidth < 0;

                // With both fitting or both short, the larger area wins when the tallest size is
                // wide enough; otherwise the aspect ratio closer to the target decides.
                if(!heightTooSmall && !widthTooSmall || heightTooSmall && widthTooSmall)
                {
                    int tallestArea = maxHeight * widthAtMaxHeight;
                    int widestArea = maxWidth * heightAtMaxWidth;
                    if(tallestArea > widestArea && !widthTooSmall)
                        chosenWidth = widthAtMaxHeight;
                    else if(widestArea <= tallestArea || widthTooSmall)
                    {
                        //pick the size with the ratio closest to the view
                        float targetRatio = (float)targetHeight / targetWidth;
                        float widestRatioGap = (float)heightAtMaxWidth / maxWidth - targetRatio;
                        float tallestRatioGap = Math.abs((float)maxHeight / widthAtMaxHeight - targetRatio);
                        if(Math.abs(widestRatioGap) > tallestRatioGap) chosenWidth = widthAtMaxHeight;
                        else chosenHeight = heightAtMaxWidth;
                    }
                    else chosenHeight = heightAtMaxWidth;
                }
                else if(!widthTooSmall) chosenWidth = widthAtMaxHeight;
                else chosenHeight = heightAtMaxWidth;
            }

            // The preview size is swapped into screen orientation for 90 and 270 degree
            // orientations.
            if (cameraOrientation == 90 || cameraOrientation == 270)
            {
                previewWidth = chosenHeight;
                previewHeight = chosenWidth;
            }
            else
            {
                previewHeight = chosenHeight;
                previewWidth = chosenWidth;
            }
            // The camera itself takes the size in sensor orientation.
            params.setPreviewSize(chosenWidth, chosenHeight);

            MyApplicationClass.camera.setParameters(params);
        }
        catch (Exception e)
        {
            logger.logException(e);
        }

        try
        {
            //set the height of the textureview
            previewHeight = Math.round((float)previewHeight * viewWidth / previewWidth);
            previewWidth = viewWidth;

            //make the preview cover the full view height
            if(previewHeight < viewHeight)
            {
                previewWidth = Math.round((float)previewWidth * viewHeight / previewHeight);
                previewHeight = viewHeight;
            }

            //calculate the scaling we need
            float scaleY = previewHeight / (float)viewHeight;
            float scaleX = previewWidth / (float)viewWidth;

            //calculate the minimum scaling to cover full surface
            float scale = scaleY > scaleX ? scaleY : scaleX;

            displayScale = scale;
            if(scale < 1) displayScale = 1;

            //set the layout to resized surface
            ViewGroup.LayoutParams cameraPreviewParams = textureView.getLayoutParams();
            cameraPreviewParams.height = previewHeight;
            cameraPreviewParams.width = previewWidth;
            textureView.setLayoutParams(cameraPreviewParams);

            // Centres the oversize preview; in the example the offsets are (118, 0), so the
            // container scrolls 118 pixels right.
            previewOffsetY = Math.round((previewHeight - viewHeight)/2f);
            previewOffsetX = Math.round((previewWidth - viewWidth)/2f);

            previewContainer.scrollTo(previewOffsetX, previewOffsetY);
        }
        catch (Exception e)
        {
            logger.logException(e);
        }
    }//end set display size

    /**
     * Points focus and metering at the part of the preview visible on screen, converted into the
     * camera's area coordinates, then refocuses silently.
     */
    private void applyFocusAreas()
    {
        // Needs a running preview, a measured view and the Remote Config flag.
        if(!previewRunning || MyApplicationClass.camera == null || viewHeight==0
                || viewWidth==0
                || !FirebaseRemoteConfig.getInstance().getBoolean(AdConfigKeys.focusAreasEnabled))
            return;

        try
        {
            Parameters params = MyApplicationClass.camera.getParameters();
            int maxFocusAreas = params.getMaxNumFocusAreas();
            int maxMeterAreas = params.getMaxNumMeteringAreas();

            // Nothing to set when the camera supports neither focus nor metering areas.
            if(maxFocusAreas <=0 && maxMeterAreas<=0) return;

            //the camera areas use a -1000..1000 coordinate system, so convert the
            //visible part of the preview into that range
            float zoomScale = 1;
            if(cameraId == CameraInfo.CAMERA_FACING_BACK)
                zoomScale = zoomScaleX;
            else if(cameraId == CameraInfo.CAMERA_FACING_FRONT)
                zoomScale = zoomScaleY;

            int scaledCropLeft, scaledCropTop;

            // Unzoomed, the visible crop starts at the scroll offsets; zoomed, it is a smaller
            // window around the view centre; e.g. scale 2, view 1080x2340, offsets (118, 0) give a
            // crop starting at (388, 585).
            if(zoomScale == 1)
            {
                scaledCropLeft = previewOffsetX;
                scaledCropTop = previewOffsetY;
            }
            else
            {
                float scaledCropHeight = viewHeight / zoomScale;
                float centerX = Math.round((viewWidth / 2f) + previewOffsetX);
                float centerY = Math.round((viewHeight / 2f) + previewOffsetY);

                scaledCropLeft = Math.round(centerX - viewWidth / zoomScale / 2f);
                scaledCropTop = Math.round(centerY - scaledCropHeight / 2f);
            }
            // Maps preview pixels into 0..2000 before the shift below; e.g. a left edge of 388 in
            // a 1316-wide preview becomes about 590, then -410.
            float scaleXFactor = 2000f / previewWidth;
            float scaleYFactor = 2000f / previewHeight;

            int previewScaledLeft = Math.round(scaleXFactor * scaledCropLeft);
            int previewScaledTop = Math.round(scaleYFactor * scaledCropTop);

            // Clamping to 995 keeps the shifted values at most -5, so the mirrored right and
            // bottom edges stay greater than left and top.
            if(previewScaledLeft < 0) previewScaledLeft = 0;
            else if(previewScaledLeft > 995) previewScaledLeft = 995;
            if(previewScaledTop < 0) previewScaledTop = 0;
            else if(previewScaledTop > 995) previewScaledTop = 995;

            // Shifting by 1000 gives a rectangle symmetric around the centre, since the right and
            // bottom edges are the absolute values.
            previewScaledLeft -= 1000;
            previewScaledTop -= 1000;

            //use the right orientation of the focus
            focusRect = new Rect(previewScaledLeft,
                    previewScaledTop, Math.abs(previewScaledLeft),
                    Math.abs(previewScaledTop));
            // For 90 and 270 degree orientations the sensor axes are swapped, so the x and y edges
            // are exchanged.
            if (cameraOrientation == 90)
            {
                focusRect = new Rect(previewScaledTop,
                        previewScaledLeft, Math.abs(previewScaledTop),
                        Math.abs(previewScaledLeft));
            }
            else if (cameraOrientation == 180)
            {
                focusRect = new Rect(previewScaledLeft,
                        previewScaledTop, Math.abs(previewScaledLeft),
                        Math.abs(previewScaledTop));
            }
            else if (cameraOrientation == 270)
            {
                focusRect = new Rect(previewScaledTop,
                        previewScaledLeft, Math.abs(previewScaledTop),
                        Math.abs(previewScaledLeft));
            }

            // Weight 300 is within the 1..1000 range the Camera.Area API accepts; a single area
            // serves both focus and metering.
            Camera.Area focusArea = new Camera.Area(focusRect, 300);
            if(maxFocusAreas>0)
            {
                List<Camera.Area> focusAreas = Collections.synchronizedList(new ArrayList<>(0));
                focusAreas.add(focusArea);
                params.setFocusAreas(focusAreas);
                MyApplicationClass.camera.setParameters(params);
            }

            if(maxMeterAreas>0)
            {
                List<Camera.Area> meterAreas = Collections.synchronizedList(new ArrayList<>(0));
                meterAreas.add(focusArea);
                params.setMeteringAreas(meterAreas);
                MyApplicationClass.camera.setParameters(params);
            }

            // Silent refocus with the new areas.
            triggerAutoFocus(true);
        }
        catch(Exception e)
        {
            logger.logException(e);
        }
    }

    /**
     * Maps the preferred focus mode onto a supported one; the two continuous modes fall back to
     * each other, macro applies only when supported, and otherwise the current mode stays.
     */
    private void applyFocusMode()
    {
        if(MyApplicationClass.camera == null || focusMode == FlashModes.focusNone) return;

        try
        {
            Parameters params = MyApplicationClass.camera.getParameters();
            List<String> focusModes = params.getSupportedFocusModes();

            if(focusModes == null) return;

            if(focusMode == FlashModes.focusContinuousPicture)
            {
                if(focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                    params.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                else if(focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                    params.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            else if(focusMode == FlashModes.focusContinuousVideo)
            {
                if(focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                    params.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                else if(focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                    params.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            else if(focusMode == FlashModes.focusMacro)
                if(focusModes.contains(Parameters.FOCUS_MODE_MACRO))
                    params.setFocusMode(Parameters.FOCUS_MODE_MACRO);

            MyApplicationClass.camera.setParameters(params);
        }
        catch (Exception e) { }
    }

    /**
     * Updates the buttons for a frozen frame only: hasSaved true shows the temp image with a save
     * icon, false switches to share once in the gallery. Returns true only when it changed
     * something.
     */
    private boolean updateSharedImageButton(boolean hasSaved)
    {
        if(previewRunning || !capturing) return false;


        try
        {
            if(hasSaved)
            {
                if(!hasSharedImage) return false;
                flashButton.setImageResource(R.drawable.ic_save_white_30dp);
                flashButton.setVisibility(View.VISIBLE);
                // Shows the temp JPEG, which includes any rotation applied by RotateImageTask.
                Bitmap rotatedBitmap = BitmapFactory.decodeFile(tempImagePath);
                imageView.setImageBitmap(rotatedBitmap);

                imageView.setVisibility(View.VISIBLE);
                pauseButton.setImageResource(R.drawable.ic_play_white_34dp);
                rotateButton.setVisibility(View.VISIBLE);
                galleryButton.setVisibility(View.INVISIBLE);
                flipButton.setVisibility(View.INVISIBLE);
            }
            else
            {
                if(!hasRecordedImage) return false;
                flashButton.setImageResource(R.drawable.ic_share_white_30dp);
                flashButton.setVisibility(View.VISIBLE);
                rotateButton.setVisibility(View.VISIBLE);
                galleryButton.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            logger.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Shows or hides the control column; secondary buttons also need the column expanded and their
     * feature supported.
     */
    private void setControlsVisibility(boolean visibility) {
        expandableLayout.setVisibility(visibility? View.VISIBLE : View.INVISIBLE);
        expandButton.setVisibility(visibility? View.VISIBLE : View.INVISIBLE);
        if(visibility)
            expandButton.setRotation(controlsExpanded ? -180f : 0f);
        invertButton.setVisibility(visibility && controlsExpanded && negativeSupported ? View.VISIBLE : View.GONE);
        helpButton.setVisibility(visibility && controlsExpanded? View.VISIBLE : View.GONE);
        timerButton.setVisibility(visibility && controlsExpanded ? View.VISIBLE : View.GONE);
        settingsButton.setVisibility(visibility && controlsExpanded ? View.VISIBLE: View.GONE);
        exposureButton.setVisibility(visibility && controlsExpanded && (minExposure != 0 || maxExposure != 0)
                ? View.VISIBLE : View.GONE);
        whiteBalanceButton.setVisibility(visibility && controlsExpanded && whiteBalanceModes != null
                ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the layout's overlay fragment with a fade; the flag is updated even when no
     * fragment is found.
     */
    private void setHelpOverlayVisible(boolean visible){
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment currentFragment =
                fragmentManager.findFragmentById(R.id.fragment_help_overlay);
        if(currentFragment !=null) {
            FragmentTransaction fragmentTransaction =
                    fragmentManager.beginTransaction()
                    .setCustomAnimations(android.R.animator.fade_in,
                            android.R.animator.fade_out);
            if (visible)
                fragmentTransaction.show(currentFragment);
            else
                fragmentTransaction.hide(currentFragment);
            fragmentTransaction.commit();
        }

        helpOverlayVisible = visible;
    }

    private void setNegativeEffect(boolean setNegative)
    {
        if(MyApplicationClass.camera == null) return;

        try
        {
            if(this.negativeSupported)
            {
                Parameters parameters = MyApplicationClass.camera.getParameters();
                // Only a real change is applied, and invertEnabled follows the camera's accepted
                // state.
                if(setNegative != Parameters.EFFECT_NEGATIVE.equals(parameters.getColorEffect()))
                {
                    parameters.setColorEffect(setNegative? Parameters.EFFECT_NEGATIVE : Parameters.EFFECT_NONE);
                    MyApplicationClass.camera.setParameters(parameters);
                    invertButton.setImageResource(setNegative
                            ? R.drawable.ic_invert_colors_white_26dp : R.drawable.ic_invert_colors_off_white_26dp);
                    invertEnabled = setNegative;
                }
            }

        }
        catch (Exception e)
        {
            logger.logException(e);
        }
    }

    private void setupColorEffect() {
        if(MyApplicationClass.camera == null) return;

        try
        {
            Parameters parameters = MyApplicationClass.camera.getParameters();
            List effects = parameters.getSupportedColorEffects();
            // Reapplies the stored invert state each time the preview starts.
            negativeSupported = effects != null ? effects.contains(Parameters.EFFECT_NEGATIVE) : false;
            setNegativeEffect(invertEnabled);
        }
        catch (Exception e)
        {
            logger.logException(e);
        }
    }

    private void dismissTips()
    {
        SharedPreferences.Editor editor = preferences.edit();
        // Writing false stops onStart from showing the tutorial again.
        editor.putBoolean(tipShownKey,false);
        editor.apply();

        findViewById(R.id.tip_bg).setVisibility(View.GONE);
        findViewById(R.id.tip_pinch).setVisibility(View.GONE);
        findViewById(R.id.tip_pinchout).setVisibility(View.GONE);
        findViewById(R.id.tip_focus).setVisibility(View.GONE);
        findViewById(R.id.tip_Close).setVisibility(View.GONE);
        findViewById(R.id.btn_tipClose).setVisibility(View.GONE);
        tipVisible = false;
    }

    private void hideExposureControls()
    {
        // Hides the exposure panel's four views together and clears its flag.
        exposureIcon.setVisibility(View.INVISIBLE);
        exposureValueText.setVisibility(View.INVISIBLE);
        exposureCloseButton.setVisibility(View.INVISIBLE);
        exposureSeekBar.setVisibility(View.INVISIBLE);
        exposureVisible = false;
    }

    /**
     * Stored compensation of the active camera, or 0 for any other id.
     */
    private int getStoredExposure()
    {
        if(cameraId == CameraInfo.CAMERA_FACING_BACK)
            return rearExposure;
        else if(cameraId == CameraInfo.CAMERA_FACING_FRONT)
            return frontExposure;
        else
            return 0;
    }

    /**
     * Digital scale of the active camera, or 1 for any other id.
     */
    private float getZoomScale()
    {
        if(cameraId == CameraInfo.CAMERA_FACING_BACK)
            return zoomScaleX;
        else if(cameraId == CameraInfo.CAMERA_FACING_FRONT)
            return zoomScaleY;
        else
            return 1f;
    }

    //sets the currently selected white balance mode
    private void setWhiteBalance(String newWhiteBalance)
    {
        // Only modes in the supported list are applied; the icon follows the applied mode.
        if(MyApplicationClass.camera == null || newWhiteBalance == null || whiteBalanceModes == null) return;
        try
        {
            if (whiteBalanceModes.contains(newWhiteBalance))
            {
                Camera.Parameters olPrams = MyApplicationClass.camera.getParameters();
                olPrams.setWhiteBalance(newWhiteBalance);
                MyApplicationClass.camera.setParameters(olPrams);

                if (newWhiteBalance.equals(Camera.Parameters.WHITE_BALANCE_AUTO))
                {
                    whiteBalanceButton.setImageResource(R.drawable.ic_wb_auto_white_26dp);
                }
                else if (newWhiteBalance.equals(Camera.Parameters.WHITE_BALANCE_FLUORESCENT))
                {
                    whiteBalanceButton.setImageResource(R.drawable.ic_wb_iridescent_white_26dp);
                }
                else if (newWhiteBalance.equals(Camera.Parameters.WHITE_BALANCE_DAYLIGHT))
                {
                    whiteBalanceButton.setImageResource(R.drawable.ic_wb_sunny_white_26dp);
                }
                else if (newWhiteBalance.equals(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT))
                {
                    whiteBalanceButton.setImageResource(R.drawable.ic_wb_cloudy_white_26dp);
                }
                else if (newWhiteBalance.equals(Camera.Parameters.WHITE_BALANCE_INCANDESCENT))
                {
                    whiteBalanceButton.setImageResource(R.drawable.ic_wb_incandescent_white_26dp);
                }
            }
        }
        catch (Exception e)
        {
            logger.logException(e);
        }
    }

    //applies the hardware zoom step closest to the requested zoom ratio
    private boolean applyZoomLevel(int newLvl)
    {
        // Without a hardware zoom range nothing is applied and true is returned.
        boolean result = true;
        if(MyApplicationClass.camera == null || zoomRatioMax <= minZoom) return result;

        try
        {
            Camera.Parameters params = MyApplicationClass.camera.getParameters();
            if (!params.isZoomSupported()) return false;

            int currentLvl = params.getZoom();

            // Already at the end of the range in the requested direction: nothing to do.
            if (currentLvl == maxZoom && newLvl > zoomRatioMax) return false;
            if (currentLvl == 0 && newLvl < minZoom) return false;

            int targetZoomLvl = 0;
            // At or below minZoom the target stays index 0; at or above the maximum ratio the top
            // index is used and false returned, leaving currentZoom at the digital value.
            if (newLvl > minZoom)
            {
                if(newLvl >= zoomRatioMax){
                    targetZoomLvl = maxZoom;
                    result = false;
                }
                else if (zoomRatios != null)
                {
                    // Picks the hardware ratio nearest the request; e.g. ratios 100, 120, 150 and
                    // a request of 140: 20 is not below 10, so 150 is chosen.
                    for(int i=0; i < zoomRatios.size(); i++)
                    {
                        int ratio = (Integer)zoomRatios.get(i);
                        if(ratio == newLvl)
                        {
                            targetZoomLvl = i;
                            break;
                        }
                        else if(ratio > newLvl)
                        {
                            targetZoomLvl = (newLvl-(Integer)zoomRatios.get(i-1)) < (ratio-newLvl)
                                    ? i-1 : i;
                            break;
                        }
                    }
                }
            }

            // Within hardware range currentZoom snaps to the chosen step's ratio.
            if(result) currentZoom = (Integer)zoomRatios.get(targetZoomLvl);
            if(targetZoomLvl != currentLvl)
            {
                params.setZoom(targetZoomLvl);
                MyApplicationClass.camera.setParameters(params);

                // The applied index is stored per camera and persisted in onStop.
                if(cameraId == CameraInfo.CAMERA_FACING_BACK)
                    rearZoom = targetZoomLvl;
                else if(cameraId == CameraInfo.CAMERA_FACING_FRONT)
                    frontZoom = targetZoomLvl;

            }

        }
        catch (Exception e)
        {
            logger.logException(e);
            return false;
        }

        return result;
    }

    private boolean openCameraById(int cameraId)
    {
        try
        {
            // Any held camera is released before opening; keepCameraOpen marks the shared camera
            // as held by this screen.
            MyApplicationClass.cameraOpening = false;

            releaseCamera();
            MyApplicationClass.keepCameraOpen = true;
            MyApplicationClass.camera = Camera.open(cameraId);

            return MyApplicationClass.camera != null;
        }
        catch (Exception e)
        {
            // A failed open shows a toast and leaves the camera null, so openCamera stops.
            showToast(R.string.camera_open_error, Toast.LENGTH_LONG);
            logger.logException(e);
        }
        return false;
    }

    private void releaseCamera()
    {
        // Marks the shared camera as no longer held; it is left alone while another open is in
        // progress.
        MyApplicationClass.keepCameraOpen = false;
        if (MyApplicationClass.camera != null && !MyApplicationClass.cameraOpening)
        {
            try { MyApplicationClass.camera.stopPreview(); } catch (Exception e) {}
            try{MyApplicationClass.camera.release();}catch (Exception e){}
            MyApplicationClass.camera = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Keeps the texture for resumePreview and starts the preview if the camera is ready.
        surfaceTexture = surface;
        surfaceReady = true;
        applyPreviewIfReady();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture; the preview stops first
        // so the camera no longer draws into it.
        surfaceReady = false;
        stopPreview();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
