/*
 * Signs in a participant added to the backend, opens the profile's selected-language entry, and
 * checks that DisplaySelectedLanguageActivity shows English.
 */
package com.thread.TURBO;

import com.thread.TURBO.start.AppDriver;
import com.thread.TURBO.start.StudyServices;
import com.thread.TURBO.ui.DisplaySelectedLanguageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import studybackend.StudyBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The language chosen at the start, shown again from the profile of a signed-in participant. */
@RunWith(RobolectricTestRunner.class)
public class ProfileLanguageTest {
    /**
     * Only the backend is a field here; the driver is made inside the test.
     */
    private StudyBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StudyServices.backend();
        backend.addParticipant("pat@example.com", "Secret123!");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void theProfileShowsTheChosenLanguage() {
        // The driver is created after setUp has added the participant, and it is launched here.
        AppDriver driver = AppDriver.on(backend);
        driver.launch();
        driver.openSignIn();
        driver.type("id:et_email", "pat@example.com");
        driver.type("id:et_pswd", "Secret123!");
        driver.tap("id:bt_next");
        // The passcode is typed twice, first to set it and then to confirm it.
        driver.type("id:pincode", "1234");
        driver.type("id:pincode", "1234");
        driver.tap("id:submit");
        // Dismisses the dialog that follows the passcode before the Profile tab is tapped.
        driver.tap("id:button2");
        driver.tap("text:Profile");
        driver.tap("id:selected_language");
        assertEquals(DisplaySelectedLanguageActivity.class, driver.current().getClass());
        assertTrue(driver.texts().toString(), driver.texts().contains("English"));
    }
}
