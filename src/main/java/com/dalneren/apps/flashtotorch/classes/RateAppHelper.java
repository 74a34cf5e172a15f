/*
 * Drives a rate-the-app prompt. shouldShowRateDialog decides whether to prompt from stored
 * preferences, network state, remote-config thresholds and process-wide launch and session
 * counters, and showDialog opens the first of a chain of dialog fragments. The initial dialog
 * sends a positive answer on to the rating dialog. A neutral or negative answer turns prompting
 * off and goes to the feedback dialog instead. The rating dialog can open the store listing and
 * the feedback dialog can open an email app, while closing any of them records that a prompt was
 * shown. All state lives in one private preferences file: an enabled flag, a count of recorded
 * prompts and the start time of the current waiting period, and a skipRecord flag passed down
 * through fragment arguments turns the record and disable steps into no-ops.
 */
package com.dalneren.apps.flashtotorch.classes;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dalneren.apps.flashtotorch.R;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.torch.UiLabels;
import app.torch.KeyCodes;
import app.torch.AdConfigKeys;

public class RateAppHelper
{
    /**
     * Serves both as the analytics logger name and as the item id and item name of the view event
     * sent in showDialog.
     */
    private static String tag="RateThisApp";
    /**
     * Preference key for the number of recorded prompts. An absent value reads as 1, so it stays 1
     * until recordPromptShown first runs, which is how shouldShowRateDialog tells the first prompt
     * from later ones.
     */
    private static String launchCountKey="be";
    /**
     * Preference key for whether prompting is still allowed. An absent value reads as true; once
     * disablePrompt stores false, shouldShowRateDialog returns false from then on.
     */
    private static String enabledKey="bf";

    private SharedPreferences prefs;
    /**
     * Handed to the first dialog as skipRecord; while it is false, answering or closing the
     * dialogs updates the stored count, timestamp and enabled flag.
     */
    private boolean forceShow=false;
    private AppCompatActivity activity;
    private AnalyticsLogger tracker;

    /**
     * Opens the same private preferences file, by its resource name, that the static helpers open,
     * so every path reads and writes one shared store.
     */
    public RateAppHelper(AppCompatActivity activity)
    {
        this.activity=activity;
        tracker=new AnalyticsLogger(tag,activity);
        prefs = activity.getSharedPreferences(
                activity.getString(R.string.sharedPreferences_backup), Context.MODE_PRIVATE);
    }

    /**
     * First dialog of the chain; it asks whether the user likes the app and routes the answer to
     * RateDialog or FeedbackDialog.
     */
    public static class InitialPromptDialog extends DialogFragment
    {
        private static String argumentKey="m1";
        private AnalyticsLogger tracker;
        /**
         * Read back from the fragment arguments in onCreate, so it survives the fragment being
         * recreated; without arguments it stays false and recording happens.
         */
        private boolean skipRecord;

        /**
         * Keeps skipRecord in the argument bundle rather than only a field, because the framework
         * recreates fragments through the no-argument constructor and restores just the arguments.
         */
        public static InitialPromptDialog newInstance(boolean skipRecord)
        {
            InitialPromptDialog fragment=new InitialPromptDialog();
            Bundle args=new Bundle();
            args.putBoolean(argumentKey,skipRecord);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Uses tracker, which onCreateDialog sets before the dialog exists, so it is already
         * non-null whenever a cancel or dismiss arrives.
         */
        @Override
        public void onCancel(@NonNull DialogInterface dialog)
        {
            super.onCancel(dialog);
            tracker.logContentSelected(AnalyticsLogger.UiElementTypes.tapType,
                    UiLabels.likeAppCancel, UiLabels.ltaCancel);
            RateAppHelper.recordPromptShown(getContext(),skipRecord);
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            if(getArguments()!=null)
            {
                skipRecord=getArguments().getBoolean(argumentKey);
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
        {
            //Initialize references
            final Context context = getContext();
            // The host must be an AppCompatActivity or this cast fails; the button listeners use
            // its support fragment manager to show the next dialog.
            final AppCompatActivity activity = (AppCompatActivity) getActivity();
            // Created here so the button listeners and the later cancel and dismiss callbacks all
            // share this one logger.
            tracker = new AnalyticsLogger(tag,context);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.lta_dialog_title);
            builder.setMessage(R.string.lta_dialog_message);
            builder.setPositiveButton(R.string.lta_dialog_yes, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    tracker.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                            UiLabels.likeAppYes, UiLabels.ltaDialogYes);
                    // Passes the same skipRecord down the chain and does not disable prompting on
                    // this path; that is left to the choice made in the rating dialog.
                    RateDialog.newInstance(skipRecord).show(
                            activity.getSupportFragmentManager(), "r");
                }
            });
            builder.setNeutralButton(R.string.lta_dialog_medium, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    tracker.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                            UiLabels.likeAppMedium, UiLabels.ltaDialogMedium);
                    // A neutral answer turns prompting off before offering feedback, exactly as a
                    // negative answer does.
                    RateAppHelper.disablePrompt(context,skipRecord);
                    FeedbackDialog.newInstance(skipRecord).show(
                            activity.getSupportFragmentManager(), "f");
                }
            });
            builder.setNegativeButton(R.string.lta_dialog_no, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    tracker.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                            UiLabels.likeAppNo, UiLabels.ltaDialogNo);
                    RateAppHelper.disablePrompt(context,skipRecord);
                    FeedbackDialog.newInstance(skipRecord).show(
                            activity.getSupportFragmentManager(), "f");
                }
            });

            final Dialog dialog = builder.create();
            // Set on the dialog itself so the back key and outside taps are meant to leave the
            // user with only the buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        /**
         * Runs whenever the dialog closes, including after any button tap, so unless skipRecord is
         * set each closed dialog records a shown prompt; going from this dialog to the rating
         * dialog therefore advances the count twice.
         */
        @Override
        public void onDismiss(@NonNull DialogInterface dialog)
        {
            super.onDismiss(dialog);
            tracker.logContentSelected(AnalyticsLogger.UiElementTypes.tapType,
                    UiLabels.likeAppDismiss, UiLabels.ltaDismiss);
            RateAppHelper.recordPromptShown(getContext(),skipRecord);
        }
    }

    /**
     * Second dialog of the chain, offering to rate now, later or never.
     */
    public static class RateDialog extends DialogFragment
    {
        private static String argumentKey="m1";
        private AnalyticsLogger tracker;
        private boolean skipRecord;

        public static RateDialog newInstance(boolean skipRecord)
        {
            RateDialog fragment=new RateDialog();
            Bundle args=new Bundle();
            args.putBoolean(argumentKey,skipRecord);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCancel(@NonNull DialogInterface dialog)
        {
            super.onCancel(dialog);
            tracker.logContentSelected(AnalyticsLogger.UiElementTypes.tapType,
                    UiLabels.rateCancel, UiLabels.rateThisAppCancel);
            RateAppHelper.recordPromptShown(getContext(),skipRecord);
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            if(getArguments()!=null)
            {
                skipRecord=getArguments().getBoolean(argumentKey);
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
        {
            //Initialize references
            final Context context = getContext();
            tracker = new AnalyticsLogger(tag,context);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(R.string.rta_dialog_title);
            builder.setMessage(R.string.rta_dialog_message);
            builder.setPositiveButton(R.string.rta_dialog_now, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    tracker.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                            UiLabels.rateNow, UiLabels.rateThisAppNow);
                    // Opens the store and then disables prompting; the disable happens even when
                    // nothing could open the listing, because openPlayStore handles that case
                    // itself with a toast.
                    RateAppHelper.openPlayStore(context,tracker);
                    RateAppHelper.disablePrompt(context,skipRecord);
                }
            });
            builder.setNegativeButton(R.string.rta_dialog_later, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    tracker.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                            UiLabels.rateLater, UiLabels.rateThisAppLater);
                    // Later only records the prompt, restarting the waiting period in
                    // shouldShowRateDialog while leaving prompting enabled; the dismiss that
                    // follows records once more.
                    RateAppHelper.recordPromptShown(context,skipRecord);
                }
            });
            builder.setNeutralButton(R.string.rta_dialog_never, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    tracker.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                            UiLabels.rateNever, UiLabels.rateThisAppNever);
                    // Never turns prompting off for good without opening anything.
                    RateAppHelper.disablePrompt(context,skipRecord);
                }
            });

            final Dialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog)
        {
            super.onDismiss(dialog);
            tracker.logContentSelected(AnalyticsLogger.UiElementTypes.tapType,
                    UiLabels.rateDismiss, UiLabels.rateThisAppDismiss);
            RateAppHelper.recordPromptShown(getContext(),skipRecord);
        }
    }

    /**
     * Last dialog, reached after a neutral or negative first answer, offering to send feedback by
     * email.
     */
    public static class FeedbackDialog extends DialogFragment
    {
        private static String argumentKey="m1";
        private AnalyticsLogger tracker;
        private boolean skipRecord;

        public static FeedbackDialog newInstance(boolean skipRecord)
        {
            FeedbackDialog fragment=new FeedbackDialog();
            Bundle args=new Bundle();
            args.putBoolean(argumentKey,skipRecord);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCancel(@NonNull DialogInterface dialog)
        {
            super.onCancel(dialog);
            tracker.logContentSelected(AnalyticsLogger.UiElementTypes.tapType,
                    UiLabels.feedbackAppCancel, UiLabels.ftaCancel);
            RateAppHelper.recordPromptShown(getContext(),skipRecord);
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            if(getArguments()!=null)
            {
                skipRecord=getArguments().getBoolean(argumentKey);
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
        {
            //Initialize references
            final Context context = getContext();
            tracker = new AnalyticsLogger(tag,context);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.fta_dialog_title);
            builder.setMessage(R.string.fta_dialog_message);
            builder.setPositiveButton(R.string.fta_dialog_yes, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    tracker.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                            UiLabels.feedbackAppYes, UiLabels.ftaDialogYes);
                    // Passes this dialog's logger so a failure while building or starting the
                    // email intent is logged under the same tag.
                    RateAppHelper.sendEmail(context,tracker);
                }
            });
            builder.setNegativeButton(R.string.fta_dialog_no, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // A negative answer only logs, since the initial dialog has already disabled
                    // prompting on this path.
                    tracker.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType,
                            UiLabels.feedbackAppNo, UiLabels.ftaDialogNo);
                }
            });

            final Dialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog)
        {
            super.onDismiss(dialog);
            tracker.logContentSelected(AnalyticsLogger.UiElementTypes.tapType,
                    UiLabels.feedbackAppDismiss, UiLabels.ftaDismiss);
            RateAppHelper.recordPromptShown(getContext(),skipRecord);
        }
    }

    /**
     * Marks that a prompt was shown by bumping the stored prompt count and overwriting the
     * first-launch time with now, so the next days delay in shouldShowRateDialog is measured from
     * this moment. Example: a missing or stored count of 1 becomes 2, after which the later-prompt
     * thresholds apply.
     */
    private static void recordPromptShown(Context context,boolean skipRecord)
    {
        if(skipRecord)
        {
            return;
        }

        // Increment launch counter
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.sharedPreferences_backup), Context.MODE_PRIVATE);
        int launches = prefs.getInt(launchCountKey, 1) + 1;
        // Clears the in-memory launch counter that shouldShowRateDialog compares against its
        // launch thresholds, so launches must build up again before the next prompt.
        MyApplicationClass.launchCount = 0;//Reset number of launches

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(launchCountKey, launches);
        editor.putInt("ba", 0);//Reset number of app open in current session
        editor.putLong(KeyCodes.keyFirstLaunchTime ,System.currentTimeMillis());

        // apply writes to disk in the background, but the in-memory preferences hold the new
        // values at once, so a following shouldShowRateDialog call sees them.
        editor.apply();
    }

    /**
     * Turns prompting off for good by clearing the enabled flag; the prompt count and timestamp
     * are left as they are.
     */
    private static void disablePrompt(Context context,boolean skipRecord)
    {
        if(skipRecord)
        {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.sharedPreferences_backup), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(enabledKey, false);
        editor.apply();
    }

    /**
     * Builds a SENDTO intent with an empty mailto: URI so only email apps match, taking the
     * recipient and subject from string resources.
     */
    public static void sendEmail(Context context, final AnalyticsLogger tracker)
    {
        try
        {
            String to = context.getString(R.string.email_to);
            String subject = context.getString(R.string.email_subject);
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO).
                    setData(Uri.parse("mailto:")).
                    putExtra(Intent.EXTRA_EMAIL, new String[]{to}).
                    putExtra(Intent.EXTRA_SUBJECT, subject);
            // Starts the target as its own document task and, with no history, drops it from the
            // back stack once the user leaves it.
            int flags=Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_NO_HISTORY;
            emailIntent.addFlags(flags);

            try
            {
               context.startActivity(emailIntent);
            }
            catch (android.content.ActivityNotFoundException e)
            {
                // No installed app can handle mailto, so the user gets a toast instead of the
                // exception propagating.
                Toast.makeText(context,
                        R.string.no_app,
                        Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e)
        {
            // Any other failure, such as a missing string resource, is logged and otherwise
            // ignored.
            tracker.logException(e);
        }

    }

    /**
     * Tries the market URI bound to the Play Store app first, then the web listing with the
     * package restriction removed. It shows a toast only when neither can be opened, and it logs
     * any other exception.
     */
    public static void openPlayStore(Context context, final AnalyticsLogger tracker)
    {
        try
        {
            try
            {
                context.startActivity(buildStoreIntent("market://details?id="));
            }
            catch (android.content.ActivityNotFoundException e)
            {
                try
                {
                    context.startActivity(buildStoreIntent(
                            "http://play.google.com/store/apps/details?id=").setPackage(null));
                }
                catch (android.content.ActivityNotFoundException ex)
                {
                    Toast.makeText(context,
                            R.string.no_app,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
        catch (Exception e)
        {
            tracker.logException(e);
        }
    }

    public static Intent buildStoreIntent(String storeUri)
    {
        String applicationPackageName="com.dalneren.apps.flashtotorch";
        Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(storeUri + applicationPackageName));
        int flags=Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_NO_HISTORY;
        intent.addFlags(flags);
        // Setting the package restricts the URI to the Play Store app; openPlayStore's web
        // fallback clears it again, so a browser can open it when that app is absent.
        intent.setPackage("com.android.vending");
        return intent;
    }

    /**
     * Logs a view event for the prompt and then shows the initial dialog; it does not call
     * shouldShowRateDialog itself, so callers decide when to show it.
     */
    public void showDialog()
    {
        tracker.sendEvent(
                new AnalyticsLogger.EventBuilder("view_item")
                .putString("item_category",
                        AnalyticsLogger.UiElementTypes.dialogType)
                .putString("item_id", tag)
                .putString("item_name", tag));

        RateAppHelper.InitialPromptDialog.newInstance(forceShow).show(
                activity.getSupportFragmentManager(), "l");
    }

    /**
     * Returns true only when prompting is enabled, a network is connected, remote config switches
     * the feature on, the launch or time thresholds are met and the session count exceeds its
     * threshold; any exception inside the checks is logged and the result stays false.
     */
    public static boolean shouldShowRateDialog(Context context)
    {
        AnalyticsLogger tracker=new AnalyticsLogger(tag,context);
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.sharedPreferences_backup), Context.MODE_PRIVATE);

        boolean shouldShowDialog=false;
        // Go ahead only if the prompt is still enabled
        if(prefs.getBoolean(enabledKey, true))
        {
            try
            {
                // A null connectivity service or a missing active network both stop the check
                // here, the first through the catch below and the second through isConnected being
                // false.
                ConnectivityManager cm =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnected();

                if (isConnected)//Go ahead only if data is connected
                {
                    FirebaseRemoteConfig firebaseConfig = FirebaseRemoteConfig.getInstance();
                    if (firebaseConfig.getBoolean(AdConfigKeys.showRateThisApp)) {
                        // Get the various threshold metrics.
                        Long storedLaunch = prefs.getLong(KeyCodes.keyFirstLaunchTime, 0);

                        Date dateOfFirstLaunch = new Date();

                        // Zero means no waiting period has started, so the install time is stored
                        // as its start; if the package lookup fails, the current time is stored
                        // instead and the delay starts counting now.
                        if (storedLaunch == 0) {
                            //Get first install date of app
                            try {
                                PackageInfo packageInfo = context.getPackageManager()
                                        .getPackageInfo(context.getPackageName(), 0);
                                dateOfFirstLaunch = new Date(packageInfo.firstInstallTime);
                            } catch (PackageManager.NameNotFoundException e) {
                                tracker.logException(e);
                            }
                            //Save first install date
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putLong(KeyCodes.keyFirstLaunchTime, dateOfFirstLaunch.getTime());
                            editor.apply();
                        } else {
                            dateOfFirstLaunch = new Date(storedLaunch);
                        }

                        //Get number of days, number of launches and thresholds from firebase remote config
                        Long daysDelay = firebaseConfig.getLong(AdConfigKeys.laterPromptDaysDelay);
                        Long minLaunchesUntilPrompt = firebaseConfig.getLong(AdConfigKeys.laterPromptMinLaunches);
                        Long minLaunchesUntilForcedPrompt = firebaseConfig.getLong(AdConfigKeys.laterPromptForcedLaunches);

                        // A stored count of 1 means no prompt has been recorded yet, so the
                        // first-prompt thresholds replace the later-prompt ones.
                        if (prefs.getInt(launchCountKey, 1) == 1) {
                            //Use the values for first time prompt
                            daysDelay = firebaseConfig.getLong(AdConfigKeys.firstPromptDaysDelay);
                            minLaunchesUntilPrompt = firebaseConfig.getLong(AdConfigKeys.firstPromptMinLaunches);
                            minLaunchesUntilForcedPrompt = firebaseConfig.getLong(AdConfigKeys.firstPromptForcedLaunches);
                        }

                        // The required delay in milliseconds: a delay of 3 days gives 259,200,000
                        // ms. intValue truncates values outside the int range.
                        long requiredDelayMillis = TimeUnit.DAYS.toMillis(daysDelay.intValue());

                        //Check days since first launch
                        // or number of launches should be more than allowed
                        if (MyApplicationClass.launchCount > minLaunchesUntilForcedPrompt.intValue() ||
                                (new Date().getTime() - dateOfFirstLaunch.getTime() >=
                                        requiredDelayMillis
                                        && MyApplicationClass.launchCount > minLaunchesUntilPrompt.intValue())) {
                            // Reached when launches exceed the forced threshold regardless of
                            // time, or the delay has passed and launches exceed the normal
                            // threshold. Example: with a 3-day delay, 5 minimum and 10 forced
                            // launches, 6 launches after 4 days pass, 6 launches after 2 days do
                            // not, and 11 launches pass at any time.
                            Long maxSessionsInCurrentVersion =
                                    firebaseConfig.getLong(AdConfigKeys.minSessionsBeforeRate);

                            //Check number of sessions against the threshold
                            if (MyApplicationClass.sessionCount > maxSessionsInCurrentVersion.intValue()) {
                                // The session count must strictly exceed the remote threshold, so
                                // a threshold of 2 needs a third session.
                                shouldShowDialog = true;
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Logs the failure and leaves shouldShowDialog false, so an error never causes a
                // prompt.
                tracker.logException(e);
            }
        }
        return shouldShowDialog;
    }
}
