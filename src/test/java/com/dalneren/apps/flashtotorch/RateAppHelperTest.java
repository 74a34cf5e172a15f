/*
 * Robolectric tests of the rate-app prompt: when shouldShowRateDialog finds a prompt due, and
 * where each dialog button leads. Prompt state is split between static counters in
 * MyApplicationClass and the backup preferences, under ba, be, bf and KeyCodes keys, and the tests
 * set both. The like dialog leads either to a rate dialog or to a feedback dialog; the tests step
 * through them with click, which presses a button on the latest dialog and drains the looper.
 */
package com.dalneren.apps.flashtotorch;

import static com.dalneren.apps.flashtotorch.Harness.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.dalneren.apps.flashtotorch.classes.MyApplicationClass;
import com.dalneren.apps.flashtotorch.classes.RateAppHelper;
import com.dalneren.apps.flashtotorch.ui.MagnifyActivity;
import com.dalneren.apps.flashtotorch.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import app.torch.KeyCodes;

@RunWith(RobolectricTestRunner.class)
public class RateAppHelperTest {
    private MainActivity main;
    /**
     * Backup preferences, read directly to check the counters and the bf flag after each dialog.
     */
    private SharedPreferences backup;

    @Before
    public void setUp() {
        newProcess();
        torchService();
        backup = prefs(R.string.sharedPreferences_backup);
    }

    /** Started for the given time, after the given number of earlier sessions. */
    private void startAfter(int earlierStarts) {
        // Writes the same count under ba and keySessionCount before the screen starts;
        // startAfter(10) is what lets the magnify click in whenDue show the prompt.
        backup.edit().putInt("ba", earlierStarts).putInt(KeyCodes.keySessionCount, earlierStarts).apply();
        main = startAnswered(MainActivity.class).get();
    }

    /**
     * Sets the static launch and session counts and moves keyFirstLaunchTime back by the given
     * number of days before shouldShowRateDialog is called.
     */
    private static void due(int launches, int sessions, long lastPromptDaysAgo) {
        MyApplicationClass.launchCount = launches;
        MyApplicationClass.sessionCount = sessions;
        prefs(R.string.sharedPreferences_backup).edit().putLong(KeyCodes.keyFirstLaunchTime,
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(lastPromptDaysAgo)).apply();
    }

    @Test
    public void theFirstAndTheLaterPromptsHaveTheirOwnThresholds() {
        startAfter(0);
        // first prompt: more than 10 launches, or 2 days and more than 3 launches; more than 2 sessions
        due(11, 3, 0);
        // 11 launches pass the launch rule alone; 4 launches after 2 days pass the time rule; 3
        // launches fail because 3 is not more than 3; 2 sessions fail whatever the launch count.
        assertTrue(RateAppHelper.shouldShowRateDialog(main));
        due(4, 3, 2);
        assertTrue(RateAppHelper.shouldShowRateDialog(main));
        due(3, 3, 2);
        assertFalse(RateAppHelper.shouldShowRateDialog(main));
        due(11, 2, 0);
        assertFalse(RateAppHelper.shouldShowRateDialog(main));

        // later prompts: more than 20 launches, or 5 days and more than 5 launches
        backup.edit().putInt("be", 2).apply();
        // With be at 2 the later thresholds apply: 11 launches on day 0 now fail, 6 launches after
        // 5 days pass, and 21 launches pass alone.
        due(11, 3, 0);
        assertFalse(RateAppHelper.shouldShowRateDialog(main));
        due(6, 3, 5);
        assertTrue(RateAppHelper.shouldShowRateDialog(main));
        due(21, 3, 0);
        assertTrue(RateAppHelper.shouldShowRateDialog(main));

        // bf set to false turns prompts off even with 21 launches and 3 sessions still set.
        backup.edit().putBoolean("bf", false).apply();
        assertFalse(RateAppHelper.shouldShowRateDialog(main));
    }

    /**
     * Presses a button on the latest dialog, cast to the AppCompat AlertDialog, then drains the
     * looper so the dialog that follows is shown.
     */
    private static void click(int button) {
        ((AlertDialog) latestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void whenDueTheLikeDialogLeadsToTheStore() {
        startAfter(10);
        // The magnify click still opens MagnifyActivity, and the dialog with the lta message shows
        // as well.
        main.findViewById(R.id.btn_magnify).performClick();
        idle();
        assertEquals(MagnifyActivity.class.getName(), startedScreen().getComponent().getClassName());
        assertEquals(app().getString(R.string.lta_dialog_message), shownMessage());

        // Yes leads to the rta dialog; yes again sends a store intent for this package and turns
        // bf off.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app().getString(R.string.rta_dialog_message), shownMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        Intent store = startedIntent();
        assertEquals("market://details?id=com.dalneren.apps.flashtotorch", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertFalse(backup.getBoolean("bf", true));
    }

    @Test
    public void notLikingItLeadsToTheFeedbackMail() {
        startAfter(10);
        // The dialog is shown directly here instead of through a magnify click.
        new RateAppHelper(main).showDialog();
        idle();
        // No turns bf off at once and opens the fta dialog, whose positive button sends
        // ACTION_SENDTO with email_to as the only address.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(backup.getBoolean("bf", true));
        assertEquals(app().getString(R.string.fta_dialog_message), shownMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        Intent mail = startedIntent();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{app().getString(R.string.email_to)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void laterRecordsThePromptAndNeverTurnsItOff() {
        startAfter(10);
        long before = System.currentTimeMillis();
        new RateAppHelper(main).showDialog();
        idle();
        // Yes, then the rta dialog's negative button: bf stays true, be rises above 1, ba and
        // launchCount go back to 0, and keyFirstLaunchTime is set to the current time.
        click(AlertDialog.BUTTON_POSITIVE);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(backup.getBoolean("bf", true));
        assertTrue(backup.getInt("be", 1) > 1);
        assertEquals(0, backup.getInt("ba", -1));
        assertEquals(0, MyApplicationClass.launchCount);
        assertTrue(backup.getLong(KeyCodes.keyFirstLaunchTime, 0) >= before);

        // A second round, ending with the neutral button instead, turns bf off.
        new RateAppHelper(main).showDialog();
        idle();
        click(AlertDialog.BUTTON_POSITIVE);
        click(AlertDialog.BUTTON_NEUTRAL);
        assertFalse(backup.getBoolean("bf", true));
    }

    /**
     * Text of the message view in the latest dialog.
     */
    private static String shownMessage() {
        return ((android.widget.TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
