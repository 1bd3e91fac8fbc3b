/*
 * Tests the profile of a signed-in participant. Edits reach the backend's record while an empty
 * first name is refused, and a wrong current passcode fails where the right one succeeds. A second
 * account can be added and switched back from, View consent shows the cohort's consent, and a
 * Cognito e-mail change ends with signing out of the only account. setUp builds only the backend
 * and the driver, and each test launches the app through a signIn helper. The two-argument helper
 * adds the participant to the backend first. The three-argument one only types the user into a
 * given field, for a test that adds its participant another way.
 */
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The profile: edits saved (an empty required field refused), the passcode, accounts, and the Cognito e-mail change. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private StudyBackend backend;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        backend = StudyServices.backend();
        // The app is not launched here, so a test can set the sign-in mode before signIn launches
        // it.
        driver = AppDriver.on(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Signs in with the passcode 1234 and opens the profile (the notification prompt comes once a process). */
    private void signIn(String field, String user, String password) {
        driver.launch();
        driver.openSignIn();
        // The field is a parameter so Cognito sign-in can type a username into et_userName instead
        // of an e-mail.
        driver.type(field, user);
        driver.type("id:et_pswd", password);
        driver.tap("id:bt_next");
        driver.type("id:pincode", "1234");
        driver.type("id:pincode", "1234");
        driver.tap("id:submit");
        if (driver.find("id:button2") != null) driver.tap("id:button2");
        driver.tap("text:Profile");
    }

    /**
     * Adds the participant to the backend, then signs in by e-mail.
     */
    private void signIn(String email, String password) {
        backend.addParticipant(email, password);
        signIn("id:et_email", email, password);
    }

    @Test
    public void editsAreSavedAndAnEmptyFirstNameIsRefused() {
        signIn("pat@example.com", "Secret123!");
        driver.type("id:first_name", "Pat");
        driver.type("id:last_name", "Lee");
        // Saving is checked only after the keyboard is hidden, which is when the update message is
        // expected.
        driver.profileInput("keyboard", "hide");
        assertTrue(driver.texts().contains("Your profile has been updated."));
        driver.tap("id:button1");
        // Clearing the required first name must bring up the required-field error.
        driver.type("id:first_name", "");
        driver.profileInput("keyboard", "hide");
        assertTrue(driver.texts().contains("This field is required."));
        driver.type("id:et_input", "2025550143");
        driver.tap("id:et_country_code_input");
        driver.tap("text:United States (US)");
        StudyBackend.Participant p = backend.byEmail("pat@example.com");
        // The record still holds "Pat", so the refused empty name never reached the backend. The
        // phone number and the ISO code US chosen from the list were saved.
        assertEquals("Pat", p.meta.get("firstName").getAsString());
        assertEquals("2025550143", p.meta.get("phoneNumber").getAsString());
        assertEquals("US", p.meta.get("smsCountryIsoName").getAsString());
    }

    @Test
    public void aWrongCurrentPasscodeIsRefusedAndTheNewOneUnlocks() {
        signIn("pat@example.com", "Secret123!");
        // The same steps run twice, first with the wrong current passcode 9999, which must fail,
        // then with 1234, which must succeed. button1 closes each result dialog.
        for (String current : new String[] {"9999", "1234"}) {
            driver.tap("id:change_passcode");
            driver.type("id:pincode", current);
            driver.type("id:pincode", "5678");
            driver.type("id:pincode", "5678");
            assertTrue(driver.texts().contains(current.equals("9999") ? "The passcode could not be saved. Please try again." : "Your passcode has been updated."));
            driver.tap("id:button1");
        }
        // After the restart, typing 5678 once unlocks the app, so the passcode field is gone.
        driver.restart();
        driver.type("id:pincode", "5678");
        assertNull(driver.find("id:pincode"));
    }

    @Test
    public void anAddedAccountSwitchesBack() {
        signIn("pat@example.com", "Secret123!");
        backend.addParticipant("lee@example.com", "Other456!");
        driver.tap("id:tv_accounts");
        // Add an account leads back to the sign-in. This second sign-in types no passcode, unlike
        // signIn.
        driver.item("text:Add an account");
        driver.openSignIn();
        driver.type("id:et_email", "lee@example.com");
        driver.type("id:et_pswd", "Other456!");
        driver.tap("id:bt_next");
        if (driver.find("id:button2") != null) driver.tap("id:button2");
        driver.tap("text:Profile");
        assertTrue(driver.texts().contains("lee@example.com"));
        driver.tap("id:tv_accounts");
        driver.item("text:pat@example.com");
        // The switch back gets a longer wait than the other steps before the profile is opened
        // again.
        driver.waitFor(11);
        driver.tap("text:Profile");
        assertTrue(driver.texts().contains("pat@example.com"));
    }

    /** View consent shows the consent of the participant's cohort, which the profile asks the backend for. */
    @Test
    public void viewConsentShowsTheConsent() {
        signIn("pat@example.com", "Secret123!");
        driver.tap("id:review_consent");
        driver.item("text:View consent");
        // startsWith is used because the consent text goes on past its title.
        assertTrue(driver.texts().stream().anyMatch(t -> t.startsWith("Consent to take part in the Sample Study")));
    }

    /** A Cognito sign-in keeps the participant once in the account list, so sign-out ends on the first screen. */
    @Test
    public void cognitoEmailChangeThenSignOutOfTheOnlyAccount() {
        // The third argument is the username pat_s, which the Cognito sign-in types in place of
        // the e-mail.
        backend.addParticipant("pat@example.com", "Secret123!", "pat_s");
        // Set before signIn, because signIn is the call that launches the app.
        driver.signInMode("cognito");
        signIn("id:et_userName", "pat_s", "Secret123!");
        driver.tap("id:email");
        driver.type("id:et_new_email", "pat.new@example.com");
        driver.tap("id:btCognitoNext");
        // The new address is verified in the backend before Continue, so the change can complete.
        backend.verifyEmail("pat.new@example.com");
        driver.tap("id:btnContinue");
        assertTrue(driver.texts().contains("pat.new@example.com"));
        // The app-wide account store must hold exactly one account, which is why signing out
        // leaves no other account to fall back to.
        assertEquals(1, MainApp.appComponents.getAccountStore().getAccountList().size());
        driver.tap("id:sign_out");
        driver.tap("text:Sign out");
        // Signing out of the only account returns to the country and language screen.
        assertEquals(CountryAndLanguageSelectionActivity.class, driver.current().getClass());
    }
}
