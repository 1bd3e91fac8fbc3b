/*
 * Drives the app through a scripted driver against an in-process study backend to check two
 * things: that a push reaches the signed-in participant, and that signing out clears the device's
 * token, notifications, reminders and onboarding state. setUp gives each test a fresh backend
 * holding one participant and launches the app before the test body runs. tearDown stops that
 * backend, so the next test starts with no participants.
 */
package com.thread.TURBO;

import android.app.NotificationManager;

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

/** Push messages and the sign-out reset (a class of its own: the app's process starts again in it, and its prompt count outlives a test). */
@RunWith(RobolectricTestRunner.class)
public class PushSignOutTest {
    private StudyBackend backend;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        backend = StudyServices.backend();
        backend.addParticipant("rita@example.com", "Remind3r!");
        driver = AppDriver.on(backend);
        // Launching here means the test body begins on the app's first start screen, where
        // openSignIn continues.
        driver.launch();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void aPushToTheRegisteredDeviceIsPostedAndSignOutRemovesItsTokenAndLeavesAFreshInstall() throws Exception {
        driver.openSignIn();
        driver.run(Arrays.asList("type id:et_email rita@example.com", "type id:et_pswd Remind3r!", "tap id:bt_next",
                "type id:pincode 1234", "type id:pincode 1234", "tap id:submit"));
        driver.tap("id:button1");
        // Sign-in with passcode creation registers exactly one device token, which is the count
        // the emptiness check after sign-out starts from.
        assertEquals(1, backend.byEmail("rita@example.com").deviceTokens.size());
        driver.run(Arrays.asList("participant push rita@example.com A new activity is ready.", "notification tap"));
        // Tapping the posted notification opens MainActivity, whose activities list then shows the
        // "Daily check" task.
        assertEquals(MainActivity.class, driver.current().getClass());
        assertTrue(driver.texts().toString(), driver.texts().contains("Daily check"));
        // a second push, left unread: sign-out must take it away
        driver.run(Arrays.asList("participant push rita@example.com Your visit is tomorrow."));
        // Two pushes were sent, but the first was opened by its tap, so only the unread second one
        // is still active here.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getActiveNotifications().length);
        driver.run(Arrays.asList("tap text:Profile", "tap id:sign_out", "tap text:Sign out"));
        assertTrue(backend.byEmail("rita@example.com").deviceTokens.isEmpty());
        // the reset left a fresh install: no alarm left posts a reminder, and the next start asks for the country again
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.AlarmManager.class));
        // The scheduled list is copied first, because firing an alarm can change that list while
        // the loop walks it.
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : new java.util.ArrayList<>(alarms.getScheduledAlarms())) alarms.fireAlarm(alarm);
        // Lets the work started by the fired alarms finish, so the count below would see any
        // reminder they post.
        driver.settle();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getActiveNotifications().length);
        // restart returns the activity shown on a new start; the country screen means onboarding
        // begins again.
        assertEquals(CountryAndLanguageSelectionActivity.class, driver.restart().getClass());
    }
}
