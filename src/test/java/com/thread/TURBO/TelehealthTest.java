/*
 * Tests telehealth visits booked, cancelled, joined and updated, each against a fresh backend that
 * holds Tom's account, with the app launched. Methods run in name order: "aVideoVisitIsBooked"
 * sorts before "aVideoVisitIsJoined" because B comes before J, so booking runs first. Visits are
 * usually set up on the backend before signIn, so the sign-in sync brings them in;
 * openArrangedVisit bundles that setup for the site-arranged cases.
 */
package com.thread.TURBO;

import com.thread.TURBO.start.AppDriver;
import com.thread.TURBO.ui.MainActivity;
import com.thread.TURBO.ui.THVideoViewActivity;
import com.thread.TURBO.start.StudyServices;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import studybackend.StudyBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Telehealth visits: booked from the activities tab (the visit kind, a day and a time, confirmed, reminded of; none free: call the site); cancelled from the tab's banner; a video visit joined from it; a visit the site team arranged (the booking goes first: the task schedules a sign-in stores outlive a test). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TelehealthTest {
    private StudyBackend backend;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        backend = StudyServices.backend();
        backend.addParticipant("tom@example.com", "Secret123!");
        driver = AppDriver.on(backend);
        driver.launch();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void aVideoVisitIsBookedOnTheDayAndTimeChosenAndRemindedOf() throws Exception {
        driver.signIn("tom@example.com", "Secret123!");
        // the sign-in sync stores the visit's instance and its reminder first
        driver.run(List.of("wait 1", "task open telehealth-visit"));
        driver.tap("id:cv_telehealth");
        driver.waitFor(0);
        // The same list is chosen from twice, first at index 2 and then at index 1, which matches
        // the day and then the time; the 09:00Z upload checked below depends on what those
        // positions hold.
        driver.choose("id:slot_list", 2);
        driver.choose("id:slot_list", 1);
        driver.tap("id:confirmBtn");
        driver.waitFor(0);
        assertTrue(driver.texts().toString(), driver.texts().contains("Your appointment is booked"));
        List<String> uploads = backend.uploads();
        // Exactly one upload is expected: the booking, with nothing before it.
        assertEquals(1, uploads.size());
        // The date may be any day, but the time must be 09:00 UTC.
        assertTrue(uploads.get(0), uploads.get(0).matches("appointment Telehealth Scheduled of tom@example.com at .*T09:00:00Z"));
        // the booking arms the visit's reminder at once, 15 minutes before it (the day's task reminder may go off first)
        driver.run(List.of("alarms fire", "alarms fire"));
        assertTrue(driver.notificationTexts().toString(), driver.notificationTexts().contains("Your visit with the study doctor starts in 15 minutes."));
    }

    @Test
    public void withoutAFreeSlotTheBookingOffersToCallTheSite() throws Exception {
        // The doctor is made unavailable before sign-in, so the booking screen finds no free slot.
        backend.doctorAway();
        driver.signIn("tom@example.com", "Secret123!");
        driver.run(List.of("task open telehealth-visit"));
        driver.tap("id:cv_telehealth");
        driver.waitFor(0);
        assertTrue(driver.find("id:callnowTV") != null && driver.find("id:doneBtn") != null);
    }

    @Test
    public void aVisitAboutToStartCanBeCancelledFromItsBanner() {
        // Booked ten minutes ahead, so the visit counts as about to start and its banner offers to
        // cancel.
        backend.bookVisit("tom@example.com", "Telehealth", 10);
        driver.signIn("tom@example.com", "Secret123!");
        driver.waitFor(0);
        driver.tap("id:cannotattend");
        driver.tap("id:button1");
        driver.waitFor(0);
        // The cancellation must be the first upload after the booking made directly on the
        // backend.
        assertTrue(backend.uploads().toString(), backend.uploads().get(0).startsWith("appointment Telehealth Cancelled of tom@example.com"));
    }

    @Test
    public void aVideoVisitIsJoinedFromItsBannerAndLeft() {
        // A start time zero minutes ahead makes the banner offer to join the call.
        backend.bookVisit("tom@example.com", "Telehealth", 0);
        driver.signIn("tom@example.com", "Secret123!");
        driver.waitFor(0);
        driver.tap("id:joinCall");
        driver.permissions(true);
        // Splitting on spaces turns the command into separate words for the video step.
        driver.video("video join tom@example.com Investigator Dr Ortiz".split(" "));
        driver.video("video signal recording_start".split(" "));
        assertTrue(driver.current() instanceof THVideoViewActivity);
        assertTrue(driver.find("id:recording_view") != null && driver.find("id:footer_view") != null);
        // Closing the call and waiting four seconds must bring back the main screen.
        driver.tap("id:frame_cross");
        driver.waitFor(4);
        assertTrue(driver.current() instanceof MainActivity);
    }

    @Test
    public void theSiteTeamsHomeVisitGetsTheAddressChangedOnItsBanner() {
        // The address is given as parts separated by "|", and the banner shows them joined with ",
        // ".
        openArrangedVisit("Homevisit", 120, "12 Elm Street|Springfield|IL|62704|United States");
        driver.type("id:etAddress", "48 Lake View Road");
        driver.tap("id:btUpdate");
        driver.waitFor(0);
        assertTrue(driver.texts().contains("48 Lake View Road, Springfield, IL, 62704, United States"));
        // The upload carries the new street in its address field.
        assertTrue(backend.uploads().get(0), backend.uploads().get(0).contains("\"address\":\"48 Lake View Road\""));
    }

    @Test
    public void theSiteTeamsPhoneCallKeepsItsCountryCodeOnTheUpdateScreen() {
        openArrangedVisit("Phonecall", 60, "+34-912345678");
        // From "+34-912345678" the screen shows only the part before the dash in the country code
        // field.
        assertEquals("+34", ((android.widget.TextView) driver.find("id:etCountryCodeInput")).getText().toString());
    }

    @Test
    public void theSiteTeamsPhoneCallNumberUpdateTakesItsPleaseWaitAway() {
        openArrangedVisit("Phonecall", 60, "+34-912345678");
        driver.type("id:etPhoneNumber", "912345699");
        driver.tap("id:btUpdate");
        driver.waitFor(0);
        assertFalse(driver.texts().toString(), driver.texts().contains("Please wait\u2026"));
    }

    @Test
    public void aVisitTheSiteTeamBookedComesWithTheSyncAndItsReminderGoesOff() throws Exception {
        // Booked through a driver command 90 minutes ahead; after sync, firing alarms once brings
        // the 15-minute reminder.
        driver.run(List.of("visit book tom@example.com Telehealth 90"));
        driver.signIn("tom@example.com", "Secret123!");
        driver.run(List.of("wait 1", "alarms fire"));
        assertTrue(driver.notificationTexts().toString(), driver.notificationTexts().contains("Your visit with the study doctor starts in 15 minutes."));
    }

    /** The site team arranges a visit with these contact details; signed in, the contact on its banner is tapped. */
    private void openArrangedVisit(String visitType, int minutes, String contact) {
        // The site's booking is stored before signIn, so the sync after sign-in brings it along
        // with its contact.
        backend.siteArrangesVisit("tom@example.com", visitType, minutes, contact);
        driver.signIn("tom@example.com", "Secret123!");
        driver.waitFor(0);
        driver.tap("id:visit_address");
    }
}
