/*
 * Opens the country list on a fresh backend and checks that France is not offered. It then picks
 * Canada and checks that its language list holds English but not Spanish.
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

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The languages offered follow the chosen country. One scenario a class: each runs in a fresh process. */
@RunWith(RobolectricTestRunner.class)
public class CountryLanguagesTest {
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
    public void aCountryOffersOnlyItsOwnLanguages() {
        driver.tap("id:country_container");
        assertFalse(driver.texts().toString(), driver.texts().contains("France"));
        driver.tap("text:Canada");
        // The language list is opened only after Canada is chosen, so its entries are Canada's.
        driver.tap("id:language_container");
        assertTrue(driver.texts().contains("English"));
        assertFalse(driver.texts().contains("Spanish"));
    }
}
