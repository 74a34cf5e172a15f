/*
 * Holds the fixed strings used as event names, button ids and message text, as public static
 * fields read through the class name. Most come in pairs or triples that describe the same
 * control: a spaced, title-case label such as "Exposure Default" alongside a snake_case id such as
 * "btn_exposureDef". The fields are interleaved rather than grouped, so a matching partner usually
 * sits three lines further down.
 */
package app.torch;

/**
 * Event names and label strings.
 */
abstract public class UiLabels {
    public static String exposureDefault = "Exposure Default";
    public static String subscriptionsManage = "Subscriptions Manage";
    /**
     * ftaDialogYes and feedbackAppYes express the same outcome in two styles, one snake_case and
     * one spaced; both families continue below with No, Cancel and Dismiss.
     */
    public static String ftaDialogYes = "fta_dialog_yes";
    public static String btnExposureDef = "btn_exposureDef";
    public static String btnPurchaseSubsManage = "btn_purchaseSubsManage";
    public static String feedbackAppYes = "Feedback App Yes";
    public static String exposureClose = "Exposure Close";
    public static String settingsActionBar = "Settings_ActionBar";
    public static String ftaDialogNo = "fta_dialog_no";
    public static String btnExposureClose = "btn_exposureClose";
    public static String actionSettings = "action_settings";
    public static String feedbackAppNo = "Feedback App No";
    public static String exposureTapOut = "Exposure Tap Out";
    public static String shareActionBar = "Share_ActionBar";
    public static String ftaCancel = "fta_cancel";
    /**
     * tapOutExposure and exposureTapOut hold the same two words in opposite order and in different
     * case, so they are distinct strings and cannot stand in for each other.
     */
    public static String tapOutExposure = "tap_outExposure";
    public static String actionShare = "action_share";
    public static String feedbackAppCancel = "Feedback App Cancel";
    public static String showZoomSlider = "Show Zoom Slider";
    public static String magnify = "Magnify";
    public static String ftaDismiss = "fta_dismiss";
    public static String btnShowZoom = "btn_showZoom";
    public static String btnMagnify = "btn_magnify";
    public static String feedbackAppDismiss = "Feedback App Dismiss";
    public static String saveImage = "Save Image";
    public static String btnScreen = "btn_screen";
    /**
     * The rateThisApp_ ids pair with the Rate labels three lines down: now, later, never, cancel
     * and dismiss each have one of each.
     */
    public static String rateThisAppNow = "rateThisApp_now";
    public static String btnSaveImage = "btn_saveImage";
    public static String screen = "Screen";
    public static String rateNow = "Rate Now";
    public static String shareImage = "Share_Image";
    public static String frontFlash = "Front Flash";
    public static String rateThisAppLater = "rateThisApp_later";
    public static String btnShareImage = "btn_shareImage";
    /**
     * btnFrflash pairs with frontFlash three lines up, and btnBkflash pairs with backFlash. The
     * ids never spell out front or back, so searching for the label words will not find them.
     */
    public static String btnFrflash = "btn_frflash";
    public static String rateLater = "Rate Later";
    public static String openImage = "Open Image";
    public static String btnBkflash = "btn_bkflash";
    public static String rateThisAppNever = "rateThisApp_never";
    public static String btnOpenImage = "btn_openImage";
    public static String backFlash = "Back Flash";
    public static String rateNever = "Rate Never";
    public static String openFaqs = "Open FAQs";
    public static String startFrontFlash = "Start Front Flash";
    public static String rateThisAppCancel = "rateThisApp_cancel";
    public static String btnFaq = "btn_faq";
    /**
     * Front and back flash each have start and stop ids and labels; the ids extend btn_frflash or
     * btn_bkflash with _start or _stop.
     */
    public static String btnFrflashStart = "btn_frflash_start";
    public static String rateCancel = "Rate Cancel";
    public static String shareApp = "Share App";
    public static String btnBkflashStart = "btn_bkflash_start";
    public static String rateThisAppDismiss = "rateThisApp_dismiss";
    public static String btnShare = "btn_share";
    public static String startBackFlash = "Start Back Flash";
    public static String rateDismiss = "Rate Dismiss";
    public static String swInBackground = "sw_inBackground";
    public static String stopFrontFlash = "Stop Front Flash";
    /**
     * This string and the image, folder and SD card strings that follow read as plain messages
     * rather than event ids, and none has a snake_case partner.
     */
    public static String imageNotRotated = "Image not rotated";
    public static String runInBackground = "Run in Background";
    public static String btnFrflashStop = "btn_frflash_stop";
    public static String imageNotSaved = "Image not saved";
    public static String btnInBackground = "btn_inBackground";
    public static String btnBkflashStop = "btn_bkflash_stop";
    public static String imageSaved = "Image saved";
    public static String swAutoRes = "sw_autoRes";
    public static String stopBackFlash = "Stop Back Flash";
    public static String folderNotCreated = "Folder not created";
    public static String autoResumeTorch = "Auto Resume Torch";
    public static String stopTorch = "Stop Torch";
    public static String sdCardNotFound = "SD card not found";
    public static String btnAutoRes = "btn_autoRes";
    public static String notificationBtnStopTorch = "notification_btn_stopTorch";
    /**
     * This value and fileNotFoundFor end with a space, so appending another string gives readable
     * text; for example, "App not found for " + "x" reads "App not found for x". Trimming the
     * space would join the words.
     */
    public static String appNotFoundFor = "App not found for ";
    public static String swStopSleep = "sw_stopSleep";
    public static String magnifierStoppedTorch = "Magnifier Stopped Torch";
    public static String fileNotFoundFor = "File not found for ";
    public static String preventSleep = "Prevent Sleep";
    /**
     * autoMagnifierStoppedTorch is the snake_case form of magnifierStoppedTorch, but it lacks the
     * btn_ prefix that most other ids use.
     */
    public static String autoMagnifierStoppedTorch = "auto_magnifier_stopped_torch";
    public static String noImageSavedYet = "No image saved yet";
    public static String flash = "Flash";
    public static String btnStopSleep = "btn_stopSleep";
    /**
     * setScreenOnLabel, setFlashLabel, checkFlashLabel and safeCameraOpenLabel hold camelCase
     * strings, unlike the spaced labels and snake_case ids around them. The messages that end in a
     * period, such as failedToSetScreen, include that period in the value.
     */
    public static String setScreenOnLabel = "setScreenOn";
    public static String cancelledTimer = "Cancelled Timer";
    public static String btnFlash = "btn_flash";
    public static String swMultiWindow = "sw_multiWindow";
    public static String failedToSetScreen = "Failed to set Screen.";
    /**
     * Most strings from startApp through exceptions use capitalized, underscore-joined values, a
     * third style distinct from the spaced labels and the btn_ ids; reinstall and exceptions are
     * single words.
     */
    public static String startApp = "Start_App";
    public static String flipCamera = "Flip Camera";
    public static String multiWindowSupport = "Multi window support";
    public static String startTorch = "startTorch";
    public static String newInstall = "New_Install";
    public static String btnFlipCamera = "btn_flipCamera";
    public static String btnMultiWindow = "btn_multiWindow";
    public static String errorStartingPreviewForTorch = "Error starting Preview for Torch.";
    public static String reinstall = "Reinstall";
    public static String pauseCamera = "Pause Camera";
    public static String soundControls = "Sound Controls";
    public static String errorSettingFlashParameter = "Error setting Flash Parameter.";
    public static String updateFirstOpen = "Update_first_open";
    public static String btnPauseCamera = "btn_pauseCamera";
    public static String btnSoundControl = "btn_soundControl";
    public static String setFlashLabel = "setFlash";
    public static String oldVersion = "Old_Version";
    public static String captureImage = "Capture Image";
    public static String setFocusMode = "Set Focus Mode";
    public static String checkFlashLabel = "checkFlash";
    public static String currentVersion = "Current_Version";
    public static String btnCapture = "btn_capture";
    public static String btnFocusMode = "btn_focusMode";
    public static String errorCheckingFlash = "Error checking Flash.";
    public static String eventsPerSession = "Events_per_session";
    public static String rotateImage = "Rotate Image";
    public static String autoManualRefocus = "Auto Manual Refocus";
    public static String failedToOpenCamera = "Failed to open Camera.";
    public static String contentSelects = "Content_Selects";
    public static String btnRotate = "btn_rotate";
    public static String btnReFocusTime = "btn_reFocusTime";
    public static String safeCameraOpenLabel = "safeCameraOpen";
    public static String exceptions = "Exceptions";
    public static String expandMore = "Expand More";
    public static String volumeButtonAction = "Volume button action";
    public static String btnTipClose = "btn_tipClose";
    /**
     * primaryBannerRestarted's value is primaryBannerStarted's value with one more letter, and
     * secondaryBannerStarted differs from it only in the last letter. A prefix test for
     * primaryBannerStarted's value therefore also matches primaryBannerRestarted's, so only an
     * exact comparison tells them apart.
     */
    public static String primaryBannerRestarted = "CFCA";
    public static String btnExpand = "btn_expand";
    public static String btnVolumeAction = "btn_volumeAction";
    public static String finishTutorial = "Finish Tutorial";
    public static String primaryBannerStarted = "CFC";
    public static String magnifierHelp = "Magnifier Help";
    public static String reset = "Reset";
    /**
     * tutorialATapOut and tapOutTutorialA follow the exposure tap-out pattern: the same words in
     * opposite order and different case.
     */
    public static String tutorialATapOut = "TutorialA Tap Out";
    public static String secondaryBannerStarted = "CFS";
    public static String btnMagnifierHelp = "btn_magnifierHelp";
    public static String btnReset = "btn_reset";
    public static String tapOutTutorialA = "tap_outTutorialA";
    public static String invertButton = "Invert Button";
    public static String btnPurchase = "btn_purchase";
    public static String tapAutoFocus = "tap_autoFocus";
    public static String btnInvert = "btn_invert";
    public static String purchase = "Purchase";
    public static String forceAutoFocus = "Force AutoFocus";
    public static String shutterTimer = "Shutter Timer";
    public static String btnFeedback = "btn_feedback";
    /**
     * The lta_ ids pair with the Like App labels three lines down; besides yes, no, cancel and
     * dismiss, this family has a Medium outcome.
     */
    public static String ltaDialogYes = "lta_dialog_yes";
    public static String btnTimer = "btn_timer";
    public static String feedbackRate = "Feedback Rate";
    public static String likeAppYes = "Like App Yes";
    public static String whiteBalance = "White Balance";
    public static String btnRate = "btn_rate";
    public static String ltaDialogMedium = "lta_dialog_medium";
    public static String btnWhiteBalance = "btn_whiteBalance";
    public static String rateThisApp = "Rate this App";
    public static String likeAppMedium = "Like App Medium";
    public static String exposure = "Exposure";
    public static String btnTerms = "btn_terms";
    public static String ltaDialogNo = "lta_dialog_no";
    public static String btnExposure = "btn_exposure";
    public static String terms = "Terms";
    public static String likeAppNo = "Like App No";
    public static String settings = "Settings";
    public static String btnPrivacy = "btn_privacy";
    public static String ltaCancel = "lta_cancel";
    public static String btnSettings = "btn_settings";
    public static String privacy = "Privacy";
    public static String likeAppCancel = "Like App Cancel";
    public static String exposureIcon = "Exposure Icon";
    public static String btnWebsite = "btn_website";
    public static String ltaDismiss = "lta_dismiss";
    /**
     * The value starts with a lowercase i followed by a capital V, and string comparison in Java
     * is case-sensitive, so "iv_exposure" would be a different string.
     */
    public static String ivExposure = "iV_exposure";
    public static String visitWebsite = "Visit Website";
    public static String likeAppDismiss = "Like App Dismiss";
}
