/*
 * Each test runs in Cognito mode on a fresh backend with pat, user name pat_s, and lee, who has
 * none. setUp goes through sign-in to the forgot-username screen, and the request helper types an
 * e-mail and presses retrieve. The tests check the reply for a known user name, an unknown e-mail
 * and a lost connection. One creates a user name for lee with the code the backend issued and
 * signs in with it. The last sets up a phone invitation and gets the user name by a texted code.
 */
package com.thread.TURBO;

import com.thread.TURBO.login.CreateUserNameTaskActivity;
import com.thread.TURBO.start.AppDriver;
import com.thread.TURBO.start.StudyServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import studybackend.StudyBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Forgot username, where the build signs in through Cognito: the user name is sent, or one is created with an e-mailed code. */
@RunWith(RobolectricTestRunner.class)
public class ForgotUsernameTest {
    private StudyBackend backend;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        backend = StudyServices.backend();
        backend.addParticipant("pat@example.com", "Secret123!", "pat_s");
        backend.addParticipant("lee@example.com", "Secret123!");
        driver = AppDriver.on(backend);
        driver.signInMode("cognito");
        driver.launch();
        driver.openSignIn();
        driver.tap("id:tv_forgotUsername");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Needs the forgot-username screen open, as setUp leaves it.
     */
    private void request(String email) {
        driver.type("id:et_emailForUserName", email);
        driver.tap("id:bt_retrieve_username_button");
    }

    @Test
    public void aParticipantWithAUsernameGetsItSent() {
        request("pat@example.com");
        assertTrue(driver.texts().toString(), driver.texts().contains("Your username has been sent to you."));
    }

    @Test
    public void aUsernameRequestedOfflineLeavesNoPleaseWait() {
        request("lee@example.com");
        // The network is turned off after lee's prompt but before Yes, so the request that Yes
        // sends is the one that fails.
        driver.network(false);
        driver.tap("text:Yes");
        assertTrue(driver.texts().toString(), driver.texts().contains("No internet connection."));
        driver.tap("text:OK");
        // The please-wait text must be gone once the error is closed.
        assertFalse(driver.texts().toString(), driver.texts().contains("Please wait\u2026"));
    }

    @Test
    public void anUnknownEmailIsRefused() {
        request("nobody@example.com");
        assertTrue(driver.texts().toString(), driver.texts().contains("No account was found for this email address."));
    }

    @Test
    public void aParticipantWithoutAUsernameCreatesOneAndSignsInWithIt() {
        request("lee@example.com");
        assertTrue(driver.texts().toString(), driver.texts().contains("This account does not have a username yet."));
        // Yes agrees to create a user name, and OK closes the message that follows, leaving
        // CreateUserNameTaskActivity.
        driver.tap("text:Yes");
        driver.tap("text:OK");
        assertEquals(CreateUserNameTaskActivity.class, driver.current().getClass());
        // The code is read from the backend, which issued it for lee's e-mail.
        driver.type("id:etVerificationCode", backend.usernameCode("lee@example.com"));
        driver.type("id:editTextUserName", "lee_smith");
        // The wait after typing the user name lets any check started by typing it finish before
        // the passwords are filled.
        driver.waitFor(2);
        driver.type("id:etCreateUserNameNewPassword", "NewSecret9!");
        driver.type("id:etConfirm_password", "NewSecret9!");
        driver.tap("id:btnSetCreateUserName");
        assertTrue(driver.texts().toString(), driver.texts().contains("Your username has been created."));
        driver.tap("text:OK");
        // The created user name is not signed in automatically; tvSignIn opens the sign-in step.
        driver.tap("id:tvSignIn");
        driver.type("id:et_userName", "lee_smith");
        driver.type("id:et_pswd", "NewSecret9!");
        driver.tap("id:bt_next");
        assertNotNull(driver.find("id:pincode"));
    }

    /** Invited by phone (the invitation entered shows the phone link): the code texted to that phone, then the user name. */
    @Test
    public void aParticipantInvitedByPhoneGetsTheUsernameTexted() throws Exception {
        // The study is changed so that invitations are by phone, before anyone joins.
        driver.studyChange(new String[]{"study", "invitation", "phone"});
        backend.invite("+1-5550100177", "PH77NE", "Sam", "Lee");
        // addParticipant returns the record, whose phone fields are set directly so sam's verified
        // number matches the invited one.
        StudyBackend.Participant sam = backend.addParticipant("sam@example.com", "Secret123!", "sam_lee");
        sam.mobileCountryCode = "+1";
        sam.mobile = "5550100177";
        sam.phoneVerified = true;
        driver.openJoin();
        // Yes answers that the participant has an invitation, then the code is entered.
        driver.tap("text:Yes");
        driver.type("id:et_invitation_code", "PH77NE");
        driver.tap("text:Next");
        // Three back presses leave the join flow for the screen that offers Sign in.
        for (int i = 0; i < 3; i++) driver.back();
        driver.tap("id:tvSignIn");
        driver.tap("id:tv_forgotUsername");
        driver.tap("id:tv_retrieve_username_with_verification_phone");
        driver.type("id:et_input_verification_phone_number", "5550100177");
        driver.tap("text:Send code");
        // The backend keys the texted code by the invited number with its country code, while only
        // the local number was typed.
        driver.type("id:txt_pin_entry", backend.smsCode("+1-5550100177"));
        driver.tap("text:Submit");
        assertTrue(driver.texts().toString(), driver.texts().contains("We sent your username to your verification phone."));
    }
}
