/*
 * Drives the document screens for dana on a fresh backend per test. One test fills in names, a
 * signature, both initial fields and the disclaimer, then checks the screens and the single upload
 * the backend recorded. Another stops the backend before the list opens and checks the error text.
 * A third has the backend re-send a document before sign-in, and that document's notification must
 * open the documents screen.
 */
package com.thread.TURBO;

import com.thread.TURBO.start.AppDriver;
import com.thread.TURBO.start.StudyServices;
import com.thread.TURBO.ui.DocumentsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import studybackend.StudyBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The study's documents: from the profile, a configured document signed with initials and sent; from a re-sent document's notification. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    private StudyBackend backend;
    private AppDriver driver;

    @Before
    public void setUp() {
        backend = StudyServices.backend();
        backend.addParticipant("dana@example.com", "Secret123!");
        driver = AppDriver.on(backend);
        driver.launch();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void aDocumentInitialledOnBothPagesIsSentAndListedSigned() {
        driver.signIn("dana@example.com", "Secret123!");
        driver.openDocumentToSign();
        driver.type("id:pincode", "1234");
        driver.type("id:first_name", "Dana");
        driver.type("id:last_name", "Reyes");
        driver.tap("id:nextBtn");
        // Drawing on the signature area gives the document a signature before Next.
        driver.draw("id:layout_consent_review_signature");
        driver.tap("id:nextBtn");
        driver.waitFor(0);
        driver.tap("id:nextBtn");
        driver.tap("id:nextBtn");
        // The disclaimer box is ticked; the upload later reports it as disclaimers 1.
        driver.tap("id:cb_disclaimer");
        driver.tap("id:nextBtn");
        driver.waitFor(0);
        driver.tap("id:nextBtn");
        driver.waitFor(0);
        assertTrue(driver.texts().toString(), driver.texts().contains("Your document has been sent"));
        driver.tap("id:nextBtn");
        driver.waitFor(0);
        assertTrue(driver.texts().toString(), driver.texts().contains("Signed"));
        // Exactly one upload is expected: the sent document, holding the typed names, an initials
        // image, both fields as initials and one disclaimer.
        List<String> uploads = backend.uploads();
        assertEquals(1, uploads.size());
        assertTrue(uploads.get(0), uploads.get(0).contains("\"Dana\" \"Reyes\", initials PNG"));
        assertTrue(uploads.get(0), uploads.get(0).endsWith("fields field-1=initials field-2=initials, disclaimers 1"));
    }

    @Test
    public void aFailedDocumentListShowsTheServerError() {
        driver.signIn("dana@example.com", "Secret123!");
        driver.tap("text:Profile");
        // The backend is stopped after the profile is open, so only the document list request
        // fails.
        backend.stop();
        driver.tap("id:documents");
        driver.waitFor(0);
        assertTrue(driver.texts().toString(), driver.texts().contains("The server could not be reached. Please try again later."));
    }

    @Test
    public void aResentDocumentsNotificationOpensTheDocuments() {
        // Re-sent before sign-in, so its notification is already waiting once dana signs in.
        backend.resendDocument("dana@example.com", "doc-visit-consent");
        driver.signIn("dana@example.com", "Secret123!");
        driver.tap("id:viewSlide");
        driver.waitFor(1);
        // The notification's text names the document, and tapping it must open DocumentsActivity.
        driver.tap("text:Please sign Visit consent form.");
        driver.waitFor(0);
        assertEquals(DocumentsActivity.class, driver.current().getClass());
        assertTrue(driver.texts().toString(), driver.texts().contains("Visit consent form"));
    }
}
