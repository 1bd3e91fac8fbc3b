package com.thread.TURBO;

import com.thread.TURBO.start.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import studybackend.StudyBackend;

import static org.junit.Assert.assertTrue;

/** Choosing another language shows the screen in it, with the localisation service's texts. One scenario a class: each runs in a fresh process. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSwitchTest {
    private StudyBackend backend;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        backend = new StudyBackend().start();
        driver = AppDriver.on(backend);
        driver.launch();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void choosingAnotherLanguageShowsTheScreenInIt() {
        driver.tap("id:country_container");
        driver.tap("text:United States");
        driver.tap("id:language_container");
        driver.tap("text:Spanish");
        assertTrue(driver.texts().toString(), driver.texts().contains("Siguiente"));
        assertTrue(driver.texts().contains("Estados Unidos"));
    }
}
