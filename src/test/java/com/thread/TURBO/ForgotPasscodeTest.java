/*
 * Signs pat in with passcode 1234, restarts the app and uses Forgot passcode with the e-mail,
 * which must end on country selection. After going through the country and language confirmation
 * and signing in again with passcode 5678, a second restart checks that 1234 no longer unlocks the
 * app and 5678 does.
 */
package com.thread.TURBO;

import com.thread.TURBO.start.AppDriver;
import com.thread.TURBO.start.StudyServices;
import com.thread.TURBO.ui.CountryAndLanguageSelectionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import studybackend.StudyBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** "Forgot passcode?" on the lock: the participant is signed out, signs in again and sets a new passcode. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasscodeTest {
    /**
     * JUnit creates a new instance for each test method, so this initializer gives every test its
     * own backend.
     */
    private final StudyBackend backend = StudyServices.backend();

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void aForgottenPasscodeIsReplacedAfterSigningInAgain() {
        backend.addParticipant("pat@example.com", "Secret123!");
        AppDriver driver = AppDriver.on(backend);
        driver.launch();
        driver.openSignIn();
        signIn(driver, "1234");
        // The restart brings up the passcode lock, where the forgot button lives.
        driver.restart();
        driver.tap("id:rsb_forgot_passcode_button");
        driver.type("id:et_email", "pat@example.com");
        driver.tap("id:bt_reset");
        driver.waitFor(0);
        assertEquals(CountryAndLanguageSelectionActivity.class, driver.current().getClass());
        driver.tap("id:nextBtn");
        driver.tap("id:btn_next");
        driver.tap("id:tvSignIn");
        signIn(driver, "5678");
        driver.restart();
        driver.type("id:pincode", "1234");
        // The passcode field still being there means 1234 did not unlock the app.
        assertNotNull("the old passcode is refused", driver.find("id:pincode"));
        driver.type("id:pincode", "5678");
        // The field being gone means 5678 unlocked it.
        assertNull(driver.find("id:pincode"));
    }

    /**
     * Expects the sign-in step to be open; the passcode is typed twice, once to choose it and once
     * to confirm it.
     */
    private static void signIn(AppDriver driver, String passcode) {
        driver.type("id:et_email", "pat@example.com");
        driver.type("id:et_pswd", "Secret123!");
        driver.tap("id:bt_next");
        driver.type("id:pincode", passcode);
        driver.type("id:pincode", passcode);
        driver.tap("id:submit");
    }
}
