package studybackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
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
                if (slotId.equals(a.get("piAvailabilitySlot").getAsString()) && !"Cancelled".equals(a.get("status").getAsString())) return true;
            }
        }
        return false;
    }

    /** Books the slot for the participant; a slot taken meanwhile gives no appointment. */
    private static StudyBackend.Answer book(StudyBackend backend, StudyBackend.Participant p, StudyBackend.Call call) {
        JsonObject body = call.body.getAsJsonObject();
        String slotId = StudyRoutes.field(call, "piAvailabilitySlot");
        if (slotId == null || booked(backend, slotId)) return new StudyBackend.Answer(200, "{}");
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
}
