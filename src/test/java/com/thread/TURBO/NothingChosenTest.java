package com.thread.TURBO;

import com.thread.TURBO.start.AppDriver;
import com.thread.TURBO.start.StudyServices;
import com.thread.TURBO.ui.CountryAndLanguageSelectionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import studybackend.StudyBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Next on the country and language screen before a country is chosen. One scenario a class: each runs in a fresh process. */
@RunWith(RobolectricTestRunner.class)
public class NothingChosenTest {
    private StudyBackend backend;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        backend = StudyServices.backend();
        driver = AppDriver.on(backend);
        driver.launch();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void nextDoesNothingUntilACountryIsChosen() {
        assertFalse(driver.find("id:nextBtn").isEnabled());
        driver.tap("id:nextBtn");
        assertEquals(CountryAndLanguageSelectionActivity.class, driver.current().getClass());
    }
}
