/*
 * Runs the app against a StudyBackend from StudyServices through an AppDriver and checks what
 * follows from choosing Spanish on the country and language screen. The Spanish texts are checked
 * on that screen, in the backend's answer to an e-mail that has already joined, on onboarding,
 * sign-in, the profile tab and a survey. Choosing Inglés later brings English back. setUp launches
 * the app on a fresh driver for each test, and tearDown stops the backend.
 */
package com.thread.TURBO;

import android.widget.TextView;

import com.thread.TURBO.start.AppDriver;
import com.thread.TURBO.start.StudyServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import studybackend.StudyBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Choosing another language shows the app's and the study's screens in it, with the localisation service's texts, until another is chosen. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSwitchTest {
    /**
     * The driver is built from this backend in setUp. Tests add participants to it directly and
     * read its records.
     */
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
    public void choosingAnotherLanguageShowsTheScreenInIt() throws Exception {
        driver.tap("id:country_container");
        driver.tap("text:United States");
        driver.tap("id:language_container");
        driver.tap("text:Spanish");
        // The whole list of texts is the assertion message, so a failure prints every text that
        // was on screen.
        assertTrue(driver.texts().toString(), driver.texts().contains("Siguiente"));
        assertTrue(driver.texts().contains("Estados Unidos"));
        // the backend's answer to an e-mail address that has joined already is shown in it too
        backend.addParticipant("pat@example.com", "Secret123!");
        driver.run(Arrays.asList("tap id:nextBtn", "tap id:btn_next", "tap id:btJoinStudy", "consent", "wait",
                "type hint:Nombre Alex", "type hint:Apellido Rivera", "type hint:Correo_electrónico pat@example.com",
                "type hint:Contraseña Secret123!", "type hint:Confirme_la_contraseña Secret123!", "tap id:nextBtn", "wait 2"));
        assertTrue(driver.texts().toString(), driver.texts().contains("Ya se ha unido un participante con este correo electrónico."));
    }

    @Test
    public void onboardingSignInTheTabsAndASurveyFollowTheLanguage() throws Exception {
        // The account has to exist before Spanish is chosen, because the sign-in later in the test
        // uses it.
        backend.addParticipant("pat@example.com", "Secret123!");
        chooseSpanish();
        driver.tap("id:btn_next");
        assertTrue(driver.texts().toString(), driver.texts().contains("Bienvenido al estudio de ejemplo"));
        driver.tap("id:tvSignIn");
        assertTrue(driver.texts().contains("¿Olvidó su contraseña?"));
        assertEquals("Correo electrónico", ((TextView) driver.find("id:et_email")).getHint().toString());
        driver.type("id:et_email", "pat@example.com");
        driver.type("id:et_pswd", "Secret123!");
        driver.tap("id:bt_next");
        // The passcode is typed twice, first to set it and then to confirm it.
        driver.type("id:pincode", "1234");
        driver.type("id:pincode", "1234");
        driver.tap("id:submit");
        // Dismisses the dialog that follows the passcode, as the other sign-in flows do.
        driver.tap("id:button2");
        driver.tap("id:action_profile");
        assertTrue(driver.texts().toString(), driver.texts().contains("Cerrar sesión"));
        assertEquals("Perfil", ((TextView) driver.find("id:toolbar_title")).getText().toString());
        // Opens the daily-check task from the activities tab. Its step counter then reads "Paso 1
        // de 11", which shows the survey is in Spanish too.
        driver.run(Arrays.asList("tap id:action_activities", "task open daily-check"));
        assertTrue(driver.texts().toString(), driver.texts().contains("Paso 1 de 11"));
        // Clearing asks before leaving, so the Spanish confirmation shows the survey's dialogs
        // follow the language as well.
        driver.tap("id:rsb_clear_menu_item");
        assertTrue(driver.texts().toString(), driver.texts().contains("¿Salir de esta actividad?"));
    }

    @Test
    public void changingTheLanguageBackShowsEnglishAgain() {
        chooseSpanish();
        // Goes back to the language screen, where English is now listed as Inglés because the list
        // itself is in Spanish.
        driver.tap("id:btnChangeLang");
        driver.tap("id:language_container");
        driver.tap("text:Inglés");
        driver.tap("id:nextBtn");
        driver.tap("id:btn_next");
        assertTrue(driver.texts().toString(), driver.texts().contains("Welcome to the Sample Study"));
        assertTrue(driver.texts().contains("Join the study"));
    }

    /**
     * Leaves the first screen with United States and Spanish chosen. The country comes first
     * because Next stays disabled until a country is chosen.
     */
    private void chooseSpanish() {
        driver.tap("id:country_container");
        driver.tap("text:United States");
        driver.tap("id:language_container");
        driver.tap("text:Spanish");
        driver.tap("id:nextBtn");
    }
}
