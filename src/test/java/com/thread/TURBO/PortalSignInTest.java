/*
 * Tests the staff sign-in that a three-finger touch on the first screen opens. A SystemAdmin gets
 * the study setup choices, including draft languages, while a Monitor is refused and sent to
 * onboarding. A participant's credentials lead to MainActivity, and wrong ones keep the screen
 * with an error. The two-study picker is dismissed when the device turns. setUp adds two staff
 * accounts and one participant, launches the app and settles the UI before the gesture. It then
 * asserts that the staff screen opened, so every test starts there.
 */
package com.thread.TURBO;

import com.google.gson.Gson;
import com.thread.TURBO.IRBScreen.SignInForIRBDocumentActivity;
import com.thread.TURBO.bridge.body.StudyListBody;
import com.thread.TURBO.start.AppDriver;
import com.thread.TURBO.start.StudyServices;
import com.thread.TURBO.ui.MainActivity;
import com.thread.TURBO.onboarding.OnboardingActivity;
import com.thread.TURBO.ui.fragment.signin.StudyListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

import studybackend.StudyBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The site staff's sign-in, opened with three fingers on the country screen, and its fall-back to the participant sign-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PortalSignInTest {
    private StudyBackend backend;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        backend = StudyServices.backend();
        // Roles are given as strings; SystemAdmin supplies the allowed case and Monitor the
        // refused one.
        backend.addStaff("admin@example.com", "Portal123!", "SystemAdmin");
        backend.addStaff("monitor@example.com", "Portal123!", "Monitor");
        backend.addParticipant("pat@example.com", "Secret123!");
        driver = AppDriver.on(backend);
        driver.launch();
        // Lets pending UI work finish so the touch lands on the laid-out fragment frame.
        driver.settle();
        driver.touchThree("id:fragment_frame");
        // If the gesture fails to open the staff screen, this fails in setUp before any test body
        // runs.
        assertEquals(SignInForIRBDocumentActivity.class, driver.current().getClass());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void anAdministratorGetsTheStudySetupChoices() {
        driver.enterCredentials("admin@example.com", "Portal123!");
        // Both setup buttons must be present for an administrator before the draft-language path
        // is followed.
        assertNotNull(driver.find("id:btn_change_study_date_time"));
        assertNotNull(driver.find("id:btn_access_draft_language"));
        driver.tap("id:btn_access_draft_language");
        driver.tap("id:country_container");
        assertTrue(driver.texts().toString(), driver.texts().contains("France"));
        driver.tap("text:France");
        driver.tap("id:nextBtn");
        // The confirmation is in French, the language that comes with France, which shows the
        // draft language choice took effect.
        assertTrue(driver.texts().toString(), driver.texts().contains("Vous avez choisi France comme pays et Français comme langue."));
    }

    @Test
    public void anotherStaffRoleIsRefusedAndSentToOnboarding() {
        driver.enterCredentials("monitor@example.com", "Portal123!");
        assertTrue(driver.texts().toString(), driver.texts().contains("This account cannot be used to review study documents."));
        // Acknowledging the refusal is the step that leads on to onboarding.
        driver.tap("id:button1");
        assertEquals(OnboardingActivity.class, driver.current().getClass());
    }

    @Test
    public void aParticipantIsSignedInAsAParticipant() {
        // Participant credentials entered on the staff screen fall back to the participant sign-in
        // and end on MainActivity.
        driver.enterCredentials("pat@example.com", "Secret123!");
        assertEquals(MainActivity.class, driver.current().getClass());
    }

    @Test
    public void unknownCredentialsAskWhetherToTryAgain() {
        driver.enterCredentials("pat@example.com", "NotMyPassword");
        // Wrong credentials leave the staff screen in place with the error text, so the user can
        // try again.
        assertEquals(SignInForIRBDocumentActivity.class, driver.current().getClass());
        assertTrue(driver.texts().toString(), driver.texts().contains("The email or password is incorrect."));
    }

    /** The picker an e-mail of two studies opens, as the sign-in's presenter shows it, closes when the device turns. */
    @Test
    public void theStudyPickerClosesWhenTheDeviceTurns() {
        // Gson builds a study that has only a studyId. The same object is used twice to make a
        // two-study list, and the picker is opened directly instead of through a sign-in.
        StudyListBody.Study study = new Gson().fromJson("{\"studyId\":\"STUDY-2\"}", StudyListBody.Study.class);
        SignInForIRBDocumentActivity activity = (SignInForIRBDocumentActivity) driver.current();
        StudyListFragment.newInstanceForIrb(new ArrayList<>(Arrays.asList(study, study)), activity)
                .show(activity.getSupportFragmentManager(), null);
        // Lets the dialog fragment attach before its title is looked for.
        driver.settle();
        assertTrue(driver.texts().toString(), driver.texts().contains("Select a study"));
        // Rotating recreates the activity. The same class must come back without the picker's
        // title.
        driver.rotate();
        assertEquals(SignInForIRBDocumentActivity.class, driver.current().getClass());
        assertFalse(driver.texts().toString(), driver.texts().contains("Select a study"));
    }
}
