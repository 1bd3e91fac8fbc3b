package studybackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
        // the consents signed before registration: the cohort chosen, when each consent was read,
        // the quiz answers, the signed consents (names, signature, disclaimers); sent before the participant signs in
        // (so named by the participant id, without the session); read back once signed in
        backend.on("POST", "/api/v2/participantmanagement/participant/cohort",
                call -> withParticipant(backend, StudyRoutes.field(call, "participantId"), p -> keep(p.consentRecords, "cohort", call)));
        backend.on("POST", "/api/v2/responsemanagement/participants/{pid}/{studyId}/consents",
                call -> withParticipant(backend, call.path.get("pid"), p -> keep(p.consentRecords, "events", call)));
        backend.on("POST", "/api/v3/participantmanagement/participants/{pid}/consents",
                call -> withParticipant(backend, call.path.get("pid"), p -> keep(p.consentRecords, "consents", call)));
        backend.on("POST", "/api/v1/participantmanagement/participants/{pid}/datavant/consents",
                call -> withParticipant(backend, call.path.get("pid"), p -> keep(p.consentRecords, "datavant " + call.query.get("status"), call)));
        backend.on("POST", "/api/v2/responsemanagement/onboarding/consent/{consentId}", call -> {
            backend.quizAnswers.computeIfAbsent(call.path.get("consentId"), id -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(call.body);
            return new StudyBackend.Answer(200, "{\"message\":\"success\"}");
        });
        backend.on("GET", "/api/v2/participantmanagement/participants/{pid}/signedconsents",
                call -> StudyRoutes.own(backend, call, call.path.get("pid"), p -> signedConsents(p)));
        backend.on("GET", "/api/v2/participantmanagement/participant/{pid}/cohort",
                call -> StudyRoutes.own(backend, call, call.path.get("pid"), p -> cohort(backend, p)));
    }

    private static StudyBackend.Answer withParticipant(StudyBackend backend, String pid,
                                                       java.util.function.Function<StudyBackend.Participant, StudyBackend.Answer> answer) {
        for (StudyBackend.Participant participant : backend.participants.values()) {
            if (participant.id.equals(pid)) return answer.apply(participant);
        }
        return StudyRoutes.error(404, "PARTICIPANT_NOT_FOUND");
    }

    private static StudyBackend.Answer keep(java.util.Map<String, JsonElement> records, String kind, StudyBackend.Call call) {
        records.put(kind, call.body);
        return new StudyBackend.Answer(200, "{\"message\":\"success\"}");
    }

    /** The consents the participant signed: id and the names signed with. */
    private static StudyBackend.Answer signedConsents(StudyBackend.Participant participant) {
        JsonArray signed = new JsonArray();
        JsonElement consents = participant.consentRecords.get("consents");
        if (consents != null) {
            for (JsonElement consent : consents.getAsJsonObject().getAsJsonArray("consents")) {
                JsonObject entry = new JsonObject();
                for (String name : new String[]{"consentId", "firstName", "lastName"}) entry.add(name, consent.getAsJsonObject().get(name));
                signed.add(entry);
            }
        }
        return new StudyBackend.Answer(200, signed.toString());
    }

    /** The participant's cohort: the one chosen at sign-up, else the study's own (its first). */
    private static StudyBackend.Answer cohort(StudyBackend backend, StudyBackend.Participant participant) {
        JsonElement chosen = participant.consentRecords.get("cohort");
        JsonObject cohort = new JsonObject();
        cohort.add("cohortId", chosen != null ? chosen.getAsJsonObject().get("cohortId")
                : backend.studyFile("cohort.json").getAsJsonArray("cohortSort").get(0).getAsJsonObject().get("cohortId"));
        cohort.addProperty("studyId", backend.study.get("studyId").getAsString());
        cohort.addProperty("participantId", participant.id);
        return new StudyBackend.Answer(200, cohort.toString());
    }

    /**
     * Registers a participant with the e-mail, password and names sent; the e-mail stays
     * unverified until its link is opened. The answer is a session for the calls that follow.
     */
    private static StudyBackend.Answer signUp(StudyBackend backend, StudyBackend.Call call) {
        if ("INVITATION".equals(StudyRoutes.field(call, "registrationProcess"))) return InvitationRoutes.signUp(backend, call);
        String email = StudyRoutes.field(call, "email");
        String password = StudyRoutes.field(call, "password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) return StudyRoutes.error(400, "INVALID_REQUEST");
        if (backend.byEmail(email) != null) return StudyRoutes.error(409, "PARTICIPANT_ALREADY_EXISTS");
        // in Cognito mode the participant also chose a user name, which gets a Cognito account
        StudyBackend.Participant participant = backend.addParticipant(email, password, StudyRoutes.field(call, "cognitoUsername"));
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
    static StudyBackend.Answer changeEmail(StudyBackend backend, StudyBackend.Participant participant, String email) {
        if (email == null || email.isEmpty()) return StudyRoutes.error(400, "INVALID_REQUEST");
        if (backend.byEmail(email) != null) return StudyRoutes.error(409, "PARTICIPANT_ALREADY_EXISTS");
        backend.participants.remove(participant.email.toLowerCase());
        participant.email = email;
        participant.emailVerified = false;
        backend.participants.put(email.toLowerCase(), participant);
        return new StudyBackend.Answer(200, "{\"message\":\"success\"}");
    }
}
