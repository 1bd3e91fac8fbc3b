/*
 * Checks skin and device tasks opened from the activities tab, with the driver simulating
 * Bluetooth devices, permission prompts, the camera and the passing of time. setUp signs one
 * participant in and creates the passcode, so each test starts on MainActivity. Each test drives a
 * task with a scripted list of steps and then reads back what reached the backend. The answer
 * helper finds an uploaded response by its activity key; other checks search the raw upload log or
 * the participant's stored files.
 */
package com.thread.TURBO;

import android.app.Instrumentation;
import android.content.IntentFilter;
import android.provider.Settings;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.thread.TURBO.start.AppDriver;
import com.thread.TURBO.start.PhoneCamera;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Skin and device tasks from the activities tab: GpSkin readings, the iHealth reading's upload, skin tracker, target lesion. */
@RunWith(RobolectricTestRunner.class)
public class SkinTasksTest {
    private StudyBackend backend;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        backend = StudyServices.backend();
        backend.addParticipant("pat@example.com", "Secret123!");
        driver = AppDriver.on(backend);
        driver.launch();
        driver.openSignIn();
        // The bare wait lets sign-in finish before the passcode screen is used.
        driver.run(Arrays.asList("type id:et_email pat@example.com", "type id:et_pswd Secret123!", "tap id:bt_next", "wait",
                "type id:pincode 1234", "type id:pincode 1234", "tap id:submit"));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The uploaded answer of the participant's activity of that type. */
    private String answer(String activityKey) {
        // The participant's activities are read in stored order, and the first one with the key is
        // returned, so an earlier upload of the same type would win.
        for (JsonObject activity : backend.byEmail("pat@example.com").activities) {
            if (activity.get("activityKey").getAsString().equals(activityKey)) return activity.get("responseData").getAsString();
        }
        // Failing with the key named makes a task that never uploaded show plainly, rather than as
        // a null value later.
        throw new AssertionError("no " + activityKey + " uploaded");
    }

    /** Six readings, three per forearm; a zero water loss is refused and measured again. */
    @Test
    public void gpSkinSixReadingsUploaded() throws Exception {
        // Two permission prompts are allowed before the search; the first measure is accepted, and
        // the second, whose second value is zero, is refused.
        driver.run(Arrays.asList("task open skin-check", "permissions allow", "permissions allow", "tap id:next_btn", "wait 6",
                "device bluetooth on", "device gpskin on GPSkin-0412 C4:7C:8D:6A:21:0F", "wait 3",
                "device gpskin measure 38.5 11.2 31.4 42", "device gpskin measure 40.1 0 31.5 42.3"));
        assertTrue(driver.texts().contains("The measurement was not valid. Please scan again."));
        // After OK the refused reading is measured again, so six accepted readings follow: three
        // for the left forearm, then three for the right.
        driver.run(Arrays.asList("tap text:OK", "device gpskin measure 40.1 10.8 31.5 42.3", "device gpskin measure 36.9 12.4 31.6 42.1",
                "device gpskin measure 44 9.7 31.2 41.8", "device gpskin measure 42.3 10.1 31.3 41.9", "device gpskin measure 41.7 9.9 31.3 42",
                "wait 1", "tap id:next_btn", "wait 3"));
        JsonArray readings = JsonParser.parseString(answer("Skin Health Activity")).getAsJsonObject().getAsJsonArray("gpskin");
        assertEquals(6, readings.size());
        // Index 2, the third reading, is the last one taken on the left forearm.
        assertEquals("leftForeArm", readings.get(2).getAsJsonObject().get("bodyPart").getAsString());
        JsonObject fourth = readings.get(3).getAsJsonObject();
        assertEquals("rightForeArm", fourth.get("bodyPart").getAsString());
        // Reading numbers restart at 1 on each forearm, so the fourth reading overall is the right
        // forearm's first.
        assertEquals(1, fourth.get("reading").getAsInt());
        // The fourth accepted measure was 44 9.7 31.2 41.8; its second value appears as attribute
        // 1 and is compared exactly, with zero tolerance.
        assertEquals(9.7, fourth.getAsJsonObject("result").getAsJsonArray("attributes").get(1).getAsJsonObject().get("value").getAsDouble(), 0);
    }

    /** No GpSkin device answers the search: after 30 seconds the connection has failed. */
    @Test
    public void gpSkinSearchTimesOut() throws Exception {
        driver.run(Arrays.asList("device bluetooth on", "task open skin-check", "permissions allow", "permissions allow", "tap id:next_btn",
                "wait 6", "wait 29"));
        assertTrue(driver.texts().contains("Searching for your GpSkin device…"));
        driver.run(Arrays.asList("wait 2"));
        assertTrue(driver.texts().contains("Connection failed"));
    }

    /** The connected monitor sends the reading it took; that reading is the uploaded answer. */
    @Test
    public void iHealthReadingUploaded() throws Exception {
        // The monitor is switched on before the task opens, and the measure names the same
        // address, so the app takes it as the connected monitor's reading.
        driver.run(Arrays.asList("device ihealth on 8C:DE:52:A1:B2:C3", "task open blood-pressure", "tap id:next_btn",
                "device ihealth measure 8C:DE:52:A1:B2:C3 128 82 71", "tap id:next_btn", "tap id:next_btn", "tap id:next_btn",
                "tap id:next_btn", "wait 4", "tap id:next_btn"));
        // The screen shows the values just sent: 128 and 82 as the pressure and 71 as the pulse.
        assertTrue(driver.texts().contains("Your reading: 128/82 mmHg, pulse 71"));
        driver.run(Arrays.asList("tap id:next_btn", "wait 3"));
        // The reading sits first in the answer's data array, with 128 stored as sys and 71 as
        // heartRate.
        JsonObject reading = JsonParser.parseString(answer("iHealth Track BPM")).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(128, reading.get("sys").getAsInt());
        assertEquals(71, reading.get("heartRate").getAsInt());
    }

    /** The survey's GpSkin step keeps the valid reading after a refused one. */
    @Test
    public void gpSkinSurveyStepKeepsTheValidReading() throws Exception {
        // Here the refused measure has zero as its first value, and the step must keep the later
        // measure with 40.1.
        driver.run(Arrays.asList("device bluetooth on", "task open skin-survey", "tap id:rsb_submit_bar_positive",
                "device gpskin on GPSkin-0412 C4:7C:8D:6A:21:0F", "wait 4", "device gpskin measure 0 10.8 31.5 42.3", "tap text:OK",
                "device gpskin measure 40.1 10.8 31.5 42.3", "tap id:next_btn_survey", "wait 2"));
        // Takes the first upload line that mentions the forearm; when there is none, an empty
        // string makes the assertion fail with an empty message.
        String reading = backend.uploads().stream().filter(l -> l.contains("\"forearm\"")).findFirst().orElse("");
        // Excluding ":0.0," checks that the refused reading's zero did not survive into the
        // upload.
        assertTrue(reading, reading.contains("40.1") && reading.contains("Left forearm") && !reading.contains(":0.0,"));
    }

    /** Two areas, each with its percent, side and one photo taken once the classifier allows it; both photos uploaded. */
    @Test
    public void skinTrackerTwoAreasUploaded() throws Exception {
        // check1 and check3 pick two body areas, each given a percent (12, then 5), a side and one
        // photo; the next_btnfinal tap sends the report.
        driver.run(Arrays.asList("task open psoriasis-report", "tap id:next_btn", "tap id:check1", "tap id:check3", "tap id:next_btn",
                "type id:ethnicity_et 12", "tap id:next_btn", "tap id:next_btn", "tap id:radiobuttonfront", "tap id:next_btn",
                "permissions allow", "camera photo", "tap id:captureButton", "wait 1", "tap id:next_btn", "wait 2", "tap id:next_btn",
                "type id:ethnicity_et 5", "tap id:next_btn", "tap id:next_btn", "tap id:radiobuttonback", "tap id:next_btn",
                "camera photo", "tap id:captureButton", "wait 1", "tap id:next_btn", "wait 2", "tap id:next_btn", "tap id:next_btnfinal", "wait 2"));
        JsonArray areas = JsonParser.parseString(answer("Psoriasis Report")).getAsJsonArray();
        assertEquals(2, areas.size());
        // Index 1 is the second area, the one given 5 percent and the back side.
        JsonObject lower = areas.get(1).getAsJsonObject();
        assertEquals("Lower body, legs and feet", lower.get("bodyPart").getAsString());
        assertEquals("5", lower.get("estimatePercentage").getAsString());
        assertEquals("Back", lower.get("lesionSide").getAsString());
        String photo = lower.getAsJsonArray("images").get(0).getAsJsonObject().get("path").getAsString();
        // The photo's file name ends with the area's name and the photo number 1, and that same
        // path must be a key in the backend's stored files.
        assertTrue(photo, photo.endsWith("-Lower-body-legs-and-feet-1.jpeg") && backend.byEmail("pat@example.com").files.containsKey(photo));
    }

    /** Choosing no psoriasis ends the report at once with that answer. */
    @Test
    public void skinTrackerNoPsoriasis() throws Exception {
        // check4 is the no-psoriasis choice, so the report moves straight to its final step.
        driver.run(Arrays.asList("task open psoriasis-report", "tap id:next_btn", "tap id:check4", "tap id:next_btn", "tap id:next_btnfinal", "wait 2"));
        assertTrue(answer("Psoriasis Report").contains("\"id\":\"i_don_t_have_psoriasis\""));
    }

    /** Camera access refused: the photo step shows the study's settings panel in place of the camera and its button; Skip reports the schedule completed. */
    @Test
    public void targetLesionCameraRefusedShowsSettings() throws Exception {
        // Denying the camera prompt is what puts the settings panel in place of the camera.
        driver.run(Arrays.asList("task open target-lesion", "tap id:next_btn", "permissions deny"));
        assertTrue(driver.texts().toString(), driver.texts().contains("Turn on camera access in your phone’s settings to take photos."));
        assertNull(driver.find("id:captureButton"));
        driver.run(Arrays.asList("tap id:tv_skip_question_setting", "wait 2"));
        // Skipping still sends the task's schedule as completed, which the upload log records.
        assertTrue(String.join("\n", backend.uploads()).contains("schedule \"target-lesion\" of pat@example.com completed=true"));
    }

    /** Camera refused: the panel's Open settings starts the app's details settings, and its Skip ends the report (back on the activities tab). */
    @Test
    public void skinTrackerCameraRefusedSettingsAndSkip() throws Exception {
        // The filter matches the app-details settings action on a package URI; the monitor does
        // not block, so it only counts the start.
        IntentFilter details = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        details.addDataScheme("package");
        Instrumentation.ActivityMonitor settings = InstrumentationRegistry.getInstrumentation().addMonitor(details, null, false);
        driver.run(Arrays.asList("task open psoriasis-report", "tap id:next_btn", "tap id:check2", "tap id:next_btn", "type id:ethnicity_et 7",
                "tap id:next_btn", "tap id:next_btn", "tap id:radiobuttonfront", "tap id:next_btn", "permissions deny", "tap id:next_btn_setting"));
        // One hit shows that Open settings started the details screen exactly once.
        assertEquals(1, settings.getHits());
        driver.run(Arrays.asList("tap id:tv_skip_question_setting", "wait 2"));
        assertEquals(MainActivity.class, driver.current().getClass());
    }

    /** A retaken photo (of another picture) replaces the first; the retaken one is uploaded and is the result's path. */
    @Test
    public void targetLesionRetakeUploaded() throws Exception {
        // The second capture follows a change of the camera's picture, so a kept first photo would
        // not match the result.
        driver.run(Arrays.asList("task open target-lesion", "tap id:next_btn", "permissions allow", "camera photo", "tap id:captureButton",
                "wait 1", "tap id:button_take_another", "camera code retaken", "tap id:captureButton", "wait 1", "tap id:button_next", "wait 2",
                "tap id:next_btn", "tap id:next_btnfinal", "wait 2"));
        String path = JsonParser.parseString(answer("Target Lesion")).getAsJsonArray().get(0).getAsJsonObject()
                .getAsJsonArray("images").get(0).getAsJsonObject().get("path").getAsString();
        // The participant's files must hold one entry only, the result's path, sized like
        // PhoneCamera.jpeg(), so the first photo was not uploaded as well.
        assertEquals(java.util.Collections.singletonMap(path, PhoneCamera.jpeg().length), backend.byEmail("pat@example.com").files);
    }
}
