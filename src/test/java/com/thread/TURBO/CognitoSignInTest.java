/*
 * Runs sign-in in Cognito mode against a fresh study backend. setUp adds pat with user name pat_s
 * and lee with none, picks cognito mode before launch and settles the first screen. Most tests
 * open sign-in and use the private signIn helper, which fills the user-name field rather than an
 * e-mail field. Results are read from the current activity, the on-screen texts, a found view or,
 * for the portal, the HTTP status the API client throws.
 */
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
import org.robolectric.annotation.GraphicsMode;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;

import app.session.PreferenceCache;
import retrofit2.HttpException;

import studybackend.StudyBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** Signing in where the build signs in through Cognito: user name, password reset by code, the e-mail fall-back and the portal. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CognitoSignInTest {
    private StudyBackend backend;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        backend = StudyServices.backend();
        // pat has the user name pat_s; lee has none, and the e-mail fall-back test relies on that.
        backend.addParticipant("pat@example.com", "Secret123!", "pat_s");
        backend.addParticipant("lee@example.com", "Secret123!");
        driver = AppDriver.on(backend);
        driver.signInMode("cognito");
        driver.launch();
        driver.settle();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Expects the sign-in step to be open already; it fills user name and password, then presses
     * Next.
     */
    private void signIn(String user, String password) {
        driver.type("id:et_userName", user);
        driver.type("id:et_pswd", password);
        driver.tap("id:bt_next");
    }

    @Test
    public void aUsernameSignsInAndReachesTheFirstTab() {
        driver.openSignIn();
        signIn("pat_s", "Secret123!");
        // The passcode is typed twice, once to choose it and once to confirm it, before submit
        // opens the main screen.
        driver.type("id:pincode", "1234");
        driver.type("id:pincode", "1234");
        driver.tap("id:submit");
        assertEquals(MainActivity.class, driver.current().getClass());
    }

    @Test
    public void aWrongPasswordShowsCognitosRefusal() {
        driver.openSignIn();
        signIn("pat_s", "NotMyPass1!");
        // A wrong password keeps the participant on the sign-in activity with Cognito's message.
        assertEquals(SignUpTaskActivity.class, driver.current().getClass());
        assertTrue(driver.texts().toString(), driver.texts().contains("The username or password is incorrect."));
    }

    @Test
    public void anUnknownUsernameIsNotFound() {
        driver.openSignIn();
        signIn("nobody_here", "Secret123!");
        assertTrue(driver.texts().toString(), driver.texts().contains("Username not found."));
    }

    @Test
    public void anEmailWithoutCognitoAccountSignsInThroughTheStudyBackend() {
        driver.openSignIn();
        // lee has no user name, so the e-mail goes through the study backend and still reaches
        // passcode entry.
        signIn("lee@example.com", "Secret123!");
        assertNotNull(driver.find("id:pincode"));
    }

    @Test
    public void aPasswordResetByCognitoCodeLetsTheNewPasswordSignIn() {
        driver.openSignIn();
        // The user name is typed before Forgot password is tapped, so the reset is for pat_s.
        driver.type("id:et_userName", "pat_s");
        driver.tap("id:tv_forgotpswd");
        driver.tap("text:Reset password");
        driver.tap("text:OK");
        assertTrue(driver.texts().toString(), driver.texts().contains("We sent a verification code to p***@example.com"));
        // The reset code issued for pat_s is read from CognitoUserPool directly, so no e-mail has
        // to be read.
        driver.type("id:et_verification_code", CognitoUserPool.resetCode("pat_s"));
        driver.type("id:et_new_password", "NewSecret456!");
        driver.type("id:et_confirm_password", "NewSecret456!");
        driver.tap("text:Reset password");
        assertTrue(driver.texts().toString(), driver.texts().contains("Your password has been updated."));
        driver.tap("text:OK");
        // After OK the sign-in step is open again, and the old password is replaced by
        // NewSecret456!.
        signIn("pat_s", "NewSecret456!");
        assertNotNull(driver.find("id:pincode"));
    }

    @Test
    public void thePortalSignsStaffInThroughCognito() {
        backend.addStaff("admin_one", "Portal123!", "StudyAdmin");
        // touchThree on the fragment frame opens the portal's sign-in, whose user-name field is
        // et_userName_irb.
        driver.touchThree("id:fragment_frame");
        driver.type("id:et_userName_irb", "admin_one");
        driver.type("id:et_pswd", "Portal123!");
        driver.tap("id:bt_next");
        // The change-study-date button appears only after the staff account has signed in.
        assertNotNull(driver.find("id:btn_change_study_date_time"));
    }

    /** The portal's sign-in with another account's Cognito token (the participant's just signed in) is refused. */
    @Test
    public void thePortalRefusesAnotherAccountsCognitoToken() {
        backend.addStaff("admin_one", "Portal123!", "StudyAdmin");
        driver.openSignIn();
        signIn("pat_s", "Secret123!");
        // Stores pat's Cognito ID token under aws_id_token_ibr, so the portal call that follows
        // carries a participant's token with admin_one's credentials.
        PreferenceCache.getPreferences(true).edit().putString("aws_id_token_ibr", MainApp.storageComponents.getApiClient().getAWSIDToken()).commit();
        HttpException refused = assertThrows(HttpException.class,
                () -> MainApp.storageComponents.getApiClient().adminSignIn("admin_one", "Portal123!", null, null).blockingGet());
        assertEquals(401, refused.code());
    }

    /**
     * Joining in Cognito mode: a user name taken by another participant is refused as it is typed, a
     * free one is the new Cognito account's; Continue signs in with it once the e-mail is verified.
     */
    @Test
    public void aNewParticipantJoinsWithAUserNameOfTheirOwn() {
        driver.openJoin();
        driver.signConsent(null);
        driver.type("hint:First_name", "Alex");
        driver.type("hint:Last_name", "Rivera");
        driver.type("hint:Email", "alex@example.com");
        driver.type("hint:Password", "Secret123!");
        driver.type("hint:Confirm_password", "Secret123!");
        // sam_jones is registered only now, after the form is filled, so the check that runs as
        // the user name is typed sees it as taken.
        backend.addParticipant("sam@example.com", "Secret123!", "sam_jones");
        driver.type("hint:Username", "sam_jones");
        // The wait gives the check started by typing time to answer before the texts are read.
        driver.waitFor(3);
        assertTrue(driver.texts().toString(), driver.texts().contains("This username is already in use."));
        driver.type("hint:Username", "alexrivera");
        driver.waitFor(3);
        driver.tap("id:nextBtn");
        driver.waitFor(2);
        assertEquals("alexrivera", backend.byEmail("alex@example.com").username);
        driver.tap("text:Continue");
        driver.waitFor(2);
        // The first Continue is refused while the e-mail is unverified.
        assertTrue(driver.texts().toString(), driver.texts().contains("Your email address has not been verified yet."));
        driver.tap("text:OK");
        // Once the backend marks the e-mail verified, the same Continue goes on to sign in.
        backend.verifyEmail("alex@example.com");
        driver.tap("text:Continue");
        driver.waitFor(2);
        driver.finishJoining();
        assertEquals(MainActivity.class, driver.current().getClass());
    }
}
