/*
 * Sends two notifications to a signed-in participant and checks that the bell counts one as
 * unread. Opening the drawer must list the welcome message, and clear all, once confirmed, must
 * leave the no-notifications text.
 */
package com.thread.TURBO;

import com.thread.TURBO.start.AppDriver;
import com.thread.TURBO.start.StudyServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import studybackend.StudyBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The bell on the activities tab: the unread count, the drawer's list and clear all. */
@RunWith(RobolectricTestRunner.class)
public class NotificationDrawerTest {
    private StudyBackend backend;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        backend = StudyServices.backend();
        backend.addParticipant("pat@example.com", "Secret123!");
        driver = AppDriver.on(backend);
        driver.launch();
        driver.signIn("pat@example.com", "Secret123!");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void theBellShowsTheUnreadCountAndClearAllEmptiesTheDrawer() {
        // The two notifications differ in their last two arguments, and only one of them is
        // counted as unread below.
        backend.notify("pat@example.com", "Welcome to the study!", null, true);
        backend.notify("pat@example.com", "Time for your lung function test", "lung-test", false);
        // Going to Profile and back shows the activities tab again after the notifications exist,
        // so the count reflects them.
        driver.tap("text:Profile");
        driver.tap("text:Activities");
        assertEquals("1", ((android.widget.TextView) driver.find("id:text_count_notification")).getText().toString());
        driver.tap("id:viewSlide");
        // Gives the drawer's list time to load before its texts are read.
        driver.waitFor(1);
        assertTrue(driver.texts().toString(), driver.texts().contains("Welcome to the study!"));
        driver.tap("id:textClearAll");
        // Confirms clear all with the dialog's positive button.
        driver.tap("id:button1");
        assertTrue(driver.texts().toString(), driver.texts().contains("You have no notifications."));
    }
}
