/*
 * Walks the open study's join flow against a fresh, empty backend in each test: eligibility
 * questions, consent and its quiz, registration and e-mail verification. A shared helper passes
 * eligibility and consent and fills the registration form except for the last name, so each test
 * decides that field. Results are checked both on screen and in the backend: the participant
 * records, the stored consent records and the quiz answers.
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Joining the open study from onboarding: eligibility, EULA, registration, e-mail verification, passcode. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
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

    /** Eligible answers, the EULA, the eligible screen and the signed consent lead to registration. */
    private void answerEligibleAndAgree() {
        driver.openJoin();
        // One call stands for the whole eligibility and consent run, so the typing below starts on
        // the registration form.
        driver.signConsent(null);
        // The last name is left out here so that each caller can fill it or leave it empty.
        driver.type("hint:First_name", "Alex");
        driver.type("hint:Email", "alex@example.com");
        driver.type("hint:Password", "Secret123!");
        driver.type("hint:Confirm_password", "Secret123!");
    }

    /** Resend shows the study's message; a wrong address is changed and verification goes on with the new one. */
    @Test
    public void aWrongEmailIsChangedBeforeVerifying() {
        answerEligibleAndAgree();
        driver.type("hint:Last_name", "Rivera");
        driver.tap("id:nextBtn");
        // Gives registration time to reach the backend and the verification screen time to show
        // before its buttons are used.
        driver.waitFor(2);
        driver.tap("id:tvResendEmail");
        assertTrue(driver.texts().toString(), driver.texts().contains("We sent the verification email again."));
        driver.tap("text:OK");
        driver.tap("id:tvWrongEmail");
        driver.type("id:et_new_email", "alex.rivera@example.com");
        driver.tap("id:btCognitoNext");
        assertEquals("alex.rivera@example.com", ((TextView) driver.find("id:tvEmail")).getText().toString());
        // After the change, the old address has no account, and the new one is registered but not
        // yet verified.
        assertNull(backend.byEmail("alex@example.com"));
        assertFalse(backend.byEmail("alex.rivera@example.com").emailVerified);
    }

    @Test
    public void anEmptyRequiredFieldIsNamedAndNothingIsSent() {
        answerEligibleAndAgree();
        // Typing an empty string leaves the required last name blank, so registration stops before
        // anything reaches the backend.
        driver.type("hint:Last_name", "");
        driver.tap("id:nextBtn");
        driver.waitFor(2);
        assertTrue(driver.texts().toString(), driver.texts().contains("This field is required."));
        assertNull(backend.byEmail("alex@example.com"));
    }

    /** A wrong quiz answer asks again from the first question; disagreeing with the document ends the consent. */
    @Test
    public void aWrongQuizAnswerAsksAgainAndDisagreeingEndsTheConsent() {
        driver.openJoin();
        // These two answers pass eligibility; the ineligible test below changes only the age
        // answer.
        driver.tap("text:18 or older");
        driver.tap("text:Yes, longer ago");
        driver.tap("id:rsb_submit_bar_positive");
        driver.tap("id:rsb_submit_bar_positive");
        driver.tap("id:consentBtn");
        driver.waitFor(1);
        driver.tap("id:nextBtn");
        driver.waitFor(1);
        driver.tap("id:nextBtn");
        // This wrong answer makes the quiz start again from its first question.
        driver.tap("text:Everyone in the study");
        driver.tap("id:rsb_submit_bar_positive");
        assertTrue(driver.texts().toString(), driver.texts().contains("Let’s try that again"));
        driver.tap("id:nextBtn");
        driver.tap("text:Nobody, the study team sees a code");
        driver.tap("id:rsb_submit_bar_positive");
        assertTrue(driver.texts().toString(), driver.texts().contains("You answered every question correctly."));
        driver.tap("id:nextBtn");
        driver.tap("text:Disagree");
        assertNotNull(driver.find("id:consentBtn"));
        // The wrong try and the correct try are both stored under the main consent, giving two
        // entries.
        assertEquals(2, backend.quizAnswers.get("consent-main").size());
    }

    /** In a study with DataVant, a US participant signs its consent after the study's; registration uploads it as accepted. */
    @Test
    public void aUsParticipantAlsoSignsTheDataVantConsent() {
        // Turning the feature on in the backend makes the app add the DataVant consent pages after
        // the study's own consent.
        backend.enableFeature("DatavantTokenization");
        driver.openJoin();
        driver.signConsent(null);
        driver.tap("id:cb_disclaimer");
        driver.tap("text:Agree");
        driver.tap("id:button1");
        driver.tap("id:rsb_submit_bar_positive");
        // The drawn signature completes the DataVant consent before registration begins.
        driver.draw("id:rsb_signature_view");
        driver.tap("id:rsb_submit_bar_positive");
        driver.type("hint:Email", "alex@example.com");
        driver.type("hint:Password", "Secret123!");
        driver.type("hint:Confirm_password", "Secret123!");
        driver.tap("id:nextBtn");
        driver.waitFor(2);
        // String.valueOf turns a missing record into "null", so the assertion message shows what
        // was stored even when nothing was.
        String datavant = String.valueOf(backend.byEmail("alex@example.com").consentRecords.get("datavant Accepted"));
        assertTrue(datavant, datavant.contains("\"disclaimerId\":\"datavant-agree\"") && datavant.contains("\"lastName\":\"Rivera\""));
    }

    @Test
    public void ineligibleAnswersEndOnTheIneligibleScreen() {
        driver.openJoin();
        driver.tap("text:Under 18");
        driver.tap("text:Yes, longer ago");
        driver.tap("id:rsb_submit_bar_positive");
        assertNotNull(driver.find("text:Based on your answers, you are not eligible for this study."));
        // No Agree choice on screen means the flow never got as far as the consent.
        assertFalse(driver.texts().contains("Agree"));
    }
}
