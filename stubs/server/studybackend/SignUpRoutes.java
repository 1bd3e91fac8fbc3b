package studybackend;

import com.google.gson.JsonObject;

/**
 * The study backend stand-in's sign-up endpoints (joining the study from the app), answering from
 * the participants StudyBackend keeps: registration, the EULA and the verification e-mail.
 */
final class SignUpRoutes {
    private SignUpRoutes() {
    }

    static void install(StudyBackend backend) {
        backend.on("POST", "/api/v3/participantmanagement/participants/signup", call -> signUp(backend, call));
        backend.on("POST", "/api/v4/participantmanagement/participants/signup", call -> signUp(backend, call));
        backend.on("POST", "/api/v2/participantmanagement/participants/{pid}/eula",
                call -> StudyRoutes.own(backend, call, call.path.get("pid"), p -> acceptEula(p)));
        backend.on("PUT", "/api/v2/participantmanagement/participants/email/verify", call -> resendVerification(backend, call));
        backend.on("PUT", "/api/v2/participantmanagement/participants/{pid}/updateemail",
                call -> StudyRoutes.own(backend, call, call.path.get("pid"), p -> changeEmail(backend, p, StudyRoutes.field(call, "email"))));
    }

    /**
     * Registers a participant with the e-mail, password and names sent; the e-mail stays
     * unverified until its link is opened. The answer is a session for the calls that follow.
     */
    private static StudyBackend.Answer signUp(StudyBackend backend, StudyBackend.Call call) {
        String email = StudyRoutes.field(call, "email");
        String password = StudyRoutes.field(call, "password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) return StudyRoutes.error(400, "INVALID_REQUEST");
        if (backend.byEmail(email) != null) return StudyRoutes.error(409, "PARTICIPANT_ALREADY_EXISTS");
        StudyBackend.Participant participant = backend.addParticipant(email, password);
        JsonObject meta = call.body.getAsJsonObject().getAsJsonObject("participantMeta");
        if (meta != null && meta.has("firstName")) participant.firstName = meta.get("firstName").getAsString();
        if (meta != null && meta.has("lastName")) participant.lastName = meta.get("lastName").getAsString();
        participant.emailVerified = false;
        participant.languageId = call.query.get("language");
        participant.countryId = call.query.get("country");
        return StudyRoutes.openSession(backend, participant, call);
    }

    private static StudyBackend.Answer acceptEula(StudyBackend.Participant participant) {
        participant.eulaAccepted = true;
        return new StudyBackend.Answer(200, "{\"message\":\"success\"}");
    }

    /** Sends the verification e-mail again to the session's participant. */
    private static StudyBackend.Answer resendVerification(StudyBackend backend, StudyBackend.Call call) {
        StudyBackend.Participant participant = backend.caller(call);
        if (participant == null) return StudyRoutes.error(401, "UNAUTHORIZED");
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("message", "A verification e-mail was sent to " + participant.email + ".");
        answer.addProperty("message_key", "VERIFICATION_EMAIL_SENT");
        return new StudyBackend.Answer(200, answer.toString());
    }

    /**
     * A participant who gave a wrong address at sign-up gives the right one: it becomes the
     * sign-in e-mail, unverified, and the verification e-mail goes to it.
     */
    private static StudyBackend.Answer changeEmail(StudyBackend backend, StudyBackend.Participant participant, String email) {
        if (email == null || email.isEmpty()) return StudyRoutes.error(400, "INVALID_REQUEST");
        if (backend.byEmail(email) != null) return StudyRoutes.error(409, "PARTICIPANT_ALREADY_EXISTS");
        backend.participants.remove(participant.email.toLowerCase());
        participant.email = email;
        participant.emailVerified = false;
        backend.participants.put(email.toLowerCase(), participant);
        return new StudyBackend.Answer(200, "{\"message\":\"success\"}");
    }
}
