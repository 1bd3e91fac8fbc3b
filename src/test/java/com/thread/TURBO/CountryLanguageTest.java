/*
 * Checks, on a fresh backend, that choosing United States stores the country id and this backend's
 * URL in the preferences right away. Next must then open the language confirmation, which names
 * the country and English, and its button must lead to onboarding, which offers joining and
 * signing in.
 */
package com.thread.TURBO;

import com.thread.TURBO.onboarding.OnboardingActivity;
import com.thread.TURBO.start.AppDriver;
import com.thread.TURBO.start.StudyServices;
import com.thread.TURBO.ui.LanguageConfirmationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.session.PreferenceCache;
import studybackend.StudyBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Choosing a country and a language, confirming it, and reaching onboarding. One scenario a class: each runs in a fresh process. */
@RunWith(RobolectricTestRunner.class)
public class CountryLanguageTest {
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
    public void chosenCountryAndLanguageAreConfirmedAndLeadToOnboarding() {
        driver.tap("id:country_container");
        driver.tap("text:United States");
        // The preferences are read straight after the country tap, so the choice has to be saved
        // before Next is pressed.
        assertEquals("country-us", PreferenceCache.getPreferences(true).getString("countryId", null));
        // Comparing with backend.url() ties the stored country base URL to the backend started in
        // setUp.
        assertEquals(backend.url(), PreferenceCache.getPreferences(true).getString("countryBaseURL", null));
        driver.tap("id:nextBtn");
        assertEquals(LanguageConfirmationActivity.class, driver.current().getClass());
        // English is named although only the country was picked in this test.
        assertTrue(driver.texts().toString(), driver.texts().contains("You chose United States as your country and English as your language."));
        driver.tap("id:btn_next");
        assertEquals(OnboardingActivity.class, driver.current().getClass());
        assertTrue(driver.texts().contains("Join the study"));
        assertTrue(driver.texts().contains("Already joined? Sign in"));
    }
}
