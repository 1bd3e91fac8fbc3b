package com.thread.TURBO;

import com.thread.TURBO.start.AppDriver;
import com.thread.TURBO.start.StudyServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import studybackend.StudyBackend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Survey steps beyond the plain questions: Wong-Baker faces, the daily summary, pre-population and media. */
@RunWith(RobolectricTestRunner.class)
public class SurveyStepsTest {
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

    private String uploads() {
        return String.join("\n", backend.uploads());
    }

    /** Next waits for a face; the face tapped is uploaded as its number. */
    @Test
    public void wongBakerFaceIsTheAnswer() throws Exception {
        driver.run(Arrays.asList("task open pain-faces"));
        assertFalse(driver.find("id:rsb_submit_bar_positive").isEnabled());
        driver.run(Arrays.asList("tap text:4 Hurts little more", "tap id:rsb_submit_bar_positive", "tap id:btDone", "wait 2"));
        assertTrue(uploads(), uploads().contains("\"hurt\" \"WongBaker\" answer=\"4\""));
    }
}
