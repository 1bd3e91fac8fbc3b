package com.thread.TURBO;

import com.thread.TURBO.start.AppDriver;
import com.thread.TURBO.start.StudyServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import studybackend.StudyBackend;

import static org.junit.Assert.assertTrue;

/** The media check's camera steps: the label's QR code read by image capture, and the medication selector. */
@RunWith(RobolectricTestRunner.class)
public class MediaStepsTest {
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
                "type id:pincode 1234", "type id:pincode 1234", "tap id:submit", "task open media-check"));
        if (driver.texts().contains("Cancel")) driver.tap("text:Cancel");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private String finish() throws Exception {
        // Next adds the medicine, Done ends the selector, Next passes the video step
        driver.run(Arrays.asList("tap id:rsb_submit_bar_positive", "tap id:rsb_submit_bar_positive", "tap id:rsb_submit_bar_positive", "tap id:btDone", "wait 2"));
        return String.join("\n", backend.uploads());
    }

    /** The QR code the camera sees shows its link, which is the answer; a medicine is searched and given its dosage. */
    @Test
    public void labelCodeAndListedMedicine() throws Exception {
        driver.run(Arrays.asList("camera code https://example.org/label/4711", "tap id:next_btn", "permissions allow"));
        assertTrue(driver.texts().contains("https://example.org/label/4711"));
        driver.run(Arrays.asList("tap id:btnCam", "type id:search_src_text ibu", "wait 1", "tap text:ibuprofen", "item text:400mg",
                "type id:et_number_of_dosage 2", "pick id:spinner_reason Pain"));
        String uploads = finish();
        assertTrue(uploads, uploads.contains("\"label\" \"ImageCapture\" answer=\"https://example.org/label/4711\""));
        // its own category (searched, the list shows it alone), its unit and reason kept after the summary
        assertTrue(uploads, uploads.contains("\\\"medicationName\\\":\\\"Ibuprofen\\\",\\\"category\\\":\\\"Pain relief\\\",\\\"dosage\\\":\\\"400\\\","
                + "\\\"dosageUnit\\\":\\\"mg\\\",\\\"numberOfDosage\\\":\\\"2\\\",\\\"reason\\\":\\\"Pain\\\""));
    }

    /** A medicine typed by hand is added with a unit chosen from the study's units. */
    @Test
    public void typedMedicineWithStudyUnit() throws Exception {
        driver.run(Arrays.asList("tap id:next_btn", "permissions allow", "tap id:skip_tv", "tap id:tv_no_medication_list",
                "type id:et_provide_medication_brand_generic Zinc", "type id:et_provide_medication_dosage 25",
                "pick id:spinner_dosage_unit mg", "type id:et_number_of_dosage 1", "pick id:spinner_reason Sleep"));
        String uploads = finish();
        assertTrue(uploads, uploads.contains("\\\"medicationName\\\":\\\"Zinc\\\",\\\"dosage\\\":\\\"25\\\",\\\"dosageUnit\\\":\\\"mg\\\""));
    }

    /** A second medicine typed without its dosage, kept on the soft check's Continue: the one already added is still uploaded. */
    @Test
    public void softCheckContinueKeepsAddedMedicine() throws Exception {
        driver.run(Arrays.asList("tap id:next_btn", "permissions allow", "tap id:skip_tv", "tap id:tv_no_medication_list",
                "type id:et_provide_medication_brand_generic Zinc", "type id:et_provide_medication_dosage 25",
                "pick id:spinner_dosage_unit mg", "type id:et_number_of_dosage 1", "pick id:spinner_reason Sleep",
                "tap id:rsb_submit_bar_positive", "tap id:tv_add_another_medication", "tap id:tv_no_medication_list",
                "type id:et_provide_medication_brand_generic Iron", "tap id:rsb_submit_bar_positive", "tap text:Continue",
                "tap id:rsb_submit_bar_positive", "tap id:btDone", "wait 2"));
        String uploads = String.join("\n", backend.uploads());
        assertTrue(uploads, uploads.contains("\\\"medicationName\\\":\\\"Zinc\\\",\\\"dosage\\\":\\\"25\\\""));
    }

    /** A medicine not on the list is given by a photo of it, which is put to the backend's upload address. */
    @Test
    public void medicinePhotoIsUploaded() throws Exception {
        driver.run(Arrays.asList("tap id:next_btn", "permissions allow", "tap id:skip_tv", "tap id:tv_no_medication_list",
                "tap id:tv_take_picture_action", "tap id:btnCam", "wait 2", "tap id:btnCam"));
        String uploads = finish();
        assertTrue(uploads, uploads.matches("(?s).*\\\\\"images\\\\\":\\[\\\\\"studies/[^ ]*/media-check/\\d+\\.jpeg.*"));
        assertTrue(uploads, uploads.matches("(?s).*file studies/[^ ]*/media-check/\\d+\\.jpeg from pat@example.com \\(\\d+ bytes\\).*"));
    }
}
