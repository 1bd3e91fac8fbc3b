package studybackend;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

/**
 * The study backend stand-in's endpoints for joining by invitation, answering from the
 * invitations and participants StudyBackend keeps: the invitation code, sign-up with it, and the
 * codes sent by SMS to an invited phone.
 */
final class InvitationRoutes {
    private static final SecureRandom SMS_CODES = new SecureRandom();

    private InvitationRoutes() {
    }

    static void install(StudyBackend backend) {
        backend.on("PUT", "/api/v1/participantmanagement/participants/activate", call -> activate(backend, call.query.get("code")));
        // the invited phone: the code sent by SMS after sign-up, sent again, and at a phone sign-in
        backend.on("PUT", "/api/v1/participantmanagement/participants/{pid}/verify/otp",
                call -> StudyRoutes.own(backend, call, call.path.get("pid"), p -> verifyPhone(p, call.query.get("otp"))));
        backend.on("PUT", "/api/v1/participantmanagement/participants/{pid}/resend/phone/otp",
                call -> StudyRoutes.own(backend, call, call.path.get("pid"), p -> {
                    sendSms(p);
                    return message(200, "We sent the text message again.");
                }));
        backend.on("POST", "/api/v1/participantmanagement/participants/send/login/otp",
                call -> sendLoginCode(backend, call.query.get("mobileCountryCode"), call.query.get("phone")));
    }

    /** The invitation with this code, as the app reads it; 404 for a code the study never sent, 409 for a used one. */
    private static StudyBackend.Answer activate(StudyBackend backend, String code) {
        StudyBackend.Invitation invitation = code == null ? null : backend.invitations.get(code.trim());
        if (invitation == null) return message(404, "This invitation code is not valid. Please check the code the study team sent you.");
        if (invitation.used) return message(409, "This invitation code has already been used.");
        JsonObject answer = new JsonObject();
        answer.addProperty("pid", invitation.pid);
        answer.addProperty("activationToken", invitation.activationToken);
        answer.addProperty("registrationProcess", "INVITATION");
        answer.addProperty("verificationMethod", invitation.verificationMethod);
        answer.addProperty("email", invitation.email);
        answer.addProperty("mobileCountryCode", invitation.mobileCountryCode);
        answer.addProperty("mobile", invitation.mobile);
        answer.addProperty("studyId", backend.study.get("studyId").getAsString());
        JsonObject meta = new JsonObject();
        meta.addProperty("firstName", invitation.firstName);
        meta.addProperty("lastName", invitation.lastName);
        answer.add("participantMeta", meta);
        JsonObject site = new JsonObject();
        site.addProperty("participantId", invitation.pid);
        site.addProperty("siteId", backend.study.getAsJsonArray("sites").get(0).getAsJsonObject().get("siteId").getAsString());
        answer.add("site", site);
        return new StudyBackend.Answer(200, answer.toString());
    }

    /**
     * Sign-up with an invitation (its id and activation token): the participant gets the
     * invitation's id; invited by e-mail, that address needs no verification link; invited by
     * phone, a code is sent by SMS to the phone.
     */
    static StudyBackend.Answer signUp(StudyBackend backend, StudyBackend.Call call) {
        String email = StudyRoutes.field(call, "email");
        String password = StudyRoutes.field(call, "password");
        StudyBackend.Invitation invitation = null;
        for (StudyBackend.Invitation held : backend.invitations.values()) {
            if (held.pid.equals(StudyRoutes.field(call, "pid")) && held.activationToken.equals(StudyRoutes.field(call, "activationToken"))) invitation = held;
        }
        if (invitation == null || invitation.used) return StudyRoutes.error(401, "INVALID_ACTIVATION_TOKEN");
        boolean byPhone = "phone".equals(invitation.verificationMethod);
        // invited by phone, the participant signs in with the phone: e-mail and password are not asked
        if (!byPhone && (email == null || email.isEmpty() || password == null || password.isEmpty())) return StudyRoutes.error(400, "INVALID_REQUEST");
        if (backend.byEmail(email) != null) return StudyRoutes.error(409, "PARTICIPANT_ALREADY_EXISTS");
        invitation.used = true;
        StudyBackend.Participant participant = backend.addInvited(invitation, email, password);
        JsonObject meta = call.body.getAsJsonObject().getAsJsonObject("participantMeta");
        if (meta != null && meta.has("firstName")) participant.firstName = meta.get("firstName").getAsString();
        if (meta != null && meta.has("lastName")) participant.lastName = meta.get("lastName").getAsString();
        participant.emailVerified = email != null && email.equalsIgnoreCase(invitation.email);
        // in Cognito mode the participant also chose a user name, which gets a Cognito account
        participant.username = StudyRoutes.field(call, "cognitoUsername");
        if (participant.username != null) CognitoUserPool.adminCreateUser(participant.username, password, email);
        participant.languageId = call.query.get("language");
        participant.countryId = call.query.get("country");
        if (byPhone) sendSms(participant);
        return StudyRoutes.openSession(backend, participant, call);
    }

    /** A new six-digit code "sent" by SMS to the participant's phone. */
    static void sendSms(StudyBackend.Participant participant) {
        participant.smsCode = String.format("%06d", SMS_CODES.nextInt(1_000_000));
    }

    private static StudyBackend.Answer message(int status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("message", message);
        answer.addProperty("statusCode", status);
        return new StudyBackend.Answer(status, answer.toString());
    }

    /** The code the phone got: right, the phone is verified (the code then signs in once); wrong, the app's message name. */
    private static StudyBackend.Answer verifyPhone(StudyBackend.Participant participant, String otp) {
        if (participant.smsCode == null || !participant.smsCode.equals(otp)) return message(400, "label_verification_code_invalid");
        participant.phoneVerified = true;
        return message(200, "success");
    }

    /** The participant with this invited phone, or null. */
    static StudyBackend.Participant byPhone(StudyBackend backend, String countryCode, String phone) {
        for (StudyBackend.Participant p : backend.participants.values()) {
            if (p.mobile != null && p.mobile.equals(phone) && p.mobileCountryCode.equals(countryCode)) return p;
        }
        return null;
    }

    /** A phone sign-in's first half: a code is sent by SMS to the verified phone. */
    private static StudyBackend.Answer sendLoginCode(StudyBackend backend, String countryCode, String phone) {
        StudyBackend.Participant participant = byPhone(backend, countryCode, phone);
        if (participant == null || !participant.phoneVerified) return message(404, "No participant has this phone number.");
        sendSms(participant);
        return message(200, "We sent a code to your phone.");
    }

    /**
     * A phone sign-in's second half (v4 sign-in with mobile and otp): the code last sent opens a
     * session, once; in another language than the participant's, 419 names the participant's.
     */
    static StudyBackend.Answer phoneSignIn(StudyBackend backend, StudyBackend.Call call) {
        StudyBackend.Participant participant = byPhone(backend, StudyRoutes.field(call, "mobileCountryCode"), StudyRoutes.field(call, "mobile"));
        if (participant == null || participant.smsCode == null || !participant.smsCode.equals(StudyRoutes.field(call, "otp"))) {
            return StudyRoutes.error(401, "label_verification_code_invalid");
        }
        String language = StudyRoutes.field(call, "language");
        if (participant.languageId != null && language != null && !participant.languageId.equals(language)) {
            JsonObject answer = new JsonObject();
            answer.addProperty("message", "You joined the study in another language. The app switches to it to sign you in.");
            answer.addProperty("language", participant.languageId);
            answer.addProperty("statusCode", 419);
            return new StudyBackend.Answer(419, answer.toString());
        }
        participant.smsCode = null;
        return StudyRoutes.openSession(backend, participant, call);
    }
}
