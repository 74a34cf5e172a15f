/*
 * Records user actions, permission results, purchases and exceptions for one screen. Firebase
 * Analytics events go out when analyticsEnabled is true, and Crashlytics log lines, keys and
 * recorded exceptions go out only when the shared MyApplicationClass.flashAvailable flag is set;
 * initCrashlytics sets that flag. Each instance is bound to the screen name and Context given to
 * its constructor, and that name is attached to events and log lines. Two running counters, for
 * selections and for exceptions, persist in the backup SharedPreferences file under selectCountKey
 * and exceptionCountKey.
 */
package com.dalneren.apps.flashtotorch.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalneren.apps.flashtotorch.R;

public class AnalyticsLogger {

    /**
     * Preference key for the persisted selection count, raised once per
     * logContentSelectedWithExtra call.
     */
    public static String selectCountKey = "bb";                 //Content selection counter
    /**
     * Preference key for the persisted exception count, raised once per logException call.
     */
    public static String exceptionCountKey = "bc";              //Exception Counter

    //UI element type names
    public abstract static class UiElementTypes{
        public static String tapType = "Tap";
        public static String buttonType = "Button";
        public static String toastType = "Toast";
        public static String switchType = "Switch";
        public static String dialogType = "Dialog";
    }

    //Permission Type Names
    public abstract static class PermissionNames{
        public static String cameraPermissionName = "Camera";
        public static String storagePermissionName = "WRITE_EXTERNAL_STORAGE";
        public static String notificationPermissionName = "POST_NOTIFICATIONS";
    }

    //No-op
    public static void logEvent(String eventType, String eventLabel){
    }

    //No-op
    public static void logEventWithExtra(String eventType, String eventLabel, String extra){
    }

    /**
     * Sets the shared flag that every Crashlytics call in this class checks first; the context
     * argument is not read.
     */
    public static void initCrashlytics(Context context){
        try {
            MyApplicationClass.flashAvailable = true;
        } catch (Exception e) {
            MyApplicationClass.flashAvailable = false;
        }
    }

    /**
     * Appends a breadcrumb line to Crashlytics only when flashAvailable is set; otherwise the
     * message is dropped.
     */
    public static void logToCrashlytics(String firebaseLog){
        if (MyApplicationClass.flashAvailable){
            FirebaseCrashlytics.getInstance().log(firebaseLog);
        }
    }

    //region Nested Classes
    public abstract static class LogMessages{
        /**
         * These keys and fragments are joined into event parameter names and breadcrumb lines; the
         * private ones are still readable from AnalyticsLogger, because Java lets an outer class
         * read a nested class's private members.
         */
        public static String setToPrefix = "Set to ";
        private static String activityNameKey = "Activity_Name";
        private static String extraKey = "Extra";
        private static String descriptionKey = "Description";
        private static String functionNameKey = "Function_Name";
        private static String resultKey = "Result";
        private static String permitForKey = "Permit_For";
        private static String cameraIdKey = "Camera_ID";
        private static String exceptionsKey = "Exceptions";
        private static String permissionKey = "Permission";

        //Content to be added to logs
        private static String grantedText = "Granted";
        private static String deniedText = "Denied";
        private static String userSelectedPrefix = "User selected the ";
        private static String exceptionAtPrefix = "Exception at ";
        private static String inSeparator = " in ";
        private static String extraSeparator = ". Extra: ";
        private static String byUserSuffix = " by user.";
        private static String neverAskAgainSuffix = " with NEVER ASK AGAIN";
        private static String addedToCartPrefix = "User added to cart ";

        //Accessors
        static String getExceptionsKey(){ return exceptionsKey; }
        static String getByUserSuffix(){ return byUserSuffix; }
        static String getExtraSeparator(){ return extraSeparator; }
    }
    //endregion

    private Context context;
    private String screenName;
    /**
     * Gates every Firebase Analytics event; it is private and never set to false here, so events
     * are sent whenever a logging method reaches them.
     */
    private boolean analyticsEnabled = true;

    /**
     * The screen name tags events and is compared to "MainActivity" in
     * logContentSelectedWithExtra; the context is kept for SharedPreferences access and the string
     * resource lookup.
     */
    public AnalyticsLogger(String screenName, Context context) {
        this.screenName = screenName;
        this.context = context;
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    private FirebaseAnalytics firebaseAnalytics;

    //region Firebase Analytics handler methods
    public void logAddToCart(String itemType, String itemName, String itemId, Double price, String currency){
        // Quantity is fixed at 1, so VALUE always equals PRICE; a price of 2.99 gives PRICE 2.99
        // and VALUE 2.99. The Double is unboxed by putDouble, so a null price throws
        // NullPointerException.
        if (MyApplicationClass.flashAvailable) logToCrashlytics(LogMessages.addedToCartPrefix + itemName + " " + itemType);
        if (analyticsEnabled) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, itemType);
            params.putLong(FirebaseAnalytics.Param.QUANTITY, 1L);
            params.putDouble(FirebaseAnalytics.Param.PRICE, price);
            params.putDouble(FirebaseAnalytics.Param.VALUE, price);
            params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, params);
        }
    }
    //endregion

    public void logException(Exception exp){
        // The Crashlytics record depends on the flag, but the counter below is raised on every
        // call.
        if (MyApplicationClass.flashAvailable)
            FirebaseCrashlytics.getInstance().recordException(exp);
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.sharedPreferences_backup), Context.MODE_PRIVATE);
        // A missing key reads as 0, so the first exception stores 1.
        int exceptionCount = sharedPref.getInt(exceptionCountKey, 0) + 1;

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(exceptionCountKey, exceptionCount);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * Everything here, including the Analytics event, the camera id custom key and the counter
     * raised through logException, runs only when flashAvailable is set; otherwise the call does
     * nothing.
     */
    public void logExceptionDetails(Exception exp, String fNameTillException, String description, int cameraId){
        if (MyApplicationClass.flashAvailable) {
            sendEvent( new EventBuilder(LogMessages.getExceptionsKey())
                    .putString(LogMessages.activityNameKey, screenName)
                    .putString(LogMessages.functionNameKey, fNameTillException)
                    .putString(LogMessages.descriptionKey, description)
                    .putInt(LogMessages.cameraIdKey, cameraId)
            );
            FirebaseCrashlytics.getInstance().setCustomKey(LogMessages.cameraIdKey, cameraId);
            // For function "openCamera", screen "MainActivity" and description "busy", the line
            // reads "Exception at openCamera in MainActivity: busy".
            logToCrashlytics(LogMessages.exceptionAtPrefix
                    + fNameTillException + LogMessages.inSeparator + screenName + ": " + description);
            logException(exp);
        }
    }

    //region Logging Events
    public static class EventBuilder{
        /**
         * Parameters collect in this Bundle as the put methods are chained; sendEvent reads the
         * bundle and eventName directly.
         */
        Bundle params;
        String eventName;

        public EventBuilder(String eventName) {
            this.eventName = eventName;
            params = new Bundle();
        }

        public EventBuilder putString(String key, String value){
            params.putString(key, value);
            return this;
        }

        /**
         * The cast needs an Integer at runtime: a Long or Double throws ClassCastException, and
         * null throws NullPointerException on unboxing.
         */
        public EventBuilder putInt(String key, Number value){
            params.putInt(key, (Integer) value);
            return this;
        }
    }

    /**
     * The builder is not reset after sending, so passing it again sends the same event and
     * parameters.
     */
    public void sendEvent(EventBuilder builder){
        if (analyticsEnabled)
            firebaseAnalytics.logEvent(builder.eventName, builder.params);
    }

    public void logPermissionResult(String permitFor, boolean granted, boolean neverAskAgain){
        // A denial with neverAskAgain reads "Denied with NEVER ASK AGAIN"; when granted,
        // neverAskAgain is ignored.
        String result = granted ? LogMessages.grantedText : LogMessages.deniedText;
        if (!granted){
            if (neverAskAgain) result += LogMessages.neverAskAgainSuffix;
        }
        if (MyApplicationClass.flashAvailable) {
            sendEvent(new EventBuilder(LogMessages.permissionKey)
                    .putString(LogMessages.activityNameKey, screenName)
                    .putString(LogMessages.permitForKey, permitFor)
                    .putString(LogMessages.resultKey, result)
            );
            // For permitFor "Camera" and a plain denial, the breadcrumb is "Camera Permission
            // Denied by user.".
            logToCrashlytics(permitFor + " " + LogMessages.permissionKey + " " + result + LogMessages.getByUserSuffix());
        }
    }

    public void logContentSelected(String contentType, String itemName, String itemId){
        // A null extra sends the call down the no-extra branch.
        logContentSelectedWithExtra(contentType, itemName, itemId, null);
    }

    public void logContentSelectedWithExtra(String contentType, String itemName, String itemId, String extra){
        // Null and empty extras are treated alike; only a non-empty extra adds the Extra parameter
        // and the ". Extra: " tail to the breadcrumb.
        if (extra != null && !extra.equals("")) {
            if (MyApplicationClass.flashAvailable)
                logToCrashlytics(LogMessages.userSelectedPrefix + itemName + " " + contentType
                        + LogMessages.inSeparator + screenName + LogMessages.getExtraSeparator() + extra);
            if (analyticsEnabled) {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
                params.putString(LogMessages.extraKey, extra);
                params.putString(LogMessages.activityNameKey, screenName); // Additional info: Activity
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            }
        } else {
            if (MyApplicationClass.flashAvailable)
                logToCrashlytics(LogMessages.userSelectedPrefix + itemName + " " + contentType
                        + LogMessages.inSeparator + screenName + ".");
            if (analyticsEnabled) {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
                params.putString(LogMessages.activityNameKey, screenName); // Additional info: Activity
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            }
        }

        // The selection counter is raised on every call, whatever the flags, in the same backup
        // preferences file as the exception counter.
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.sharedPreferences_backup), Context.MODE_PRIVATE);
        int count = sharedPref.getInt(selectCountKey, 0) + 1;
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(selectCountKey, count);
        editor.apply();

        // Only selections on the screen named exactly "MainActivity" advance the two shared
        // counters; a null screenName would throw here.
        if (screenName.equals("MainActivity")){
            MyApplicationClass.actionsSinceAd++;
            MyApplicationClass.actionCount++;
        }
    }
    //endregion
}
