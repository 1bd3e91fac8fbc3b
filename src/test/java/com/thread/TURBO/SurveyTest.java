/*
 * Drives the daily-check survey from the activities tab and checks the answers uploaded to the
 * backend. setUp signs in, typing the passcode 1234 twice to create and confirm it, opens the
 * task, dismisses the notification prompt if it appears and steps past the opening page. Each test
 * therefore starts at the first question, an empty name field; next taps the step's forward
 * button.
 */
package com.thread.TURBO;

import android.widget.CompoundButton;

import com.thread.TURBO.start.AppDriver;
import com.thread.TURBO.start.StudyServices;
import com.thread.TURBO.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import studybackend.StudyBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The daily check survey from the activities tab to the answers the study backend receives. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
    private StudyBackend backend;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        backend = StudyServices.backend();
        backend.addParticipant("pat@example.com", "Secret123!");
        driver = AppDriver.on(backend);
        driver.launch();
        driver.openSignIn();
        driver.run(Arrays.asList("type id:et_email pat@example.com", "type id:et_pswd Secret123!", "tap id:bt_next", "wait",
                "type id:pincode 1234", "type id:pincode 1234", "tap id:submit", "task open daily-check"));
        // the notification prompt shows once a process
        if (driver.find("text:Cancel") != null) driver.tap("text:Cancel");
        // Leaves the opening page, so next() in a test first meets the name question.
        driver.tap("id:rsb_submit_bar_positive");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void next() {
        driver.tap("id:rsb_submit_bar_positive");
    }

    /** An empty name is refused (HARD), an empty note passes after asking (SOFT), "Good" skips the symptoms. */
    @Test
    public void answersReachTheBackendWithTheirTypes() throws Exception {
        // Going forward with the name empty must be refused, since that check is HARD.
        next();
        assertTrue(driver.texts().contains("This question needs an answer."));
        // The sequence accepts the refusal with OK, then enters name, age and weight, leaves the
        // note empty and confirms the SOFT warning with Continue, picks a value with OK, and
        // chooses Good.
        driver.run(Arrays.asList("tap text:OK", "type id:value Pat", "tap id:rsb_submit_bar_positive", "type id:value 34",
                "tap id:rsb_submit_bar_positive", "type id:value 72.5", "tap id:rsb_submit_bar_positive", "tap id:rsb_submit_bar_positive",
                "tap text:Continue", "tap id:value", "tap text:OK", "tap id:rsb_submit_bar_positive", "tap text:Good",
                "tap id:rsb_submit_bar_positive"));
        // The pain question follows "Good" at once, so the symptoms step was skipped.
        assertTrue(driver.texts().contains("Are you in pain?"));
        driver.run(Arrays.asList("tap text:No", "tap id:rsb_submit_bar_positive", "slide id:indicator_seekbar 1",
                "tap id:rsb_submit_bar_positive", "tap id:btDone", "wait 5"));
        // The five-second wait lets the survey result upload before the backend is read.
        assertEquals(MainActivity.class, driver.current().getClass());
        String uploads = String.join("\n", backend.uploads());
        assertTrue(uploads, uploads.contains("\"nickname\" \"Text\" answer=\"Pat\""));
        assertTrue(uploads, uploads.contains("\"age\" \"Integer\" answer=\"34\""));
        assertTrue(uploads, uploads.contains("\"weight\" \"Decimal\" answer=\"72.5\""));
        // The skipped note is still sent, with a null answer and the skipped mark.
        assertTrue(uploads, uploads.contains("\"notes\" \"Text\" answer=null skipped dataChecks="));
        assertTrue(uploads, uploads.contains("\"mood\" \"SingleChoice\" answer=\"Good\""));
        // A branch that is skipped sends nothing under "symptoms".
        assertTrue(uploads, !uploads.contains("\"symptoms\""));
        assertTrue(uploads, uploads.contains("schedule \"daily-check\" of pat@example.com completed=true"));
    }

    /** "Bad" takes no branch: the symptoms follow, where "None" clears the other choices and they clear it. */
    @Test
    public void noBranchLeadsToTheSymptomsWithAnExclusiveNone() throws Exception {
        // A note is typed here, so no SOFT warning appears, and "Bad" then leads to the symptoms.
        driver.run(Arrays.asList("type id:value Pat", "tap id:rsb_submit_bar_positive", "type id:value 34",
                "tap id:rsb_submit_bar_positive", "type id:value 72.5", "tap id:rsb_submit_bar_positive", "type id:value Fine",
                "tap id:rsb_submit_bar_positive", "tap id:value", "tap text:OK", "tap id:rsb_submit_bar_positive", "tap text:Bad",
                "tap id:rsb_submit_bar_positive", "tap text:Cough", "tap text:Fever", "tap text:None"));
        assertTrue(driver.texts().contains("Which symptoms do you have?"));
        // Tapping None cleared the Cough and Fever picked just before it.
        assertFalse(((CompoundButton) driver.find("text:Cough")).isChecked());
        assertTrue(((CompoundButton) driver.find("text:None")).isChecked());
        driver.tap("text:Fever");
        // Picking Fever again clears None.
        assertFalse(((CompoundButton) driver.find("text:None")).isChecked());
    }
}
