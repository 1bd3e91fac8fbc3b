package com.thread.TURBO;

import com.thread.TURBO.start.AppDriver;
import com.thread.TURBO.start.StudyServices;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import studybackend.StudyBackend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Time travel opened from the portal's "change study date": tomorrow's tasks, then back to today's. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimeTravelTest {
    private StudyBackend backend;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        backend = StudyServices.backend();
        backend.addStaff("admin@example.com", "Portal123!", "SystemAdmin");
        backend.addParticipant("pat@example.com", "Secret123!");
        driver = AppDriver.on(backend);
        driver.launch();
        driver.settle();
        // The three-finger touch leads to the portal sign-in, where the admin's e-mail and
        // password go.
        driver.touchThree("id:fragment_frame");
        driver.type("id:et_email", "admin@example.com");
        driver.type("id:et_pswd", "Portal123!");
        driver.tap("id:bt_next");
        driver.tap("id:btn_change_study_date_time");
        driver.signIn("pat@example.com", "Secret123!");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void tomorrowListsStudyDayTwosTasksAndResetBringsBackToday() {
        driver.touchThree("id:tvDate");
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // When tomorrow is in the next month (today the 31st, tomorrow the 1st), the calendar
        // moves on a month first, or the tap on "1" would pick this month's first.
        if (tomorrow.getMonthValue() != LocalDate.now().getMonthValue()) driver.tap("id:next_month");
        driver.tap("text:" + tomorrow.getDayOfMonth());
        driver.type("id:txt_time_hrs", "9");
        driver.type("id:txt_time_min", "30");
        driver.tap("id:btn_confirm");
        // Prints every visible text if the assertion fails.
        assertTrue(driver.texts().toString(), driver.texts().contains("Skin check"));
        driver.touchThree("id:tvDate");
        driver.tap("id:btn_reset_today");
        assertFalse(driver.texts().toString(), driver.texts().contains("Skin check"));
        assertTrue(driver.texts().contains("Lung function test"));
    }
}
