/*
 * Covers repeated entries of a survey with its daily summary, feedback and sharing from the Learn
 * tab, and a task the site disabled. Unlike the other tests, the driver is built directly after
 * StartApp is pointed at the backend, with a print stream over an in-memory buffer, so what the
 * app prints can be asserted. The participant record kept in pat is read afterwards for surveys,
 * feedback and disableItemsPut.
 */
package com.thread.TURBO;

import com.thread.TURBO.start.AppDriver;
import com.thread.TURBO.start.StartApp;
import com.thread.TURBO.start.StudyServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import studybackend.StudyBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Today's daily summary of a repeatable survey, the learn tab's feedback and sharing, and tasks the site disables. */
@RunWith(RobolectricTestRunner.class)
public class SummaryLearnTest {
    /**
     * Collects everything the driver prints; the sharing test searches it for the shared message.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private StudyBackend backend;
    private StudyBackend.Participant pat;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        backend = StudyServices.backend();
        pat = backend.addParticipant("pat@example.com", "Secret123!");
        StartApp.pointAt(backend);
        // Autoflush is on, so printed text reaches the buffer before the assertion reads it.
        driver = new AppDriver(new PrintStream(printed, true), new File("target/test-shots"), backend);
        driver.launch();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Signs in with the passcode 1234 (the notification prompt comes once a process). */
    private void signIn() throws Exception {
        driver.openSignIn();
        driver.run(java.util.Arrays.asList("type id:et_email pat@example.com", "type id:et_pswd Secret123!", "tap id:bt_next",
                "type id:pincode 1234", "type id:pincode 1234", "tap id:submit"));
        // The prompt appears only once per process, so the tap is guarded by find and runs only
        // when the button exists.
        if (driver.find("id:button2") != null) driver.tap("id:button2");
    }

    @Test
    public void theSummaryListsTodaysMoodLogAndATimeTappedReopensItsAnswers() throws Exception {
        signIn();
        driver.run(java.util.Arrays.asList("scroll id:recycler_view Mood log", "tap text:Mood log", "tap id:btnNext",
                "type id:value Calm", "tap id:rsb_submit_bar_positive", "tap id:btDone", "wait 1"));
        driver.run(java.util.Arrays.asList("scroll id:recycler_view Mood log", "tap text:Mood log"));
        // After one submitted log the summary count reads 1.
        assertTrue(driver.texts().toString(), driver.texts().contains("You have completed this activity 1 times today."));
        // Tapping the time reopens the earlier response; the wait lets its answers load, so the
        // field shows "Calm".
        driver.run(java.util.Arrays.asList("tap id:tv_time", "wait 4"));
        assertEquals("Calm", ((android.widget.TextView) driver.find("id:value")).getText().toString());
        // started by the activities tab, this second log's result goes back there: uploaded and counted
        driver.run(java.util.Arrays.asList("type id:value Tired", "tap id:rsb_submit_bar_positive", "tap id:btDone", "wait 1", "scroll id:recycler_view Mood log"));
        // Two surveys: the first log and the one reopened and answered again.
        assertEquals(2, pat.surveys.size());
        assertTrue(driver.texts().toString(), driver.texts().contains("Completed 2 times"));
    }

    @Test
    public void feedbackReachesTheBackendAndSharingHandsTheMessageOn() throws Exception {
        signIn();
        driver.run(java.util.Arrays.asList("tap text:Learn", "tap text:Give us feedback",
                "type hint:Type_your_answer_here Bigger buttons", "tap id:bt_send", "wait 1", "tap id:btDone"));
        // The typed text is read from the second entry of the first feedback's responses array.
        assertEquals("Bigger buttons", pat.feedback.get(0).getAsJsonObject().getAsJsonArray("responses").get(1).getAsJsonObject().get("answerText").getAsString());
        driver.run(java.util.Arrays.asList("tap text:Spread the word", "tap text:Join me in the Sample Study!"));
        // Sharing is checked through the printed output, where the message follows the "sharing: "
        // prefix.
        assertTrue(printed.toString(), printed.toString().contains("sharing: Join me in the Sample Study!"));
    }

    @Test
    public void aTaskTheSiteDisabledIsNotListedOnceTheAppSyncedIt() throws Exception {
        // Disabled before sign-in, so the status is already on the backend when the app syncs.
        backend.disableTask("pat@example.com", "voice-note");
        signIn();
        // (the status may come after the main screen checked it: the app's next start syncs then)
        driver.run(java.util.Arrays.asList("restart", "type id:pincode 1234", "wait 1"));
        assertTrue(pat.disableItemsPut);
        assertFalse(driver.texts().toString(), driver.texts().contains("Voice note"));
    }
}
