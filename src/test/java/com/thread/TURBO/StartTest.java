package com.thread.TURBO;

import com.thread.TURBO.start.AppDriver;
import com.thread.TURBO.ui.CountryAndLanguageSelectionActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import studybackend.StudyBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's start on a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StudyBackend backend;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        backend = new StudyBackend().start();
        driver = AppDriver.on(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void freshInstallOpensCountryAndLanguageChoiceWithItsTexts() {
        driver.launch();
        assertEquals(CountryAndLanguageSelectionActivity.class, driver.current().getClass());
        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.contains("Country"));
        assertTrue(texts.toString(), texts.contains("Language"));
        assertTrue(texts.toString(), texts.contains("Next"));
    }
}
