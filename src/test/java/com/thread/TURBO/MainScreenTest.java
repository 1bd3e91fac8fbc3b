/*
 * Signs in a participant added to the backend and checks that the activities tab lists the lung
 * function test but not the skin check. A tap on the listed task must open SpirometerActivity.
 */
package com.thread.TURBO;

import com.thread.TURBO.start.AppDriver;
import com.thread.TURBO.start.StudyServices;
import com.thread.TURBO.ui.SpirometerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import studybackend.StudyBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The activities tab after signing in: the day's task from the study's schedules starts its activity. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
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
    public void aTapOnTodaysTaskStartsItsActivity() {
        assertTrue(driver.texts().toString(), driver.texts().contains("Lung function test"));
        // Skin check is expected to be left off today's list.
        assertTrue(!driver.texts().contains("Skin check"));
        driver.tap("text:Lung function test");
        // The class is compared exactly, so a subclass or any other screen in front would fail the
        // test.
        assertEquals(SpirometerActivity.class, driver.current().getClass());
    }
}
