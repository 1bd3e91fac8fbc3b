package com.thread.TURBO;

import com.thread.TURBO.start.AppDriver;
import com.thread.TURBO.start.StudyServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.talberia.backbone.answerformat.DecimalAnswerFormat;
import org.talberia.backbone.model.DataEditChecks;

import java.util.Arrays;

import studybackend.StudyBackend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Survey steps beyond the plain questions: Wong-Baker faces, the daily summary, pre-population and media. */
@RunWith(RobolectricTestRunner.class)
public class SurveyStepsTest {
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
                "type id:pincode 1234", "type id:pincode 1234", "tap id:submit"));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private String uploads() {
        return String.join("\n", backend.uploads());
    }

    private void open(String taskId) throws Exception {
        driver.run(Arrays.asList("task open " + taskId));
        // the notification prompt comes once a process
        if (driver.texts().contains("Cancel")) driver.tap("text:Cancel");
    }

    private void answerPainCheck() throws Exception {
        driver.run(Arrays.asList("tap text:4 Hurts little more", "tap id:rsb_submit_bar_positive", "type id:value Left knee",
                "tap id:rsb_submit_bar_positive", "tap id:btDone", "wait 2"));
    }

    /** Next waits for a face; the face tapped is uploaded as its number, and the task's adherence counts it; a place over the study's 40 characters is refused. */
    @Test
    public void wongBakerFaceIsTheAnswer() throws Exception {
        open("pain-faces");
        assertFalse(driver.find("id:rsb_submit_bar_positive").isEnabled());
        driver.run(Arrays.asList("tap text:4 Hurts little more", "tap id:rsb_submit_bar_positive",
                "type id:value The left knee, and the right ankle on the stairs", "tap id:rsb_submit_bar_positive"));
        assertTrue(driver.texts().contains("Your answer is too long. Use at most 40 characters."));
        driver.run(Arrays.asList("tap text:OK", "type id:value Left knee", "tap id:rsb_submit_bar_positive", "tap id:btDone", "wait 2"));
        assertTrue(uploads(), uploads().contains("\"hurt\" \"WongBaker\" answer=\"4\""));
        assertTrue(uploads(), uploads().contains("adherence \"pain-faces\" of pat@example.com completed=1 scheduled=1"));
    }

    /** Done again, the survey opens with the answers of the response the backend keeps. */
    @Test
    public void previousAnswersFillTheSurvey() throws Exception {
        open("pain-faces");
        answerPainCheck();
        open("pain-faces");
        assertTrue(((android.view.ViewGroup) driver.find("id:ll_wong_baker_faces")).getChildAt(2).isSelected());
        driver.tap("id:rsb_submit_bar_positive");
        assertTrue(driver.texts().contains("Left knee"));
    }

    /** On a phone the VAS scale's instruction page shows the study's description of the scale. */
    @Test
    public void vasInstructionPageShowsTheScaleDescription() throws Exception {
        open("more-kinds");
        driver.run(Arrays.asList("tap text:Fruit", "tap id:rsb_submit_bar_positive", "type id:value pat@example.com",
                "tap id:rsb_submit_bar_positive", "type id:value 30", "tap id:rsb_submit_bar_positive", "tap id:value", "tap text:OK",
                "tap id:rsb_submit_bar_positive", "tap id:value", "tap text:OK", "tap id:rsb_submit_bar_positive",
                "pick text:Select Work", "tap id:rsb_submit_bar_positive", "slide id:indicator_seekbar 1", "tap id:rsb_submit_bar_positive",
                "slide id:indicator_seekbar 0", "tap id:rsb_submit_bar_positive", "tap id:0x1", "tap id:rsb_submit_bar_positive"));
        assertTrue(driver.texts().toString(), driver.texts().contains("0 is no itch, 10 the worst itch."));
    }

    /** An "other" comment changed after going back replaces the earlier one, brackets and all. */
    @Test
    public void changedOtherCommentReplacesTheEarlierOne() throws Exception {
        open("more-kinds");
        driver.run(Arrays.asList("tap text:Fruit", "tap text:Other", "type id:textInputEditText Soup (hot)", "tap id:rsb_submit_bar_positive"));
        driver.current().onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        driver.run(Arrays.asList("wait", "type id:textInputEditText Salad", "tap id:rsb_submit_bar_positive"));
        driver.current().onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        driver.settle();
        assertTrue(driver.texts().toString(), driver.texts().contains("Salad"));
    }

    /** A recorded clip is put to the upload address the backend gives; the answer names where it went. */
    @Test
    public void audioClipIsUploaded() throws Exception {
        open("voice-note");
        driver.run(Arrays.asList("tap id:btnRecord", "wait 2", "tap id:btnRecord", "tap id:btnRecord", "tap id:btDone", "wait 2"));
        String uploads = uploads();
        assertTrue(uploads, uploads.matches("(?s).*viewPath[^ ]*studies/[^ ]*/voice-note/[-0-9a-f]+\\.3gp.*"));
        assertTrue(uploads, uploads.matches("(?s).*file studies/[^ ]*/voice-note/[-0-9a-f]+\\.3gp from pat@example.com \\(4024 bytes\\).*"));
    }

    /** A decimal answer checked against a data format of two whole digits and one decimal: a plain whole number is held to the whole digits alone, and a minus sign right before the point reads as whole part 0. */
    @Test
    public void decimalDataFormatTakesPlainWholeNumbersAndALeadingMinus() {
        DataEditChecks format = new DataEditChecks();
        format.check = "HARD";
        format.type = "DATA_FORMAT";
        format.value = "2.1";
        DecimalAnswerFormat answerFormat = new DecimalAnswerFormat(-100, 1000, true, 1, true, Arrays.asList(format));
        assertTrue(answerFormat.validateAnswer("12").isValid());
        assertFalse(answerFormat.validateAnswer("123").isValid());
        assertTrue(answerFormat.validateAnswer("-.5").isValid());
    }
}
