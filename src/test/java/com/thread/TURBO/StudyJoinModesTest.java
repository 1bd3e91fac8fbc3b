/*
 * Drives joining for studies in invitation, cohort or connected-app mode against an in-process
 * backend, then checks the records that backend keeps. setUp launches the app on a fresh backend,
 * so each test first switches the study mode with studyChange and only then calls openJoin.
 * enterCode and finishJoining are shared steps, and finishJoining also asserts that the main
 * screen was reached. tearDown stops the backend after every test.
 */
package com.thread.TURBO;

import android.widget.TextView;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Joining a study that takes participants by invitation (e-mail or phone), or that has several cohorts. */
@RunWith(RobolectricTestRunner.class)
public class StudyJoinModesTest {
    private StudyBackend backend;
    private AppDriver driver;

    @Before
    public void setUp() {
        backend = StudyServices.backend();
        driver = AppDriver.on(backend);
        // The app is already running when a test changes the study mode, so each test calls
        // openJoin after studyChange for the new mode to take effect.
        driver.launch();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * The code is checked only when Next is tapped, so a wrong code leaves a message on screen
     * that the caller must dismiss with OK before trying again.
     */
    private void enterCode(String code) {
        driver.type("id:et_invitation_code", code);
        driver.tap("text:Next");
    }

    /** The passcode, thank you, and the activities tab. */
    private void finishJoining() {
        driver.finishJoining();
        // Checking the class after the driver's finishing steps catches a flow that stops on an
        // intermediate screen.
        assertEquals(MainActivity.class, driver.current().getClass());
    }

    /** An unknown code shows the backend's message; the invited e-mail joins under the invitation's id, needing no link. */
    @Test
    public void anEmailInvitationJoins() throws Exception {
        driver.studyChange(new String[]{"study", "invitation", "email"});
        // The returned invitation holds the participant id the backend assigned, which the last
        // assertion compares with the account found by e-mail.
        StudyBackend.Invitation invitation = backend.invite("alex@example.com", "AB12CD", "Alex", "Rivera");
        driver.openJoin();
        driver.tap("text:Yes");
        // This code was never issued, so the backend's refusal must appear before the real code is
        // entered.
        enterCode("ZZ99ZZ");
        assertTrue(driver.texts().toString(), driver.texts().contains("This invitation code is not valid. Please check the code the study team sent you."));
        driver.tap("text:OK");
        enterCode("AB12CD");
        driver.tap("text:Agree");
        // The e-mail shown here comes from the invitation, since none was typed; tapping
        // correctBtn then accepts it.
        assertEquals("alex@example.com", ((TextView) driver.find("id:nameValueTV")).getText().toString());
        driver.tap("id:correctBtn");
        driver.type("hint:First_name", "Alex");
        driver.type("hint:Last_name", "Rivera");
        driver.type("hint:Password", "Secret123!");
        driver.type("hint:Confirm_password", "Secret123!");
        driver.tap("id:nextBtn");
        // The waits give the registration call time to finish before Continue is tapped.
        driver.waitFor(2);
        driver.tap("text:Continue");
        driver.waitFor(2);
        finishJoining();
        // Passes only if the new account took the invitation's id instead of getting one of its
        // own.
        assertEquals(invitation.pid, backend.byEmail("alex@example.com").id);
    }

    /**
     * Invited by phone: a wrong SMS code is refused, the one sent verifies the phone. Signed out and
     * back in Spanish, the phone and a new code sign in once the app switches to the participant's language.
     */
    @Test
    public void aPhoneInvitationJoinsAndSignsInByText() throws Exception {
        driver.studyChange(new String[]{"study", "invitation", "phone"});
        backend.invite("+1-5550100123", "CD34EF", "Sam", "Lee");
        driver.openJoin();
        driver.tap("text:Yes");
        enterCode("CD34EF");
        driver.tap("text:Agree");
        // Unlike the e-mail invitation, this confirmation screen shows no "First name" text; the
        // name fields appear only after correctBtn.
        assertFalse(driver.texts().toString(), driver.texts().contains("First name"));
        driver.tap("id:correctBtn");
        driver.type("hint:First_name", "Sam");
        driver.type("hint:Last_name", "Lee");
        // Ticking the SMS box is what brings the PIN entry after Continue in this flow.
        driver.tap("id:sms_enable_checkbox_view");
        driver.tap("id:nextBtn");
        driver.waitFor(2);
        driver.tap("text:Continue");
        // A wrong PIN is tried first, so the error and its dismissal run before the real code is
        // read from the backend.
        driver.type("id:txt_pin_entry", "000000");
        driver.tap("text:Submit");
        assertTrue(driver.texts().toString(), driver.texts().contains("The verification code is not valid."));
        driver.tap("text:OK");
        driver.type("id:txt_pin_entry", backend.smsCode("+1-5550100123"));
        driver.tap("text:Submit");
        driver.tap("text:Continue");
        driver.waitFor(2);
        finishJoining();
        driver.tap("id:button2");
        driver.tap("text:Profile");
        // After sign-out the test picks United States and Spanish, so the second sign-in runs in a
        // different language from the one used to join.
        driver.tap("id:sign_out");
        driver.tap("text:Sign out");
        driver.waitFor(1);
        driver.tap("id:country_container");
        driver.tap("text:United States");
        driver.tap("id:language_container");
        driver.tap("text:Spanish");
        driver.tap("id:nextBtn");
        driver.tap("id:btn_next");
        driver.tap("id:tvSignIn");
        driver.tap("id:tv_sign_with_verification_phone");
        // The number is typed without the "+1-" prefix it was invited under.
        driver.type("id:et_input_verification_phone_number", "5550100123");
        driver.tap("id:nextBtn");
        driver.type("id:txt_pin_entry", "000000");
        driver.tap("id:nextBtn");
        // The refusal now comes in Spanish, which shows the language chosen after sign-out took
        // effect.
        assertTrue(driver.texts().toString(), driver.texts().contains("El código de verificación no es válido."));
        driver.tap("id:button1");
        // The current code is kept so the test can show that resending replaces it with a
        // different one.
        String first = backend.smsCode("+1-5550100123");
        driver.tap("id:tvResendCode");
        assertNotEquals(driver.texts().toString(), first, backend.smsCode("+1-5550100123"));
        driver.tap("id:button1");
        driver.type("id:txt_pin_entry", backend.smsCode("+1-5550100123"));
        driver.tap("id:nextBtn");
        // This English message confirms the app offers to switch to the language the participant
        // joined in before signing in.
        assertTrue(driver.texts().toString(), driver.texts().contains("You joined the study in another language. The app switches to it to sign you in."));
        driver.tap("id:button1");
        driver.waitFor(2);
        // The passcode is typed twice, once to create it and once to confirm it.
        driver.type("id:pincode", "2468");
        driver.type("id:pincode", "2468");
        driver.tap("id:submit");
        driver.waitFor(2);
        assertEquals(MainActivity.class, driver.current().getClass());
    }

    /** The chosen cohort's consents run in turn; registration sends the cohort and when each consent began and ended. */
    @Test
    public void aCohortIsChosenAndEachOfItsConsentsSigned() throws Exception {
        driver.studyChange(new String[]{"study", "cohorts"});
        driver.openJoin();
        // signConsent gets the cohort's label here, which picks that cohort before its first
        // consent is signed.
        driver.signConsent("Adults who share their skin photos");
        // The starred statement belongs to the cohort's second consent, which shows the consents
        // follow one another.
        assertTrue(driver.texts().toString(), driver.texts().contains("I agree that the study team may keep my skin photos for later research. *"));
        driver.tap("id:cb_disclaimer");
        driver.tap("text:Agree");
        driver.tap("id:button1");
        driver.type("hint:First_name", "Alex");
        driver.type("hint:Last_name", "Rivera");
        driver.type("hint:Email", "alex@example.com");
        driver.type("hint:Password", "Secret123!");
        driver.type("hint:Confirm_password", "Secret123!");
        driver.tap("id:nextBtn");
        driver.waitFor(2);
        StudyBackend.Participant participant = backend.byEmail("alex@example.com");
        // String.valueOf turns a missing entry into the text "null", so the assertion fails
        // instead of throwing.
        assertTrue(String.valueOf(participant.consentRecords.get("cohort")).contains("cohort-photos"));
        String events = String.valueOf(participant.consentRecords.get("events"));
        // The pattern needs the photos consent id to be followed at once by a non-empty startAt
        // and a non-empty endAt, for example consent-photos","startAt":"x","endAt":"y".
        assertTrue(events, events.contains("\"consentId\":\"consent-main\"") && events.contains("\"consentId\":\"consent-photos\"")
                && events.matches(".*consent-photos\",\"startAt\":\"[^\"]+\",\"endAt\":\"[^\"]+\".*"));
    }

    /** The device turns while the cohort's second consent is open; once it is signed, registration follows. */
    @Test
    public void aCohortsLastConsentSignedAfterTheScreenTurnsLeadsToRegistration() throws Exception {
        driver.studyChange(new String[]{"study", "cohorts"});
        driver.openJoin();
        driver.signConsent("Adults who share their skin photos");
        // The turn comes between opening the second consent and signing it; passing needs only
        // that the registration's first-name field can be found afterwards.
        driver.rotate();
        driver.tap("id:cb_disclaimer");
        driver.tap("text:Agree");
        driver.tap("id:button1");
        assertNotNull(driver.texts().toString(), driver.find("hint:First_name"));
    }

    /** A study offering Validic apps asks after registration to connect them, with the new account's session; e-mail verification follows. */
    @Test
    public void aStudyWithValidicAppsConnectsThemAtSignUp() throws Exception {
        driver.studyChange(new String[]{"study", "validic"});
        driver.openJoin();
        // No cohort label is passed, and the registration that follows asks only for e-mail and
        // passwords.
        driver.signConsent(null);
        driver.type("hint:Email", "alex@example.com");
        driver.type("hint:Password", "Secret123!");
        driver.type("hint:Confirm_password", "Secret123!");
        driver.tap("id:nextBtn");
        driver.waitFor(2);
        driver.tap("text:Connect");
        driver.waitFor(1);
        driver.tap("id:connectBtn");
        driver.webFollow();
        driver.tap("text:Done");
        driver.tap("id:nextBtn");
        // The connected app must already be on the account before the e-mail is verified directly
        // on the backend, which lets Continue go on.
        assertTrue(backend.byEmail("alex@example.com").validicApps.contains("fitbit"));
        backend.verifyEmail("alex@example.com");
        driver.tap("text:Continue");
        driver.waitFor(2);
        finishJoining();
    }
}
