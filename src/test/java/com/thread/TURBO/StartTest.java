/*
 * Checks the screen a fresh install opens on and that translated texts are already held once
 * startup has settled. Each test gets a new backend from the study services and a driver bound to
 * it, and tearDown stops that backend so the next test starts from a new one.
 */
package com.thread.TURBO;

import com.thread.TURBO.start.AppDriver;
import com.thread.TURBO.start.StudyServices;
import com.thread.TURBO.ui.CountryAndLanguageSelectionActivity;

import com.sydalio.android.Sydalio;

import java.util.List;
import java.util.Locale;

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
        backend = StudyServices.backend();
        driver = AppDriver.on(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void freshInstallOpensCountryAndLanguageChoiceWithItsTexts() {
        driver.launch();
        // Compared by exact class, so any other first screen fails the test, including a subclass
        // of this one.
        assertEquals(CountryAndLanguageSelectionActivity.class, driver.current().getClass());
        List<String> texts = driver.texts();
        // The whole text list is the failure message, so a missing label shows what was on screen
        // instead.
        assertTrue(texts.toString(), texts.contains("Country"));
        assertTrue(texts.toString(), texts.contains("Language"));
        assertTrue(texts.toString(), texts.contains("Next"));
    }

    @Test
    public void theTranslationsAreFetchedAsTheAppStarts() {
        // the localisation service was up before MainApp was created: its Spanish texts are held
        driver.settle();
        // The default locale is changed only after settle, so the lookup below can succeed only if
        // the Spanish text was fetched during startup.
        Locale.setDefault(new Locale("es"));
        assertEquals("Cree un código de acceso", Sydalio.getString("passcode_create", ""));
    }
}
