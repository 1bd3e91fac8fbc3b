package com.thread.TURBO;

import android.app.NotificationManager;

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
        driver.run(Arrays.asList("siteteam visit rita@example.com Phonecall 60 +1-6085550142"));
        driver.signIn("rita@example.com", "Remind3r!");
        // the day's task reminder, which the schedule sync arms, may come first at some hours of the day
        List<String> texts = new ArrayList<>();
        for (int fired = 0; fired < 3 && !texts.contains(VISIT_REMINDER); fired++) {
            driver.run(Arrays.asList("alarms fire"));
            texts.clear();
            for (android.service.notification.StatusBarNotification posted : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getActiveNotifications()) {
                texts.add(String.valueOf(posted.getNotification().extras.getCharSequence("android.text")));
            }
        }
        assertTrue(texts.toString(), texts.contains(VISIT_REMINDER));
    }
}
