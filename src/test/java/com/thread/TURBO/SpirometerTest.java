/*
 * Runs the lung function task end to end for a signed-in participant: patient details, the
 * simulated spirometer, two FVC tries, marking the rest as unable, and the upload. The checks read
 * both the screen and the backend's upload log.
 */
package com.thread.TURBO;

import com.thread.TURBO.start.AppDriver;
import com.thread.TURBO.start.StudyServices;
import com.thread.TURBO.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import studybackend.StudyBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The lung function test from the activities tab to the backend. */
@RunWith(RobolectricTestRunner.class)
public class SpirometerTest {

    /** Patient info (kept when going back from the search), the device found, two FVC tries with their bars, unable, sent. */
    @Test
    public void twoFvcTriesReachTheBackend() throws Exception {
        StudyBackend backend = StudyServices.backend();
        backend.addParticipant("pat@example.com", "Secret123!");
        AppDriver driver = AppDriver.on(backend);
        driver.launch();
        driver.signIn("pat@example.com", "Secret123!");
        // Going back from the device search after the details must keep the answers entered, which
        // the Female check below confirms.
        driver.run(Arrays.asList("task open lung-test", "tap id:next_btn", "slide id:dob_et 0.5", "tap text:OK", "tap id:gender_et",
                "item text:Female", "tap id:ethnicity_et", "item text:Other", "type id:height_et 165", "type id:weight_et 60",
                "tap id:next_btn", "back"));
        assertTrue(driver.texts().toString(), driver.texts().contains("Female"));
        driver.run(Arrays.asList("tap id:next_btn", "device spirometer found", "tap id:btn_next", "tap id:btn_next",
                "device spirometer blow 0 3000 6000 9000 9000 6000"));
        // A positive height shows that the bar was drawn from the blow's volumes.
        assertTrue(driver.find("id:imgActual").getHeight() > 0);
        // The first result carries the same values as the packets test, so it uploads 91.17647
        // percent with quality code 4; the second, with flags 18272, is uploaded with code 0.
        driver.run(Arrays.asList("device spirometer result 19936 3100 3400 2600 1", "wait 1", "tap id:btn_next",
                "device spirometer blow 0 2000 4000", "device spirometer result 18272 2800 3400 2300 2", "wait 1",
                "tap id:unable_tv", "tap text:Yes", "tap id:btDone", "wait 5"));
        assertEquals(MainActivity.class, driver.current().getClass());
        String uploads = String.join("\n", backend.uploads());
        assertTrue(uploads, uploads.contains("\"percentPredicted\":91.17647,\"quality\":1,\"qualityCode\":4,\"qualityMessage\":\"Good test\"},\"reading\":\"1\""));
        assertTrue(uploads, uploads.contains("\"qualityCode\":0,\"qualityMessage\":\"Blow out faster\"},\"reading\":\"2\""));
        assertTrue(uploads, uploads.contains("\"gender\":\"Female\",\"ethnicity\":\"Other\""));
        backend.stop();
    }
}
