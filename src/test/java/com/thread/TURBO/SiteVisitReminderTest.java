package com.thread.TURBO;

import android.app.AlarmManager;
import android.content.Intent;

import com.thread.TURBO.receiver.SiteVisitNotificationReceiver;
import com.thread.TURBO.start.AppDriver;
import com.thread.TURBO.start.StudyServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import studybackend.StudyBackend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A site visit's reminder (a class of its own: the reminders and alarms of the app's other tests outlive them). */
@RunWith(RobolectricTestRunner.class)
public class SiteVisitReminderTest {
    private static final String VISIT_REMINDER = "Your Phonecall visit with the site team starts in 15 minutes.";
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

    @Test
    public void aVisitTheSiteTeamArrangedIsRemindedOfBeforeItStarts() throws Exception {
        driver.signIn("rita@example.com", "Remind3r!");
        // an on-demand release first: the tab hears of it once, so its later syncs keep the visit
        driver.run(Arrays.asList("participant socket rita@example.com onDemandActivity", "wait 1", "tap id:action_profile", "tap id:action_activities", "wait 1",
                "siteteam visit rita@example.com Phonecall 60 +1-6085550142", "tap id:action_profile", "tap id:action_activities", "wait 1"));
        // the visit's reminder is armed from the stored visit notifications; the activities tab's sync
        // stores them in the background and may read them back before they are in: its next sync arms it
        driver.run(Arrays.asList("pull id:swipe_refresh", "wait 1"));
        assertTrue(visitReminderArmed());
        // the day's task reminder, which the schedule sync arms, may come first
        List<String> texts = new ArrayList<>();
        for (int fired = 0; fired < 3 && !texts.contains(VISIT_REMINDER); fired++) {
            driver.run(Arrays.asList("alarms fire"));
            texts = driver.notificationTexts();
        }
        assertTrue(texts.toString(), texts.contains(VISIT_REMINDER));
    }

    private static boolean visitReminderArmed() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if (fired.getComponent() != null && fired.getComponent().getClassName().equals(SiteVisitNotificationReceiver.class.getName())) return true;
        }
        return false;
    }
}
