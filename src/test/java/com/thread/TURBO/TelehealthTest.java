package com.thread.TURBO;

import com.thread.TURBO.start.AppDriver;
import com.thread.TURBO.start.StudyServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import studybackend.StudyBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Telehealth visits booked from the activities tab: the visit kind, a day and a time, confirmed. */
@RunWith(RobolectricTestRunner.class)
public class TelehealthTest {
    private StudyBackend backend;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        backend = StudyServices.backend();
        backend.addParticipant("tom@example.com", "Secret123!");
        driver = AppDriver.on(backend);
        driver.launch();
        driver.signIn("tom@example.com", "Secret123!");
        driver.run(List.of("task open telehealth-visit"));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void aVideoVisitIsBookedOnTheDayAndTimeChosen() {
        driver.tap("id:cv_telehealth");
        driver.waitFor(0);
        driver.choose("id:slot_list", 2);
        driver.choose("id:slot_list", 1);
        driver.tap("id:confirmBtn");
        driver.waitFor(0);
        assertTrue(driver.texts().toString(), driver.texts().contains("Your appointment is booked"));
        List<String> uploads = backend.uploads();
        assertEquals(1, uploads.size());
        assertTrue(uploads.get(0), uploads.get(0).matches("appointment Telehealth Scheduled of tom@example.com at .*T09:00:00Z"));
    }
}
