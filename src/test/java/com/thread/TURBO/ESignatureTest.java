/*
 * setUp starts the app on a fresh backend with one SystemAdmin staff account and one participant.
 * After launch it switches to instance sign-in mode and opens the portal screen with touchThree.
 * The test signs the admin in, changes the country to Denmark and signs the participant in with a
 * new passcode. It then opens a document and follows its web signing page, checking the signed
 * message, the sent message and the Signed label.
 */
package com.thread.TURBO;

import com.thread.TURBO.start.AppDriver;
import com.thread.TURBO.start.StudyServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import studybackend.StudyBackend;

import static org.junit.Assert.assertTrue;

/** E-signature in the instance app: the site staff signs in on the portal screen, then a participant in Denmark; the staff's document is signed electronically (a class of its own: the instance app's sign-in outlives it). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ESignatureTest {
    private StudyBackend backend;
    private AppDriver driver;

    @Before
    public void setUp() {
        backend = StudyServices.backend();
        backend.addStaff("admin@example.com", "Portal123!", "SystemAdmin");
        backend.addParticipant("pat@example.com", "Secret123!");
        driver = AppDriver.on(backend);
        driver.launch();
        driver.signInMode("instance");
        driver.settle();
        driver.touchThree("id:fragment_frame");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void anAdministratorSignsAParticipantsDocumentElectronically() throws Exception {
        // enterCredentials fills the portal sign-in here and the participant's sign-in later.
        driver.enterCredentials("admin@example.com", "Portal123!");
        driver.tap("id:btn_change_study_date_time");
        driver.tap("id:country_container");
        driver.tap("text:Denmark");
        driver.tap("id:nextBtn");
        driver.tap("id:btn_next");
        // After the country and language are confirmed, tvSignIn opens the participant's sign-in.
        driver.tap("id:tvSignIn");
        driver.enterCredentials("pat@example.com", "Secret123!");
        driver.waitFor(3);
        driver.type("id:pincode", "1234");
        driver.type("id:pincode", "1234");
        driver.tap("id:submit");
        // button2 is the Android dialog's negative button; a dialog may or may not follow the
        // passcode, so it is tapped only when found.
        if (driver.find("id:button2") != null) driver.tap("id:button2");
        driver.openDocumentToSign();
        driver.waitFor(0);
        // Following the web page completes the electronic signature, which the app then reports in
        // a dialog.
        driver.webFollow();
        assertTrue(driver.texts().toString(), driver.texts().contains("The document was signed."));
        // button1 is the positive button of that dialog.
        driver.tap("id:button1");
        driver.waitFor(0);
        assertTrue(driver.texts().toString(), driver.texts().contains("Your document has been sent"));
        driver.tap("id:nextBtn");
        driver.waitFor(0);
        assertTrue(driver.texts().toString(), driver.texts().contains("Signed"));
    }
}
