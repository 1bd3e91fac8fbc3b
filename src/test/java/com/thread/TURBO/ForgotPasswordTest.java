package com.thread.TURBO;

import com.thread.TURBO.eligibility.SignUpTaskActivity;
import com.thread.TURBO.start.AppDriver;
import com.thread.TURBO.start.StudyServices;
import com.thread.TURBO.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import studybackend.StudyBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** "Forgot password?" on the sign-in screen: a reset code by e-mail, then signing in with the new password. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    private StudyBackend backend;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        backend = StudyServices.backend();
        backend.addParticipant("pat@example.com", "Secret123!");
        driver = AppDriver.on(backend);
        driver.launch();
        driver.openSignIn();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * The reset step takes the e-mail typed on the sign-in step, the backend e-mails a code and
     * the app shows its message and goes back to sign-in; the code sets a new password, with which
     * the participant signs in (and the old one no longer works).
     */
    @Test
    public void aPasswordResetByCodeLetsTheNewPasswordSignIn() {
        driver.type("id:et_email", "pat@example.com");
        driver.tap("id:tv_forgotpswd");
        assertEquals("pat@example.com", ((android.widget.TextView) driver.find("id:et_email")).getText().toString());
        assertNull("the password field is the sign-in step's", driver.find("id:et_pswd"));
        assertNull(backend.resetCode("pat@example.com"));

        driver.tap("text:Reset password");
        String code = backend.resetCode("pat@example.com");
        assertNotNull("the backend sent a code", code);
        assertTrue(driver.texts().toString(), driver.texts().contains("A code to reset your password has been sent to pat@example.com."));
        driver.tap("text:OK");
        assertNotNull("back on the sign-in step", driver.find("id:et_pswd"));
        assertEquals(SignUpTaskActivity.class, driver.current().getClass());

        assertTrue(backend.resetPassword("pat@example.com", code, "NewSecret456!"));
        assertNull("the code is used up", backend.resetCode("pat@example.com"));

        driver.type("id:et_email", "pat@example.com");
        driver.type("id:et_pswd", "Secret123!");
        driver.tap("id:bt_next");
        assertTrue(driver.texts().toString(), driver.texts().contains("The email or password is incorrect."));
        driver.tap("text:OK");

        driver.type("id:et_pswd", "NewSecret456!");
        driver.tap("id:bt_next");
        driver.type("id:pincode", "1234");
        driver.type("id:pincode", "1234");
        driver.tap("id:submit");
        assertEquals(MainActivity.class, driver.current().getClass());
        assertTrue(driver.find("id:action_activities").isSelected());
    }
}
