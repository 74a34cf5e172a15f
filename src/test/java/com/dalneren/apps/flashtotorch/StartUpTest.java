/*
 * Checks what the main screen stores and reports at start-up: counters in the backup preferences,
 * analytics events read from the FirebaseAnalytics log tag, the consent dialog and notification
 * permission request, and a notification for a downloaded update. events() reads the captured log
 * and then clears it, so each call sees only the events since the previous call. sent() matches an
 * event by its prefix. Each test begins with newProcess and torchService, and a further newProcess
 * call within a test stands for a later launch.
 */
package com.dalneren.apps.flashtotorch;

import static com.dalneren.apps.flashtotorch.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dalneren.apps.flashtotorch.ui.MainActivity;
import com.dalneren.apps.flashtotorch.ui.ScreenLightActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import app.torch.KeyCodes;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /**
     * The backup preferences, read after each start for the counters under ba, bb and bc.
     */
    private SharedPreferences backup;

    @Before
    public void setUp() {
        newProcess();
        torchService();
        backup = prefs(R.string.sharedPreferences_backup);
    }

    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) events.add(item.msg);
        // Clearing the log after reading it keeps one step's events out of the next step's checks.
        ShadowLog.clear();
        return events;
    }

    private static boolean sent(List<String> events, String start) {
        // A prefix match ignores the rest of a logged bundle, so "Start_App" matches however its
        // parameters print.
        for (String event : events) if (event.startsWith(start)) return true;
        return false;
    }

    @Test
    public void startsAreCountedAndFirstRunsAndUpgradesReported() {
        startAnswered(MainActivity.class);
        // After the first start, both the ba counter and the session count read 1.
        assertEquals(1, backup.getInt("ba", 0));
        assertEquals(1, backup.getInt(KeyCodes.keySessionCount, 0));
        List<String> events = events();
        assertTrue(sent(events, "Start_App"));
        assertTrue(sent(events, "New_Install"));
        // A first run has no earlier version to report, so Old_Version is logged as Unknown.
        assertTrue(sent(events, "Update_first_open Bundle[{Old_Version=Unknown"));

        // the same version again, in a new process: only counted
        newProcess();
        start(MainActivity.class);
        // A second start of the same version only raises the counter to 2, with no install or
        // update event.
        assertEquals(2, backup.getInt("ba", 0));
        events = events();
        assertTrue(sent(events, "Start_App"));
        assertFalse(sent(events, "New_Install"));
        assertFalse(sent(events, "Update_first_open"));

        // backed-up preferences on a new device, from a version with a changed alarm
        newProcess();
        // Removing db and bd while keeping an alarm hour imitates preferences restored from backup
        // onto a new device, which must be reported as a reinstall and an update.
        prefs(R.string.sharedPreferences_device).edit().remove("db").apply();
        backup.edit().remove("bd").apply();
        prefs(R.string.sharedPreferences_reset).edit().putInt(MainActivity.alarmHourKey, 7).apply();
        start(MainActivity.class);
        events = events();
        assertTrue(sent(events, "Reinstall"));
        assertTrue(sent(events, "Update_first_open Bundle[{Old_Version=1.2.5"));
        // The stored alarm hour must lead to the alarm reset flag being set.
        assertTrue(prefs(R.string.sharedPreferences_reset).getBoolean(MainActivity.alarmResetKey, false));
    }

    @Test
    public void selectionAndExceptionCountsAreReportedWithTheNextStart() {
        startAnswered(MainActivity.class).get().findViewById(R.id.btn_settings).performClick();
        // Opening settings must have counted at least one selection in bb; bc is then set by hand
        // to 2, and events() discards this start's events.
        int selections = backup.getInt("bb", 0);
        assertTrue(selections > 0);
        backup.edit().putInt("bc", 2).apply();
        events();

        newProcess();
        start(MainActivity.class);
        // The next start reports both counts in one event, then resets bb and bc to 0; the -1
        // default shows that the keys were written as 0 rather than removed.
        assertTrue(sent(events(), "Events_per_session Bundle[{Content_Selects=" + selections + ", Exceptions=2}]"));
        assertEquals(0, backup.getInt("bb", -1));
        assertEquals(0, backup.getInt("bc", -1));
    }

    @Test
    public void consentIsAskedOnceAndNotificationsRequestedOncePerProcess() {
        startAnswered(MainActivity.class);
        assertTrue(prefs(R.string.sharedPreferences_device).getBoolean(
                com.dalneren.apps.flashtotorch.ui.SettingsActivity.deviceConsentKey, false));
        // The first started activity must be the system request for POST_NOTIFICATIONS alone.
        Intent request = shadowOf(app()).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));

        android.app.Dialog consent = latestDialog();
        start(ScreenLightActivity.class);
        // Starting another screen in the same process must show no new consent dialog and must not
        // request the permission again.
        assertSame(consent, latestDialog());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void aDownloadedUpdateIsAnnouncedByANotification() {
        // The permission is granted and n1.b_2 is set before the start, so start-up sees both.
        grant(Manifest.permission.POST_NOTIFICATIONS);
        n1.b_2.setInstallStatus(11);
        startAnswered(MainActivity.class);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id 2114; its content intent must reopen MainActivity
        // with completedFlexiUpdate set to true.
        Notification notification = shadowOf(manager).getNotification(2114);
        assertEquals(app().getString(R.string.update_notification_title), shadowOf(notification).getContentTitle().toString());
        Intent restart = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("completedFlexiUpdate", false));
    }
}
