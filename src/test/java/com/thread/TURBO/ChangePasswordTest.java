/*
 * Drives the app's password change against a study backend started fresh for each test: setUp adds
 * one participant, signs in and opens the profile, and tearDown stops the backend. The test first
 * submits a wrong current password and checks the refusal. It then fixes only that field and
 * submits again, so the new and confirm fields must keep what was typed. Signing out must land on
 * country selection before the new password is used to sign in.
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The profile's password change (a wrong current password is refused), then sign-out and sign-in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    private StudyBackend backend;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new backend, so the participant added on the next line exists only for
        // this test.
        backend = StudyServices.backend();
        backend.addParticipant("pat@example.com", "Secret123!");
        driver = AppDriver.on(backend);
        driver.launch();
        driver.signIn("pat@example.com", "Secret123!");
        driver.tap("text:Profile");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void theNewPasswordSignsInAfterSigningOut() {
        driver.tap("id:change_password");
        driver.type("id:current_password", "NotMine1!");
        driver.type("id:new_password", "NewSecret9!");
        driver.type("id:confirm_password", "NewSecret9!");
        driver.tap("id:submit");
        // The on-screen texts are passed as the failure message, so a failed check shows what the
        // screen held.
        assertTrue(driver.texts().toString(), driver.texts().contains("The current password is not correct."));
        // button1 is the Android dialog's positive button; closing the refusal goes back to the
        // form.
        driver.tap("id:button1");
        // Only the current password is typed again; submit relies on the new and confirm fields
        // still holding NewSecret9!.
        driver.type("id:current_password", "Secret123!");
        driver.tap("id:submit");
        driver.tap("id:sign_out");
        // The sign_out tap asks for confirmation first; this Sign out button is what signs the
        // participant out.
        driver.tap("text:Sign out");
        assertEquals(CountryAndLanguageSelectionActivity.class, driver.current().getClass());
        driver.openSignIn();
        driver.type("id:et_email", "pat@example.com");
        driver.type("id:et_pswd", "NewSecret9!");
        driver.tap("id:bt_next");
        // Finding the passcode field shows that the new password was accepted.
        assertNotNull(driver.find("id:pincode"));
    }
}
