package studybackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Base64;
import java.util.UUID;

/**
 * The study backend's telehealth visits: the study doctor's free slots (study.json "telehealth":
 * hours of the day, slot length, days offered beyond the visit's window, the clinic of in-person
 * visits) and the appointments participants book in them.
 */
final class TelehealthRoutes {

    private TelehealthRoutes() {
    }

    static void install(StudyBackend backend) {
        String appointment = "/api/v1/responsemanagement/telehealth/site/{siteId}/appointment";
        backend.on("GET", appointment, call -> StudyRoutes.own(backend, call, call.query.get("participantId"), p -> slots(backend, call)));
        backend.on("PUT", appointment, call -> StudyRoutes.own(backend, call, call.query.get("participantId"), p -> book(backend, p, call)));
        // the participant's next visit as the activities tab's banner shows it, and a visit cancelled
        backend.on("GET", "/api/v2/responsemanagement/participants/appointment-status",
                call -> StudyRoutes.own(backend, call, call.query.get("participantId"), p -> status(p)));
        backend.on("PUT", "/api/v2/responsemanagement/telehealth/appointment/rejectvideocall",
                call -> StudyRoutes.own(backend, call, call.query.get("participantId"), p -> cancel(p, call.query.get("id"))));
        // a video visit's session: the video service's keys and the participant's token to join it
        backend.on("GET", "/api/v2/responsemanagement/participants/videocall-details",
                call -> StudyRoutes.own(backend, call, call.query.get("participantId"), p -> videoCall(backend, p, call.query.get("id"))));
        // a visit's contact details (a home visit's address, a phone call's number), read and changed
        String contact = "/api/v1/responsemanagement/participant/telehealth/studies/appointment/{appointmentId}/contact-details";
        backend.on("GET", contact, call -> StudyRoutes.own(backend, call, call.query.get("participantId"), p -> contact(p, call.path.get("appointmentId"), null)));
        backend.on("POST", contact, call -> StudyRoutes.own(backend, call, call.query.get("participantId"), p -> contact(p, call.path.get("appointmentId"), call.body)));
        // the reminders of the visits the site team arranged, those new since "from" (seconds)
        backend.on("GET", "/api/v1/responsemanagement/participants/{participantId}/sitetasks/participantNotifications",
                call -> StudyRoutes.own(backend, call, call.path.get("participantId"), p -> siteNotifications(p, call.query.get("from"))));
        // where in-person visits take place: the site's clinic
        backend.on("GET", "/api/v2/responsemanagement/contact/pi", call -> StudyRoutes.own(backend, call, call.query.get("participantId"),
                p -> new StudyBackend.Answer(200, backend.study.getAsJsonObject("telehealth").get("siteAddress").toString())));
    }

    /**
     * The free slots of each day of the visit's window (startDate to endDate) and of the days
     * after it that the study also offers; slots already past or booked are left out.
     */
    private static StudyBackend.Answer slots(StudyBackend backend, StudyBackend.Call call) {
        JsonObject settings = backend.study.getAsJsonObject("telehealth");
        ZoneId zone = ZoneId.of(call.query.getOrDefault("timeZone", "UTC").replace("%2F", "/"));
        LocalDate start = LocalDate.parse(call.query.get("startDate"));
        LocalDate end = LocalDate.parse(call.query.get("endDate"));
        JsonArray window = new JsonArray();
        JsonArray extended = new JsonArray();
        for (LocalDate day = start; !day.isAfter(end); day = day.plusDays(1)) addDay(backend, settings, window, day, zone);
        for (int i = 1; i <= settings.get("extendedDays").getAsInt(); i++) addDay(backend, settings, extended, end.plusDays(i), zone);
        JsonObject answer = new JsonObject();
        answer.add("availableSlots", window);
        answer.add("extendedDates", extended);
        return new StudyBackend.Answer(200, answer.toString());
    }

    private static void addDay(StudyBackend backend, JsonObject settings, JsonArray into, LocalDate day, ZoneId zone) {
        JsonArray slots = new JsonArray();
        long minutes = settings.get("slotMinutes").getAsLong();
        for (long at = settings.get("firstHour").getAsLong() * 60; at < settings.get("lastHour").getAsLong() * 60; at += minutes) {
            long startMillis = day.atStartOfDay(zone).plusMinutes(at).toInstant().toEpochMilli();
            if (startMillis < System.currentTimeMillis() || booked(backend, "slot-" + startMillis)) continue;
            JsonObject slot = new JsonObject();
            slot.addProperty("appointmentSlotId", "slot-" + startMillis);
            slot.addProperty("slotStartTime", startMillis);
            slot.addProperty("slotEndTime", startMillis + minutes * 60_000);
            slot.addProperty("slotDate", day.atStartOfDay(zone).toInstant().toEpochMilli());
            slot.addProperty("timeZone", zone.getId());
            slot.addProperty("availabilityId", "availability-" + day);
            slots.add(slot);
        }
        if (slots.size() == 0) return;
        JsonObject entry = new JsonObject();
        entry.addProperty("date", day.toString());
        entry.addProperty("piId", settings.get("piId").getAsString());
        entry.add("slots", slots);
        into.add(entry);
    }

    private static boolean booked(StudyBackend backend, String slotId) {
        for (StudyBackend.Participant p : backend.participants.values()) {
            for (JsonObject a : p.appointments) {
                if (slotId.equals(a.get("piAvailabilitySlot").getAsString()) && "Scheduled".equals(a.get("status").getAsString())) return true;
            }
        }
        return false;
    }

    /** Books the slot for the participant; a slot taken meanwhile gives no appointment. */
    private static StudyBackend.Answer book(StudyBackend backend, StudyBackend.Participant p, StudyBackend.Call call) {
        JsonObject body = call.body.getAsJsonObject();
        String slotId = StudyRoutes.field(call, "piAvailabilitySlot");
        if (slotId == null || booked(backend, slotId)) return new StudyBackend.Answer(200, "{}");
        // a rescheduled visit gives way to the new one
        JsonObject earlier = Boolean.parseBoolean(call.query.get("isReschedule")) ? appointment(p, call.query.get("rescheduleId")) : null;
        if (earlier != null) earlier.addProperty("status", "Rescheduled");
        JsonObject appointment = new JsonObject();
        appointment.addProperty("appointmentId", UUID.randomUUID().toString());
        for (String key : new String[] {"appointmentDate", "startTime", "endTime", "piAvailabilitySlot", "siteId", "studyId", "taskInstanceUUID", "type", "visitId", "visitType"}) {
            appointment.add(key, body.get(key));
        }
        appointment.addProperty("status", "Scheduled");
        appointment.addProperty("outsideWindow", Boolean.parseBoolean(call.query.get("isScheduledOutsideCompletionWindow")));
        if (body.has("participantAppointmentContact")) appointment.add("contact", body.get("participantAppointmentContact"));
        p.appointments.add(appointment);
        return new StudyBackend.Answer(200, appointment.toString());
    }

    private static JsonObject appointment(StudyBackend.Participant p, String appointmentId) {
        for (JsonObject a : p.appointments) if (a.get("appointmentId").getAsString().equals(appointmentId)) return a;
        return null;
    }

    /**
     * The participant's next scheduled visit not yet over: 2 while it is more than 15 minutes
     * away, 13 from then until it starts (time of the visit: join or cannot attend), 12 while it
     * runs; none gives 404.
     */
    private static StudyBackend.Answer status(StudyBackend.Participant p) {
        JsonObject next = null;
        for (JsonObject a : p.appointments) {
            if (!"Scheduled".equals(a.get("status").getAsString()) || a.get("endTime").getAsLong() < System.currentTimeMillis()) continue;
            if (next == null || a.get("startTime").getAsLong() < next.get("startTime").getAsLong()) next = a;
        }
        if (next == null) return StudyRoutes.error(404, "NO_APPOINTMENT");
        long start = next.get("startTime").getAsLong();
        long now = System.currentTimeMillis();
        JsonObject answer = new JsonObject();
        answer.add("appointmentId", next.get("appointmentId"));
        answer.add("visitId", next.get("visitId"));
        answer.add("visitType", next.get("visitType"));
        answer.addProperty("configFor", next.has("configFor") ? next.get("configFor").getAsString() : "participant");
        answer.addProperty("status", now < start - 15 * 60_000 ? 2 : now < start ? 13 : 12);
        answer.addProperty("visitTime", start);
        return new StudyBackend.Answer(200, answer.toString());
    }

    /** The participant's visits as kept, each saying whose it is (configFor "site": the site team's own visits). */
    static StudyBackend.Answer appointmentList(StudyBackend.Participant p) {
        JsonArray list = new JsonArray();
        for (JsonObject a : p.appointments) {
            JsonObject entry = a.deepCopy();
            if (!entry.has("configFor")) entry.addProperty("configFor", "participant");
            list.add(entry);
        }
        JsonObject answer = new JsonObject();
        answer.add("appointmentList", list);
        return new StudyBackend.Answer(200, answer.toString());
    }

    /** The participant cannot attend: the visit is cancelled and its slot free again. */
    private static StudyBackend.Answer cancel(StudyBackend.Participant p, String appointmentId) {
        JsonObject a = appointment(p, appointmentId);
        if (a == null) return StudyRoutes.error(404, "APPOINTMENT_NOT_FOUND");
        a.addProperty("status", "Cancelled");
        return new StudyBackend.Answer(200, "{\"message\":\"success\"}");
    }

    /** The visit's contact details, replaced first by those given (a body); an unknown visit gives 404. */
    private static StudyBackend.Answer contact(StudyBackend.Participant p, String appointmentId, com.google.gson.JsonElement given) {
        JsonObject a = appointment(p, appointmentId);
        if (a == null) return StudyRoutes.error(404, "APPOINTMENT_NOT_FOUND");
        if (given != null) a.add("contact", given);
        return new StudyBackend.Answer(200, given != null ? "{\"message\":\"success\"}" : a.has("contact") ? a.get("contact").toString() : "{}");
    }

    /**
     * A reminder (15 minutes before) of each scheduled visit the site team arranged after "from",
     * and "from" moved on to now.
     */
    private static StudyBackend.Answer siteNotifications(StudyBackend.Participant p, String from) {
        long since = from == null ? 0 : Long.parseLong(from);
        JsonArray notifications = new JsonArray();
        for (JsonObject a : p.appointments) {
            if (!a.has("configFor") || !"Scheduled".equals(a.get("status").getAsString()) || a.get("arranged").getAsLong() <= since) continue;
            JsonObject n = new JsonObject();
            n.addProperty("id", "reminder-" + a.get("appointmentId").getAsString());
            n.addProperty("nId", "site_visit");
            n.addProperty("action", "add");
            n.addProperty("message", "Your " + a.get("visitType").getAsString() + " visit with the site team starts in 15 minutes.");
            n.addProperty("taskInstanceId", a.get("appointmentId").getAsString());
            n.addProperty("notificationEpoch", a.get("startTime").getAsLong() / 1000 - 15 * 60);
            notifications.add(n);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("from", System.currentTimeMillis() / 1000);
        answer.add("notifications", notifications);
        return new StudyBackend.Answer(200, answer.toString());
    }

    /** The video visit's session (one per appointment, made when first asked for) and a token for the participant. */
    private static StudyBackend.Answer videoCall(StudyBackend backend, StudyBackend.Participant p, String appointmentId) {
        JsonObject a = appointment(p, appointmentId);
        if (a == null) return StudyRoutes.error(404, "APPOINTMENT_NOT_FOUND");
        JsonObject answer = new JsonObject();
        answer.addProperty("apiKey", apiKey(backend));
        answer.addProperty("sessionId", sessionOf(a));
        answer.addProperty("token", token(backend, sessionOf(a), "participantId=" + p.id + ";role=Participant;name=" + (p.firstName != null ? p.firstName + " " + p.lastName : p.email)));
        for (String key : new String[] {"appointmentId", "visitId", "siteId", "studyId", "type", "status"}) answer.add(key, a.get(key));
        answer.addProperty("participantId", p.id);
        return new StudyBackend.Answer(200, answer.toString());
    }

    private static String apiKey(StudyBackend backend) {
        return backend.study.getAsJsonObject("telehealth").get("videoApiKey").getAsString();
    }

    private static String sessionOf(JsonObject appointment) {
        if (!appointment.has("sessionId")) appointment.addProperty("sessionId", "session-" + UUID.randomUUID());
        return appointment.get("sessionId").getAsString();
    }

    /** A video token as the video service makes them: "T1==" and base64 of its parameters, the connection's data among them. */
    private static String token(StudyBackend backend, String sessionId, String connectionData) {
        String parameters = "partner_id=" + apiKey(backend) + "&sig=" + UUID.randomUUID() + ":session_id=" + sessionId
                + "&create_time=" + System.currentTimeMillis() / 1000 + "&role=publisher&connection_data="
                + URLEncoder.encode(connectionData, StandardCharsets.UTF_8).replace("+", "%20");
        return "T1==" + Base64.getEncoder().encodeToString(parameters.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A member of the site team joins the participant's next scheduled video visit: its api key,
     * session id and a token with their role and name (the participant is notified); null when
     * the participant has none.
     */
    static String[] siteJoins(StudyBackend backend, String email, String role, String name) {
        StudyBackend.Participant p = backend.byEmail(email);
        JsonObject next = null;
        for (JsonObject a : p == null ? new java.util.ArrayList<JsonObject>() : p.appointments) {
            if (!"Scheduled".equals(a.get("status").getAsString()) || !"Telehealth".equals(a.get("visitType").getAsString())) continue;
            if (next == null || a.get("startTime").getAsLong() < next.get("startTime").getAsLong()) next = a;
        }
        if (next == null) return null;
        // the participant is told the visit has started (a notification whose tap opens the video visit)
        if (backend.notify(email, "Your study doctor is waiting for you in your video visit.", null, false)) {
            synchronized (p.notifications) {
                JsonObject n = p.notifications.get(p.notifications.size() - 1);
                n.addProperty("notificationType", "appointment");
                n.addProperty("eventType", "th_appointment");
                // (no translation keys of their own: the text is shown as sent)
                n.addProperty("notificationMlKey", "");
                n.addProperty("callRemindersMlKey", "");
            }
        }
        return new String[] {apiKey(backend), sessionOf(next), token(backend, sessionOf(next), "userId=" + UUID.randomUUID() + ";role=" + role + ";name=" + name)};
    }

    /**
     * The site team books the participant a visit of this kind starting so many minutes from now
     * (an hour long), as the study portal does; false for an unknown participant.
     */
    static boolean siteBooks(StudyBackend backend, String email, String visitType, int minutes) {
        return siteBooks(backend, email, visitType, minutes, null) != null;
    }

    /**
     * A visit the site team arranges of its own (configFor "site": they visit the participant at
     * home, call them, see them at the office or on video), with the contact details given (a home
     * visit's address "ADDRESS|CITY|STATE|ZIP|COUNTRY", a phone call's "+CODE-NUMBER"), or none.
     */
    static boolean siteArranges(StudyBackend backend, String email, String visitType, int minutes, String contact) {
        JsonObject a = siteBooks(backend, email, visitType, minutes, contact);
        if (a == null) return false;
        a.addProperty("configFor", "site");
        a.addProperty("arranged", System.currentTimeMillis() / 1000);
        return true;
    }

    private static JsonObject siteBooks(StudyBackend backend, String email, String visitType, int minutes, String contact) {
        StudyBackend.Participant p = backend.byEmail(email);
        if (p == null) return null;
        long start = System.currentTimeMillis() + minutes * 60_000L;
        JsonObject appointment = new JsonObject();
        appointment.addProperty("appointmentId", UUID.randomUUID().toString());
        appointment.addProperty("appointmentDate", LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        appointment.addProperty("startTime", start);
        appointment.addProperty("endTime", start + 3_600_000L);
        appointment.addProperty("piAvailabilitySlot", "site-" + start);
        appointment.addProperty("visitId", "telehealth-visit");
        appointment.addProperty("taskInstanceUUID", backend.instanceId(p, "telehealth-visit", 0));
        appointment.addProperty("visitType", visitType);
        appointment.addProperty("type", "Scheduled");
        appointment.addProperty("status", "Scheduled");
        if (contact != null) {
            String[] parts = contact.split("\\|");
            JsonObject details = new JsonObject();
            if (parts.length == 5) {
                String[] keys = {"address", "city", "state", "zipcode", "country"};
                for (int i = 0; i < 5; i++) details.addProperty(keys[i], parts[i]);
            } else {
                details.addProperty("countryCode", contact.substring(0, contact.indexOf('-')));
                details.addProperty("phoneNumber", contact.substring(contact.indexOf('-') + 1));
                // the country of the dial code, as the study's country list names it (the first of those sharing it)
                for (com.google.gson.JsonElement country : backend.studyFileJson("country_codes.json").getAsJsonArray()) {
                    if (country.getAsJsonObject().get("dial_code").getAsString().equals(details.get("countryCode").getAsString())) {
                        details.add("smsCountryIsoName", country.getAsJsonObject().get("code"));
                        break;
                    }
                }
            }
            appointment.add("contact", details);
        }
        p.appointments.add(appointment);
        return appointment;
    }
}
