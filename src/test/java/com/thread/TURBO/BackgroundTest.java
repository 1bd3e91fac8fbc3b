/*
 * Each test starts with a fresh local study backend holding one participant and launches the app
 * against it under Robolectric. Background work is driven by command scripts such as "alarms fire"
 * and "notification tap <id>". Results are read from Robolectric's shadow notification manager,
 * alarm manager and log, and from the backend's participant record.
 */
package com.thread.TURBO;

import android.app.NotificationManager;
import android.service.notification.StatusBarNotification;

import com.thread.TURBO.start.AppDriver;
import com.thread.TURBO.start.StudyServices;
import com.thread.TURBO.ui.CountryAndLanguageSelectionActivity;
import com.thread.TURBO.ui.MainActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import studybackend.StudyBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What runs without a screen after signing in: reminders, push messages, token renewal, the offline alert. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private StudyBackend backend;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        backend = StudyServices.backend();
        backend.addParticipant("rita@example.com", "Remind3r!");
        driver = AppDriver.on(backend);
        driver.launch();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Signs in; the notification prompt (not shown again once notifications were allowed) is turned down. */
    private void signIn() throws Exception {
        driver.openSignIn();
        driver.run(Arrays.asList("type id:et_email rita@example.com", "type id:et_pswd Remind3r!", "tap id:bt_next",
                "type id:pincode 1234", "type id:pincode 1234", "tap id:submit"));
        if (driver.find("id:button2") != null) driver.tap("id:button2");
    }

    /**
     * Fails unless exactly one notification is active, so a test that calls this must expect a
     * single posted notification.
     */
    private static StatusBarNotification posted() {
        StatusBarNotification[] all = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getActiveNotifications();
        assertEquals(1, all.length);
        return all[0];
    }

    @Test
    public void theStudysReminderGoesOffAndItsTapOpensTheDaysActivities() throws Exception {
        signIn();
        // Firing the scheduled alarms must post only the reminder; its tap must then open
        // MainActivity with the daily check listed.
        driver.run(Arrays.asList("alarms fire"));
        StatusBarNotification reminder = posted();
        assertEquals("Time for your daily check: it takes two minutes.", reminder.getNotification().extras.getCharSequence("android.text").toString());
        driver.run(Arrays.asList("notification tap " + reminder.getId()));
        assertEquals(MainActivity.class, driver.current().getClass());
        assertTrue(driver.texts().toString(), driver.texts().contains("Daily check"));
    }

    @Test
    public void theTokenIsRenewedAtStartAndARefusedRenewalSignsOut() throws Exception {
        signIn();
        // Signing in counts one renewal; once the backend expires the session, the renewal at
        // restart is refused, and entering the passcode shows the expiry message whose Sign in
        // leads back to country and language selection.
        assertEquals(1, backend.byEmail("rita@example.com").renewals);
        backend.expireSessions("rita@example.com");
        driver.restart();
        driver.type("id:pincode", "1234");
        assertTrue(driver.texts().toString(), driver.texts().contains("Your session has expired. Please sign in again."));
        driver.tap("text:Sign in");
        assertEquals(CountryAndLanguageSelectionActivity.class, driver.current().getClass());
    }

    @Test
    public void withoutTheNetworkTheOfflineAlertIsPostedTwoMinutesLater() throws Exception {
        signIn();
        // lost and noticed bracket the moment the app learned of the loss; for example, with lost
        // at 1000 and noticed at 1050, a trigger at 121020 gives at = 1020 and passes.
        long lost = System.currentTimeMillis();
        driver.network(false);
        long noticed = System.currentTimeMillis();
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.AlarmManager.class));
        long at = alarms.peekNextScheduledAlarm().getTriggerAtMs() - 120_000;
        // two minutes after the app heard the network was lost (the app's alarms read the computer's clock)
        assertTrue("alarm " + (at - lost) + " ms after two minutes", at >= lost && at <= noticed);
        // The tap on notification id 0, the offline alert, must open MainActivity.
        driver.run(Arrays.asList("alarms fire", "notification tap 0"));
        assertEquals(MainActivity.class, driver.current().getClass());
    }

    @Test
    public void theOfflineAlertIsCancelledWhenTheNetworkComesBackWhileAway() throws Exception {
        signIn();
        // Going home between the two changes means the network comes back while the app is in the
        // background.
        driver.run(Arrays.asList("network off", "home", "network on"));
        // the offline alert (id 0) is gone; the study's reminders stay
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.AlarmManager.class)).getScheduledAlarms()) {
            // A remaining alarm without the id extra reads as -1 and passes; only an alarm holding
            // id 0 fails.
            android.content.Intent alert = shadowOf(alarm.operation).getSavedIntent();
            assertTrue("alarm left: " + alert.getExtras(), alert.getIntExtra("AlertReceiver.KEY_NOTIFICATION_ID", -1) != 0);
        }
    }

    /**
     * Once configured (the start after signing in), the app's log lines go through the disk adapter's
     * handler thread to the telemetry logger, with the study's tags.
     */
    @Test
    public void aLogLineReachesTheTelemetryLoggerWithTheStudysTags() throws Exception {
        signIn();
        driver.restart();
        driver.type("id:pincode", "1234");
        // Only the start of the tags is matched, so further tags may follow the study id.
        String study = " tags={studyId=3f0aa4dd-6c94-4054-91fb-4103928f0709";
        // the disk adapter's thread handles what was logged so far
        for (android.os.Looper looper : org.robolectric.shadows.ShadowLooper.getAllLoopers()) if (looper.getThread().getName().equals("Datadog")) shadowOf(looper).idle();
        // One log line must carry both the study's tag and a deviceTimezone attribute.
        assertTrue(org.robolectric.shadows.ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(study) && l.msg.contains("deviceTimezone=")));
    }
}
