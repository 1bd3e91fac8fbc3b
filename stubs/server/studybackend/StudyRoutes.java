package studybackend;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The endpoints of the study backend stand-in, each answering from the state StudyBackend keeps.
 */
final class StudyRoutes {
    private static final SecureRandom RESET_CODES = new SecureRandom();

    private StudyRoutes() {
    }

    static void install(StudyBackend backend) {
        SignUpRoutes.install(backend);
        InvitationRoutes.install(backend);
        // participants sign in with e-mail and password; the session's access token is a JWT the app decodes
        backend.on("POST", "/api/v4/participantmanagement/participants/signin", call -> signIn(backend, call));
        // in Cognito mode: the participant's country and language are checked before Cognito, and
        // the Cognito id token is exchanged for the study's session
        backend.on("POST", "/cognito/api/v1/participant/country/language", call -> countryLanguageCheck(backend, call));
        backend.on("POST", "/api/v4/participantmanagement/participants/generatejwttoken", call -> cognitoSignIn(backend, call));
        // forgot user name: the user name is e-mailed, or a participant without one gets a code to create it
        backend.on("POST", "/cognito/api/v1/participant/forgot-username", call -> forgotUsername(backend, call));
        backend.on("POST", "/cognito/api/v1/participant/general/otp/send",
                call -> field(call, "cognitoId") != null ? textUsername(backend, call) : sendUsernameCode(backend, field(call, "email")));
        // sent again, a new code: the app names the e-mail address under cognitoId (the phone under email)
        backend.on("POST", "/cognito/api/v1/participant/general/otp/resend", call -> sendUsernameCode(backend, field(call, "cognitoId")));
        // forgot user name by phone: a code by SMS to the participant's phone (the dial code under
        // cognitoId, the number under email), that code checked (under subject), then the user name texted
        backend.on("POST", "/cognito/api/v1/participant/otp/send", call -> sendPhoneCode(backend, call));
        backend.on("POST", "/cognito/api/v1/participant/otp/verify", call -> verifyPhoneCode(backend, call));
        backend.on("POST", "/cognito/api/v1/participant/check-username", call -> checkUsername(backend, call));
        backend.on("POST", "/cognito/api/v1/participant/web-register", call -> createUsername(backend, call));
        // in Cognito mode the sign-up's e-mail verification asks whether the user name's e-mail is verified yet
        backend.on("POST", "/cognito/api/v1/participant/email/status", call -> emailStatus(backend, call));
        // the study portal's sign-in, which the app tries first on its site-staff screen
        backend.on("POST", "/api/v1/auth/sign-in", call -> staffSignIn(backend, call, false));
        backend.on("POST", "/api/v1/auth/generatejwttoken", call -> staffSignIn(backend, call, true));
        // the multi-study instance app: the studies an e-mail (a participant's or site staff's) belongs to, and its sign-in
        backend.on("GET", "/api/v3/participantmanagement/participants/instance/studies", call -> instanceStudies(backend, call.query.get("email")));
        backend.on("POST", "/api/v3/participantmanagement/participants/signin", call -> instanceSignIn(backend, call));
        // a participant who forgot the password asks for a reset code by e-mail
        backend.on("POST", "/api/v1/participantmanagement/participants/forgotpassword", call -> forgotPassword(backend, call));
        // a study version's configuration files: a signed address, then the zip at that address
        backend.on("GET", "/api/v1/participantmanagement/studies/{studyId}/version/{versionId}/assets",
                call -> assets(backend, call.path.get("studyId"), call.path.get("versionId")));
        // the participant's own data, for the session's holder only
        backend.on("GET", "/api/v2/participantmanagement/participants/{pid}/profile",
                call -> own(backend, call, call.path.get("pid"), p -> profile(backend, p)));
        backend.on("POST", "/api/v1/participantmanagement/participants/{pid}/version/{versionId}/schedules",
                call -> own(backend, call, call.path.get("pid"), p -> generateSchedules(backend, p, call.path.get("versionId"))));
        backend.on("GET", "/api/v1/participantmanagement/participants/{pid}/version/{versionId}/checkschedules",
                call -> own(backend, call, call.path.get("pid"), p -> scheduleStatus(p)));
        backend.on("GET", "/api/v2/participantmanagement/studies/{studyId}/participants/{pid}/version/{versionId}/schedules/prescreened/activity",
                call -> own(backend, call, call.path.get("pid"), p -> schedules(backend, p, null, null)));
        backend.on("GET", "/api/v2/participantmanagement/studies/{studyId}/participants/{pid}/version/{versionId}/schedules/notifications",
                call -> own(backend, call, call.path.get("pid"), p -> schedules(backend, p, call.query.get("startDay"), call.query.get("endDay"))));
        backend.on("GET", "/api/v1/participantmanagement/participants/{pid}/status",
                call -> own(backend, call, call.path.get("pid"), p -> status(p)));
        backend.on("GET", "/api/v1/participantmanagement/participants/{pid}",
                call -> own(backend, call, call.path.get("pid"), p -> participant(backend, p)));
        backend.on("PUT", "/api/v2/participantmanagement/participants/token", call -> renewToken(backend, call));
        // the study's push settings for the participant's region: nothing is sent from here
        backend.on("POST", "/api/v2/participantmanagement/participants/studies/{studyId}/studyregionpushmetadata",
                call -> backend.caller(call) == null ? error(401, "UNAUTHORIZED") : new StudyBackend.Answer(200, "{\"message\":\"success\"}"));
        // the study holds no licence file for its device tasks
        backend.on("GET", "/api/v1/participantmanagement/studies/{studyId}/participants/{pid}/pemfile/download",
                call -> own(backend, call, call.path.get("pid"), p -> error(404, "PEM_FILE_NOT_FOUND")));
        backend.on("GET", "/api/v1/participantmanagement/participants/{pid}/sites",
                call -> own(backend, call, call.path.get("pid"), p -> sites(p)));
        backend.on("POST", "/api/v2/participantmanagement/participants/{pid}/languages",
                call -> own(backend, call, call.path.get("pid"), p -> language(p, call.query.get("languageId"))));
        backend.on("PUT", "/api/v1/participantmanagement/participants/{pid}/start/confirm",
                call -> own(backend, call, call.path.get("pid"), p -> confirmStart(p, call)));
        // the site's principal investigator: the phone number to call, as text
        backend.on("GET", "/api/v1/responsemanagement/contact/pi",
                call -> own(backend, call, call.query.get("participantId"), p -> siteContact(backend, p, call.query.get("siteId"))));
        backend.on("POST", "/api/v1/responsemanagement/participant/{pid}/version/{versionId}/notifications/scheduleDay/{day}",
                call -> own(backend, call, call.path.get("pid"), p -> notifications(p, call)));
        backend.on("GET", "/api/v1/responsemanagement/participants/{pid}/demand/activity/status",
                call -> own(backend, call, call.path.get("pid"), p -> onDemandStatus(p)));
        // the participant's visits at the site: those booked with the study doctor and the site team's own
        backend.on("GET", "/api/v1/responsemanagement/telehealth/site/{siteId}/appointments",
                call -> own(backend, call, call.query.get("participantId"), p -> TelehealthRoutes.appointmentList(p)));
        // finished surveys: kept with the participant as sent
        backend.on("POST", "/api/v1/responsemanagement/surveys",
                call -> own(backend, call, call.query.get("participantId"), p -> survey(p, call)));
        // (refused while the participant's refuseUploads lasts: the service is down)
        backend.on("POST", "/api/v2/responsemanagement/surveys",
                call -> own(backend, call, call.query.get("participantId"), p -> survey(p, call)));
        // the app reports its task schedules (done ones marked completed; refused like surveys)
        backend.on("POST", "/api/v1/responsemanagement/participants/taskschedules",
                call -> own(backend, call, call.query.get("participantId"), p -> reportSchedules(p, call)));
        backend.on("GET", "/files/{studyId}/{versionId}/study.zip",
                call -> studyZip(backend, call.path.get("studyId"), call.path.get("versionId"), call.query.get("signature")));
        // the localisation service: the translations held, and no screen tags
        backend.on("GET", "/v4/mobile-apps/sdk/{appId}", call -> translations(backend));
        backend.on("POST", "/v4/mobile-apps/sdk/{appId}", call -> translations(backend));
        backend.on("GET", "/v3/mobile-apps/sdk/{appId}/screenTag", call -> new StudyBackend.Answer(200, "[]"));
        backend.on("GET", "/api/v1/studymanagement/studies/{studyId}/mobile/studyfeatures",
                call -> features(backend, call.query.get("featureKey")));
        backend.on("GET", "/api/v3/participantmanagement/studies/{studyId}/participants/instance/linkedCountries",
                call -> linkedCountries(backend, call.query.get("languageId")));
        backend.on("GET", "/api/v3/participantmanagement/studies/{studyId}/participants/instance/linkedLanguages",
                call -> linkedLanguages(backend, call.query.get("countryId")));
        // the study configuration: its languages and countries, each country pointing at this server
        backend.on("GET", "/api/v2/participantmanagement/studies/{studyId}/participants/configuration/studyversion/{studyVersionId}",
                call -> configuration(backend, call.path.get("studyId"), call.path.get("studyVersionId")));
        backend.on("GET", "/api/v3/participantmanagement/studies/instance/configuration",
                call -> configuration(backend, backend.study.get("studyId").getAsString(), backend.study.get("studyVersion").getAsString()));
        installMainScreen(backend);
        installPush(backend);
        DeviceRoutes.install(backend);
        installProfileAndAdherence(backend);
        installSurveyExtras(backend);
        DocumentRoutes.install(backend);
        TelehealthRoutes.install(backend);
    }

    /** The app's push token: registered for the signed-in participant, removed at sign-out. */
    private static void installPush(StudyBackend backend) {
        backend.on("POST", "/api/v2/participantmanagement/participants/device/register",
                call -> own(backend, call, field(call, "participantId"), p -> {
                    if (field(call, "deviceToken") == null) return error(400, "DEVICE_TOKEN_REQUIRED");
                    p.deviceTokens.add(field(call, "deviceToken"));
                    return dataResponse("success", null);
                }));
        backend.on("DELETE", "/api/v2/participantmanagement/participants/device/deregister",
                call -> own(backend, call, field(call, "participantId"), p -> {
                    p.deviceTokens.remove(field(call, "deviceToken"));
                    return dataResponse("success", null);
                }));
    }

    /** The main screen's calls: notifications, profile, sign-out, withdrawal, account deletion, documents, feedback. */
    private static void installMainScreen(StudyBackend backend) {
        backend.on("PUT", "/api/v1/responsemanagement/participants/{pid}/notifications",
                call -> own(backend, call, call.path.get("pid"), p -> clearNotifications(p)));
        backend.on("PUT", "/api/v2/participantmanagement/participants/{pid}/signout",
                call -> own(backend, call, call.path.get("pid"), p -> signOut(backend, p)));
        backend.on("PUT", "/api/v3/participantmanagement/participants/{pid}/signout",
                call -> own(backend, call, call.path.get("pid"), p -> signOut(backend, p)));
        backend.on("PUT", "/api/v2/participantmanagement/participants/{pid}/withdrawstudy",
                call -> own(backend, call, call.path.get("pid"), p -> {
                    p.status = "WITHDRAWN";
                    return dataResponse("You have left the study.", null);
                }));
        backend.on("POST", "/api/v1/participantmanagement/participants/{pid}/request-delete-account",
                call -> own(backend, call, call.path.get("pid"), p -> {
                    p.deletionRequested = true;
                    JsonObject answer = new JsonObject();
                    answer.addProperty("success", true);
                    answer.addProperty("message", "The study team was asked to delete your account.");
                    return new StudyBackend.Answer(200, answer.toString());
                }));
        // documents the study sent the participant to read or sign (DocumentRoutes)
        backend.on("GET", "/api/v2/participantmanagement/participants/{pid}/mobiledocuments",
                call -> own(backend, call, call.path.get("pid"), p -> DocumentRoutes.list(backend, p)));
        backend.on("POST", "/api/v1/participantmanagement/participants/{pid}/changepassword",
                call -> own(backend, call, call.path.get("pid"), p -> {
                    if (!p.password.equals(field(call, "oldPassword"))) return error(400, "INVALID_OLD_PASSWORD");
                    p.password = field(call, "newPassword");
                    return dataResponse("Your password was changed.", null);
                }));
        backend.on("PUT", "/api/v1/participantmanagement/participants/{pid}/profile",
                call -> own(backend, call, call.path.get("pid"), p -> {
                    JsonObject body = call.body.getAsJsonObject();
                    if (body.has("participantMeta") && body.get("participantMeta").isJsonObject()) p.meta = body.getAsJsonObject("participantMeta");
                    JsonObject answer = new JsonObject();
                    answer.addProperty("success", true);
                    answer.addProperty("message", "success");
                    return new StudyBackend.Answer(200, answer.toString());
                }));
        backend.on("GET", "/api/v2/participantmanagement/participants/{pid}/smstoggle",
                call -> own(backend, call, call.path.get("pid"), p -> new StudyBackend.Answer(200, "{\"optInSMS\":" + p.optInSms + "}")));
        backend.on("PUT", "/api/v2/participantmanagement/participants/{pid}/smstoggle",
                call -> own(backend, call, call.path.get("pid"), p -> {
                    p.optInSms = Boolean.parseBoolean(call.query.get("optInSms"));
                    JsonObject answer = new JsonObject();
                    answer.addProperty("success", true);
                    answer.addProperty("message", "success");
                    return new StudyBackend.Answer(200, answer.toString());
                }));
        backend.on("GET", "/api/v2/participantmanagement/participants/{pid}/verification/smstoggle",
                call -> own(backend, call, call.path.get("pid"), p -> new StudyBackend.Answer(200, "{\"verificationOptInSMS\":" + p.verificationOptInSms + "}")));
        backend.on("PUT", "/api/v2/participantmanagement/participants/{pid}/verification/smstoggle",
                call -> own(backend, call, call.path.get("pid"), p -> {
                    p.verificationOptInSms = Boolean.parseBoolean(call.query.get("verificationPhoneOptInSms"));
                    return new StudyBackend.Answer(200, "{\"verificationOptInSMS\":" + p.verificationOptInSms + ",\"message\":\"success\"}");
                }));
        backend.on("POST", "/api/v1/responsemanagement/feedback",
                call -> own(backend, call, call.query.get("participantId"), p -> {
                    p.feedback.add(call.body);
                    return new StudyBackend.Answer(200, "{\"message\":\"success\"}");
                }));
    }

    /** Ends the participant's sessions: their tokens no longer open anything. */
    private static StudyBackend.Answer signOut(StudyBackend backend, StudyBackend.Participant p) {
        backend.sessions.values().removeIf(held -> held == p);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("message", "success");
        return new StudyBackend.Answer(200, answer.toString());
    }

    /** Deletes every notification the participant was sent. */
    private static StudyBackend.Answer clearNotifications(StudyBackend.Participant p) {
        synchronized (p.notifications) {
            p.notifications.clear();
        }
        return new StudyBackend.Answer(200, "{\"message\":\"success\"}");
    }

    /** The countries in which the study offers a language, as country list entries pointing at this server. */
    private static StudyBackend.Answer linkedCountries(StudyBackend backend, String languageId) {
        JsonArray list = new JsonArray();
        for (JsonElement country : backend.study.getAsJsonArray("countries")) {
            JsonObject c = country.getAsJsonObject();
            if (!c.getAsJsonArray("languageIds").contains(new JsonPrimitive(languageId))) continue;
            JsonObject entry = c.deepCopy();
            entry.remove("languageIds");
            list.add(entry);
        }
        return new StudyBackend.Answer(200, pointed(backend, list.toString()));
    }

    private static StudyBackend.Answer translations(StudyBackend backend) {
        JsonObject answer = new JsonObject();
        answer.add("data", backend.study.get("translations"));
        return new StudyBackend.Answer(200, answer.toString());
    }

    /** The study's features, or the one asked for by its key. */
    private static StudyBackend.Answer features(StudyBackend backend, String featureKey) {
        JsonArray list = new JsonArray();
        for (JsonElement feature : backend.study.getAsJsonArray("features")) {
            if (featureKey == null || feature.getAsJsonObject().get("featureKey").getAsString().equals(featureKey)) list.add(feature);
        }
        return new StudyBackend.Answer(200, list.toString());
    }

    /** Country entries name this server's address for the app's base URLs. */
    private static String pointed(StudyBackend backend, String json) {
        return json.replace("{base}", backend.url()).replace("{ws}", backend.socketUrl());
    }

    /** The languages the study offers in one country, as language list entries. */
    private static StudyBackend.Answer linkedLanguages(StudyBackend backend, String countryId) {
        JsonArray list = new JsonArray();
        for (JsonElement country : backend.study.getAsJsonArray("countries")) {
            if (!country.getAsJsonObject().get("country_id").getAsString().equals(countryId)) continue;
            for (JsonElement id : country.getAsJsonObject().getAsJsonArray("languageIds")) {
                for (JsonElement language : backend.study.getAsJsonArray("languages")) {
                    JsonObject l = language.getAsJsonObject();
                    if (!l.get("language_id").equals(id)) continue;
                    JsonObject entry = new JsonObject();
                    for (String key : new String[] {"language_id", "language_culture", "name", "languageName", "draft"}) entry.add(key, l.get(key));
                    list.add(entry);
                }
            }
        }
        return new StudyBackend.Answer(200, list.toString());
    }

    private static StudyBackend.Answer configuration(StudyBackend backend, String studyId, String studyVersionId) {
        if (!isVersion(backend, studyId, studyVersionId)) {
            return new StudyBackend.Answer(404, "{\"message\":\"no such study version\"}");
        }
        JsonObject config = new JsonObject();
        config.add("languages", backend.study.get("languages"));
        config.add("countries", backend.study.get("countries"));
        return new StudyBackend.Answer(200, pointed(backend, config.toString()));
    }

    /** The study's versions: the one the app is built with and the one it runs now. */
    private static boolean isVersion(StudyBackend backend, String studyId, String versionId) {
        return backend.study.get("studyId").getAsString().equals(studyId)
                && (backend.study.get("studyVersion").getAsString().equals(versionId)
                || backend.study.get("publishedVersion").getAsString().equals(versionId));
    }

    /** An error answer as the app reads it: a message key its localisation turns into text. */
    static StudyBackend.Answer error(int status, String messageKey) {
        return new StudyBackend.Answer(status, errorBody(status, messageKey).toString());
    }

    private static JsonObject errorBody(int status, String messageKey) {
        JsonObject body = new JsonObject();
        body.addProperty("success", false);
        body.addProperty("message", messageKey);
        body.addProperty("statusCode", status);
        return body;
    }

    private static String base64Url(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** A JWT naming the participant (pId, status, studyId, startDate, exp); its signature is not checked by anyone. */
    private static String token(StudyBackend backend, StudyBackend.Participant participant, long expiresAt, String use) {
        JsonObject payload = new JsonObject();
        payload.addProperty("pId", participant.id);
        payload.addProperty("status", participant.status);
        payload.addProperty("studyId", backend.study.get("studyId").getAsString());
        payload.addProperty("startDate", participant.startDate);
        payload.addProperty("exp", expiresAt / 1000);
        payload.addProperty("use", use);
        payload.addProperty("jti", UUID.randomUUID().toString());
        return jwt(payload);
    }

    /** A JWT with this payload; its signature is not checked by anyone. */
    private static String jwt(JsonObject payload) {
        return base64Url("{\"alg\":\"HS256\",\"typ\":\"JWT\"}") + "." + base64Url(payload.toString()) + "." + base64Url("stand-in");
    }

    /**
     * Sends (keeps) a new six-digit code for resetting the password of the participant with this
     * e-mail; the app shows the answer's message.
     */
    private static StudyBackend.Answer forgotPassword(StudyBackend backend, StudyBackend.Call call) {
        StudyBackend.Participant participant = backend.byEmail(field(call, "email"));
        JsonObject answer = new JsonObject();
        if (participant == null) {
            answer.addProperty("success", false);
            answer.addProperty("message", "No participant of this study has this e-mail address.");
            answer.addProperty("statusCode", 404);
            return new StudyBackend.Answer(404, answer.toString());
        }
        participant.resetCode = String.format("%06d", RESET_CODES.nextInt(1_000_000));
        answer.addProperty("success", true);
        answer.addProperty("message", "A code to reset your password has been sent to " + participant.email + ".");
        answer.addProperty("statusCode", 200);
        return new StudyBackend.Answer(200, answer.toString());
    }

    /** Checks the e-mail and password against the participants kept, and opens a session. */
    private static StudyBackend.Answer signIn(StudyBackend backend, StudyBackend.Call call) {
        if (field(call, "mobile") != null) return InvitationRoutes.phoneSignIn(backend, call);
        StudyBackend.Participant participant = backend.byEmail(field(call, "email"));
        if (participant == null || !participant.password.equals(field(call, "password"))) {
            return error(401, "USER_CREDENTIALS_NOT_FOUND");
        }
        if (!participant.emailVerified) return error(401, "EMAIL_NOT_VERIFIED");
        return openSession(backend, participant, call);
    }

    /**
     * The Cognito sign-in's second half: the id token in the cognitoToken header names the user
     * (its signature is not checked, as no one signs the stand-in's tokens).
     */
    private static StudyBackend.Answer cognitoSignIn(StudyBackend backend, StudyBackend.Call call) {
        String username = cognitoUsername(call);
        if (username == null) return error(401, "NOT_AUTHORIZED");
        StudyBackend.Participant participant = backend.participant(username);
        if (participant == null) return error(401, "USER_CREDENTIALS_NOT_FOUND");
        return openSession(backend, participant, call);
    }

    /** The user name the Cognito id token in the cognitoToken header names; null for no token. */
    private static String cognitoUsername(StudyBackend.Call call) {
        String idToken = call.header("cognitoToken");
        String[] parts = idToken == null ? new String[0] : idToken.split("\\.");
        if (parts.length != 3) return null;
        JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        return claims.get("cognito:username").getAsString();
    }

    /**
     * Whether the participant may sign in with the chosen country and language: the app sends the
     * user name or e-mail under studyId, the country id under participantId and the language id
     * under languageCulture. 200, or 429 for a participant of another country, 419 (with the
     * participant's language) for another language, 404 for an unknown user.
     */
    private static StudyBackend.Answer countryLanguageCheck(StudyBackend backend, StudyBackend.Call call) {
        StudyBackend.Participant participant = backend.participant(field(call, "studyId"));
        if (participant == null) return error(404, "USERNAME_NOT_FOUND");
        String countryId = field(call, "participantId");
        String languageId = field(call, "languageCulture");
        if (participant.countryId != null && countryId != null && !participant.countryId.equals(countryId)) {
            return error(429, "PARTICIPANT_CONFIGURED_COUNTRY_ERROR");
        }
        if (participant.languageId != null && languageId != null && !participant.languageId.equals(languageId)) {
            JsonObject answer = errorBody(419, "PARTICIPANT_CONFIGURED_LANGUAGE_ERROR");
            answer.addProperty("language", participant.languageId);
            return new StudyBackend.Answer(419, answer.toString());
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("statusCode", 200);
        answer.addProperty("message", "");
        return new StudyBackend.Answer(200, answer.toString());
    }

    /** A 200 answer as the app's DataResponse reads it, with a message or an error code. */
    private static StudyBackend.Answer dataResponse(String message, String errorMessage) {
        JsonObject answer = new JsonObject();
        answer.addProperty("statusCode", 200);
        answer.addProperty("message", message);
        if (errorMessage != null) answer.addProperty("errorMessage", errorMessage);
        return new StudyBackend.Answer(200, answer.toString());
    }

    /** A text field of the request's JSON body, or null when it is missing or null. */
    static String field(StudyBackend.Call call, String name) {
        JsonObject body = call.body != null && call.body.isJsonObject() ? call.body.getAsJsonObject() : new JsonObject();
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
    }

    /** E-mails the participant's user name (the address under "email"). */
    private static StudyBackend.Answer forgotUsername(StudyBackend backend, StudyBackend.Call call) {
        StudyBackend.Participant participant = backend.byEmail(field(call, "email"));
        if (participant == null) return dataResponse("No participant has this e-mail address.", "USERNAME_NOT_FOUND");
        if (participant.username == null) return dataResponse("The participant has no user name.", "USER_DOES_NOT_HAVE_USERNAME");
        return dataResponse("The user name was sent to " + participant.email + ".", null);
    }

    /** E-mails a six-digit code for creating a user name to a participant who has none; the one sent before no longer works. */
    private static StudyBackend.Answer sendUsernameCode(StudyBackend backend, String email) {
        StudyBackend.Participant participant = backend.byEmail(email);
        if (participant == null) return dataResponse("No participant has this e-mail address.", "EMAIL_NOT_FOUND");
        if (participant.username != null) return dataResponse("The participant has a user name.", "USERNAME_EXISTS");
        participant.usernameCode = String.format("%06d", RESET_CODES.nextInt(1_000_000));
        return dataResponse("A code was sent to " + participant.email + ".", null);
    }

    /** Sends a code by SMS to the participant with this verified phone. */
    private static StudyBackend.Answer sendPhoneCode(StudyBackend backend, StudyBackend.Call call) {
        StudyBackend.Participant participant = InvitationRoutes.byPhone(backend, field(call, "cognitoId"), field(call, "email"));
        if (participant == null || !participant.phoneVerified) return dataResponse("No participant has this phone number.", "PHONE_NOT_FOUND");
        InvitationRoutes.sendSms(participant);
        return dataResponse("A code was sent to your phone.", null);
    }

    /** Whether the code (under "subject") is the one last sent by SMS to this phone; a right code is used up. */
    private static StudyBackend.Answer verifyPhoneCode(StudyBackend backend, StudyBackend.Call call) {
        StudyBackend.Participant participant = InvitationRoutes.byPhone(backend, field(call, "cognitoId"), field(call, "email"));
        if (participant == null || participant.smsCode == null || !participant.smsCode.equals(field(call, "subject"))) {
            return dataResponse("The code is not the one sent.", "INVALID_OTP");
        }
        participant.smsCode = null;
        return dataResponse("The code is verified.", null);
    }

    /** Texts the user name to the participant with this phone (the dial code under "cognitoId", the number under "email"). */
    private static StudyBackend.Answer textUsername(StudyBackend backend, StudyBackend.Call call) {
        StudyBackend.Participant participant = InvitationRoutes.byPhone(backend, field(call, "cognitoId"), field(call, "email"));
        if (participant == null) return dataResponse("No participant has this phone number.", "PHONE_NOT_FOUND");
        if (participant.username == null) return dataResponse("The participant has no user name.", "USER_DOES_NOT_HAVE_USERNAME");
        System.out.println("backend: text message to " + participant.mobileCountryCode + participant.mobile + ": your user name is " + participant.username);
        return dataResponse("The user name was sent to your phone.", null);
    }

    /** Whether a user name (under "userName") is still free. */
    private static StudyBackend.Answer checkUsername(StudyBackend backend, StudyBackend.Call call) {
        return backend.participant(field(call, "userName")) != null && field(call, "userName").indexOf('@') < 0
                ? dataResponse("The user name is taken.", "USERNAME_EXISTS") : dataResponse("The user name is free.", null);
    }

    /** Whether the e-mail of the participant with this user name (sent under "otp") is verified. */
    private static StudyBackend.Answer emailStatus(StudyBackend backend, StudyBackend.Call call) {
        StudyBackend.Participant participant = backend.participant(field(call, "otp"));
        if (participant == null) return dataResponse("No participant has this user name.", "USERNAME_NOT_FOUND");
        return participant.emailVerified ? dataResponse("The e-mail address is verified.", null)
                : dataResponse("The e-mail address is not verified.", "EMAIL_NOT_VERIFIED");
    }

    /**
     * Creates the user name and password of the participant with the e-mailed code, and the
     * participant's Cognito account. The app sends the e-mail address under participantId, the
     * code under stepIdentifier, the user name under instanceStudyId and the password under eventId.
     */
    private static StudyBackend.Answer createUsername(StudyBackend backend, StudyBackend.Call call) {
        StudyBackend.Participant participant = backend.byEmail(field(call, "participantId"));
        if (participant == null) return dataResponse("No participant has this e-mail address.", "EMAIL_NOT_FOUND");
        if (participant.usernameCode == null || !participant.usernameCode.equals(field(call, "stepIdentifier"))) {
            return dataResponse("The code is not the one sent.", "INVALID_OTP");
        }
        participant.usernameCode = null;
        participant.username = field(call, "instanceStudyId");
        CognitoUserPool.adminCreateUser(participant.username, field(call, "eventId"), participant.email);
        return dataResponse("The user name was created.", null);
    }

    /** A new session for a participant whose credentials were checked; the request's language and country are kept. */
    static StudyBackend.Answer openSession(StudyBackend backend, StudyBackend.Participant participant, StudyBackend.Call call) {
        if (field(call, "language") != null) participant.languageId = field(call, "language");
        if (field(call, "country") != null) participant.countryId = field(call, "country");
        String refreshToken = token(backend, participant, System.currentTimeMillis() + 30L * 24 * 3600 * 1000, "refresh");
        backend.sessions.put(refreshToken, participant);
        return session(backend, participant, refreshToken);
    }

    /** A new access token, kept with its refresh token, in the session answer the app reads. */
    private static StudyBackend.Answer session(StudyBackend backend, StudyBackend.Participant participant, String refreshToken) {
        long now = System.currentTimeMillis();
        int duration = backend.sessionSeconds;
        String accessToken = token(backend, participant, now + duration * 1000L, "access");
        backend.sessions.put(accessToken, participant);
        JsonObject session = new JsonObject();
        session.addProperty("accesstoken", accessToken);
        session.addProperty("refreshtoken", refreshToken);
        session.addProperty("expires", duration);
        session.addProperty("duration", duration);
        session.addProperty("loggedInTime", now);
        session.addProperty("startDate", participant.startDate);
        session.addProperty("studyName", backend.study.get("studyName").getAsString());
        session.addProperty("studyVersionId", participant.studyVersionId);
        return new StudyBackend.Answer(200, session.toString());
    }

    /**
     * Checks a portal user name and password against the site staff kept (in Cognito mode, the
     * portal's Cognito id token, which must name the member, stands for the password); the token
     * answered names the member and role.
     */
    private static StudyBackend.Answer staffSignIn(StudyBackend backend, StudyBackend.Call call, boolean cognito) {
        String username = field(call, "username");
        StudyBackend.Staff member = username == null ? null : backend.staff.get(username.trim().toLowerCase());
        if (member == null || !(cognito ? member.username.equalsIgnoreCase(cognitoUsername(call)) : member.password.equals(field(call, "password")))) {
            return error(401, "USER_CREDENTIALS_NOT_FOUND");
        }
        JsonObject profile = new JsonObject();
        profile.addProperty("id", member.id);
        profile.addProperty("username", member.username);
        profile.addProperty("userRole", member.role);
        profile.addProperty("exp", System.currentTimeMillis() / 1000 + 3600);
        JsonObject result = new JsonObject();
        result.addProperty("token", jwt(profile));
        JsonObject answer = new JsonObject();
        answer.addProperty("success", "true");
        answer.addProperty("message", "");
        answer.add(cognito ? "tokenDto" : "result", result);
        return new StudyBackend.Answer(200, answer.toString());
    }

    /** The instance app's sign-in: the session also carries the study's languages and countries. */
    private static StudyBackend.Answer instanceSignIn(StudyBackend backend, StudyBackend.Call call) {
        StudyBackend.Answer answer = signIn(backend, call);
        if (answer.status != 200) return answer;
        JsonObject session = JsonParser.parseString(answer.json).getAsJsonObject();
        session.add("languages", backend.study.get("languages"));
        session.add("countries", backend.study.get("countries"));
        return new StudyBackend.Answer(200, pointed(backend, session.toString()));
    }

    /** The study this stand-in holds, for a participant or member of the site staff it knows; none otherwise. */
    private static StudyBackend.Answer instanceStudies(StudyBackend backend, String email) {
        JsonObject answer = new JsonObject();
        JsonArray studies = new JsonArray();
        if (email != null && (backend.byEmail(email) != null || backend.staff.containsKey(email.trim().toLowerCase()))) {
            JsonObject study = new JsonObject();
            study.add("studyId", backend.study.get("studyId"));
            study.add("studyVersionId", backend.study.get("studyVersion"));
            studies.add(study);
        }
        answer.addProperty("success", studies.size() > 0);
        answer.add("studies", studies);
        return new StudyBackend.Answer(200, answer.toString());
    }

    /** Where the zip of a study version's files can be fetched: a signed address on this server. */
    private static StudyBackend.Answer assets(StudyBackend backend, String studyId, String versionId) {
        if (!isVersion(backend, studyId, versionId)) {
            return error(404, "STUDY_VERSION_NOT_FOUND");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("signedURL", backend.url() + "files/" + studyId + "/" + versionId + "/study.zip?signature=" + signature(studyId, versionId));
        answer.addProperty("message", "success");
        return new StudyBackend.Answer(200, answer.toString());
    }

    private static String signature(String studyId, String versionId) {
        return base64Url(Integer.toHexString((studyId + "/" + versionId).hashCode()));
    }

    /** The study's configuration files (the study the app ships: src/main/assets/study, put beside this class on the test class path), zipped on the fly. */
    private static StudyBackend.Answer studyZip(StudyBackend backend, String studyId, String versionId, String signature) {
        if (!isVersion(backend, studyId, versionId) || !signature(studyId, versionId).equals(signature)) {
            return new StudyBackend.Answer(403, "<Error><Code>AccessDenied</Code></Error>".getBytes(StandardCharsets.UTF_8), "application/xml");
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            for (JsonElement name : backend.study.getAsJsonArray("studyFiles")) {
                if (backend.publishedFiles.containsKey(name.getAsString())) {
                    // the study as published after a change (joining by invitation)
                    zip.putNextEntry(new ZipEntry(name.getAsString()));
                    zip.write(backend.publishedFiles.get(name.getAsString()).toString().getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                    continue;
                }
                try (InputStream in = StudyBackend.class.getResourceAsStream("study/" + name.getAsString())) {
                    if (in == null) throw new IllegalStateException("no study file " + name.getAsString());
                    zip.putNextEntry(new ZipEntry(name.getAsString()));
                    if (name.getAsString().equals("study.json") && backend.manualStart) {
                        JsonObject manual = backend.studyFile("study.json");
                        manual.addProperty("isManualStudyStart", true);
                        zip.write(manual.toString().getBytes(StandardCharsets.UTF_8));
                    } else {
                        in.transferTo(zip);
                    }
                    zip.closeEntry();
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new StudyBackend.Answer(200, zipped.toByteArray(), "application/zip");
    }

    /** Answers for the participant whose id the path names, when the request's session is theirs; else 401. */
    static StudyBackend.Answer own(StudyBackend backend, StudyBackend.Call call, String pid,
                                           java.util.function.Function<StudyBackend.Participant, StudyBackend.Answer> answer) {
        StudyBackend.Participant caller = backend.caller(call);
        if (caller == null || !caller.id.equals(pid)) {
            return error(401, "UNAUTHORIZED");
        }
        return answer.apply(caller);
    }

    private static StudyBackend.Answer profile(StudyBackend backend, StudyBackend.Participant p) {
        JsonObject profile = new JsonObject();
        profile.addProperty("pid", p.id);
        profile.addProperty("active", true);
        profile.addProperty("status", p.status);
        profile.addProperty("startDate", p.startDate);
        profile.addProperty("registrationDate", p.registrationDate);
        profile.addProperty("email", p.email);
        // a participant with a user name signs in through Cognito: the profile names it
        if (p.username != null) profile.addProperty("cognitoUsername", p.username);
        profile.addProperty("studyId", backend.study.get("studyId").getAsString());
        profile.addProperty("studyVersionId", p.studyVersionId);
        profile.addProperty("country", countryName(backend, p.countryId));
        profile.addProperty("languageId", p.languageId);
        profile.addProperty("verificationMethod", p.verificationMethod);
        profile.addProperty("consentStatus", true);
        profile.addProperty("optInSMS", p.optInSms);
        JsonObject meta = p.meta.deepCopy();
        meta.addProperty("email", p.email);
        profile.add("participantMeta", meta);
        return new StudyBackend.Answer(200, profile.toString());
    }

    /** The name of the study's country with this id (the profile shows it), or the id when unknown. */
    private static String countryName(StudyBackend backend, String countryId) {
        for (JsonElement country : backend.study.getAsJsonArray("countries")) {
            if (country.getAsJsonObject().get("country_id").getAsString().equals(countryId)) return country.getAsJsonObject().get("name").getAsString();
        }
        return countryId;
    }

    /** Schedule generation is done at once here: the study's schedules are fixed. */
    private static StudyBackend.Answer generateSchedules(StudyBackend backend, StudyBackend.Participant p, String versionId) {
        if (!isVersion(backend, backend.study.get("studyId").getAsString(), versionId)) {
            return error(404, "STUDY_VERSION_NOT_FOUND");
        }
        p.schedulesGenerated = true;
        JsonObject answer = new JsonObject();
        answer.addProperty("message", "success");
        return new StudyBackend.Answer(200, answer.toString());
    }

    private static StudyBackend.Answer scheduleStatus(StudyBackend.Participant p) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", p.schedulesGenerated ? "SUCCEEDED" : "FAILED");
        return new StudyBackend.Answer(200, answer.toString());
    }

    /**
     * The participant's task schedules between two study days (all when not given), from the
     * study's tasks_and_schedules.json: each schedule's tasks on each of its study days
     * (studyDays, day 0 being the start date), each instance open for that one day.
     */
    private static StudyBackend.Answer schedules(StudyBackend backend, StudyBackend.Participant p, String startDay, String endDay) {
        int from = startDay == null ? Integer.MIN_VALUE : Integer.parseInt(startDay);
        int to = endDay == null ? Integer.MAX_VALUE : Integer.parseInt(endDay);
        JsonArray list = new JsonArray();
        int sequence = 0;
        for (JsonElement element : backend.studyFile("tasks_and_schedules.json").getAsJsonArray("schedules")) {
            JsonObject schedule = element.getAsJsonObject();
            if (!schedule.has("tasks") || !schedule.has("studyDays")) continue;
            if (schedule.has("onDemand") && !p.onDemandReleased) continue;
            for (JsonElement day : schedule.getAsJsonArray("studyDays")) {
                int studyDay = day.getAsInt();
                if (studyDay < from || studyDay > to) continue;
                for (JsonElement t : schedule.getAsJsonArray("tasks")) {
                    JsonObject task = t.getAsJsonObject();
                    JsonObject entry = new JsonObject();
                    entry.addProperty("id", p.id + "/" + task.get("taskID").getAsString() + "/" + studyDay);
                    entry.addProperty("taskInstanceId", backend.instanceId(p, task.get("taskID").getAsString(), studyDay));
                    entry.addProperty("participantId", p.id);
                    entry.addProperty("studyId", backend.study.get("studyId").getAsString());
                    entry.addProperty("studyVersionId", p.studyVersionId);
                    entry.addProperty("scheduleId", schedule.get("scheduleId").getAsString());
                    entry.add("taskId", task.get("taskID"));
                    for (String key : new String[] {"taskTitle", "taskFileName", "taskClassName", "taskType", "allowMultiple"}) {
                        if (task.has(key)) entry.add(key, task.get(key));
                    }
                    entry.addProperty("scheduleType", "daily");
                    entry.addProperty("startDay", studyDay);
                    entry.addProperty("endDay", studyDay + 1);
                    entry.addProperty("scheduleDay", studyDay);
                    entry.addProperty("sequence", sequence++);
                    entry.addProperty("scheduleCount", 1);
                    long dayStart = p.startDate + studyDay * 24L * 3600 * 1000;
                    entry.addProperty("scheduledDate", dayStart);
                    entry.addProperty("taskStartDate", dayStart);
                    entry.addProperty("taskEndDate", dayStart + 24L * 3600 * 1000);
                    list.add(entry);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("participantTaskSchedules", list);
        answer.add("participantCustomNotifications", new JsonArray());
        answer.add("participantTaskNotifications", reminders(backend, p, from, to));
        answer.add("participantTaskAdherence", JsonParser.parseString(adherence(backend, p, null).json));
        return new StudyBackend.Answer(200, answer.toString());
    }

    /**
     * The task reminders of the schedules' notifications (tasks_and_schedules.json) whose study
     * day lies between the two days: each for every task of its schedule's instance that day, with the
     * study's message and delay (an ISO period from the start of the day the app arms it), or for a
     * visit its delayType and eventTime (the app arms it so long before or after the visit once booked).
     */
    private static JsonArray reminders(StudyBackend backend, StudyBackend.Participant p, int from, int to) {
        JsonArray list = new JsonArray();
        for (JsonElement element : backend.studyFile("tasks_and_schedules.json").getAsJsonArray("schedules")) {
            JsonObject schedule = element.getAsJsonObject();
            if (!schedule.has("notifications") || !schedule.has("tasks")) continue;
            for (JsonElement n : schedule.getAsJsonArray("notifications")) {
                JsonObject notification = n.getAsJsonObject();
                int studyDay = notification.get("scheduleDay").getAsInt();
                if (studyDay < from || studyDay > to) continue;
                for (JsonElement t : schedule.getAsJsonArray("tasks")) {
                    String taskId = t.getAsJsonObject().get("taskID").getAsString();
                    JsonObject entry = new JsonObject();
                    entry.addProperty("id", p.id + "/" + taskId + "/" + studyDay + "/reminder");
                    entry.addProperty("participantId", p.id);
                    entry.addProperty("taskId", taskId);
                    entry.add("taskType", t.getAsJsonObject().get("taskType"));
                    entry.addProperty("taskInstanceId", backend.instanceId(p, taskId, studyDay));
                    entry.addProperty("scheduleType", "daily");
                    entry.addProperty("scheduleDay", studyDay);
                    for (String key : new String[] {"delay", "delayType", "eventTime", "message"}) {
                        if (notification.has(key)) entry.add(key, notification.get(key));
                    }
                    list.add(entry);
                }
            }
        }
        return list;
    }

    private static StudyBackend.Answer survey(StudyBackend.Participant p, StudyBackend.Call call) {
        if (p.refuseUploads > 0) {
            p.refuseUploads--;
            return error(503, "SERVICE_UNAVAILABLE");
        }
        p.surveys.add(call.body.getAsJsonObject());
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("message", "success");
        return new StudyBackend.Answer(200, answer.toString());
    }

    private static StudyBackend.Answer reportSchedules(StudyBackend.Participant p, StudyBackend.Call call) {
        if (p.refuseUploads > 0) {
            p.refuseUploads--;
            return error(503, "SERVICE_UNAVAILABLE");
        }
        for (JsonElement schedule : call.body.getAsJsonObject().getAsJsonArray("taskSchedules")) {
            p.reportedSchedules.add(schedule.getAsJsonObject());
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("message", "success");
        return new StudyBackend.Answer(200, answer.toString());
    }

    /** The on-demand status: true once per release, for the app's sync that fetches it; false after. */
    private static StudyBackend.Answer onDemandStatus(StudyBackend.Participant p) {
        boolean released = p.onDemandUnreported;
        p.onDemandUnreported = false;
        return new StudyBackend.Answer(200, "{\"status\":" + released + "}");
    }

    private static StudyBackend.Answer status(StudyBackend.Participant p) {
        JsonObject answer = new JsonObject();
        answer.addProperty("pid", p.id);
        answer.addProperty("status", p.status);
        answer.addProperty("startDate", p.startDate);
        answer.addProperty("mlFLag", false);
        return new StudyBackend.Answer(200, answer.toString());
    }

    private static StudyBackend.Answer participant(StudyBackend backend, StudyBackend.Participant p) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("message", p.status);
        answer.addProperty("siteId", "");
        answer.addProperty("language", p.languageId);
        answer.addProperty("statusCode", 200);
        return new StudyBackend.Answer(200, answer.toString());
    }

    /** A new access token for the holder of a refresh token; the refresh token stays valid. */
    private static StudyBackend.Answer renewToken(StudyBackend backend, StudyBackend.Call call) {
        String refreshToken = field(call, "refreshToken");
        StudyBackend.Participant participant = refreshToken == null ? null : backend.sessions.get(refreshToken);
        if (participant == null) {
            return error(401, "UNAUTHORIZED");
        }
        participant.renewals++;
        return session(backend, participant, refreshToken);
    }

    private static StudyBackend.Answer sites(StudyBackend.Participant p) {
        JsonArray list = new JsonArray();
        JsonObject site = new JsonObject();
        site.addProperty("participantId", p.id);
        site.addProperty("siteId", p.siteId);
        site.addProperty("startDate", p.registrationDate);
        site.addProperty("endDate", 0);
        site.addProperty("srNo", 1);
        list.add(site);
        return new StudyBackend.Answer(200, list.toString());
    }

    private static StudyBackend.Answer language(StudyBackend.Participant p, String languageId) {
        if (languageId != null && !languageId.isEmpty()) p.languageId = languageId;
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("message", "success");
        return new StudyBackend.Answer(200, answer.toString());
    }

    /** The participant's study day one: the start date the app sends once it is triggered. */
    private static StudyBackend.Answer confirmStart(StudyBackend.Participant p, StudyBackend.Call call) {
        JsonObject body = call.body != null && call.body.isJsonObject() ? call.body.getAsJsonObject() : new JsonObject();
        if (body.has("startDate") && !body.get("startDate").isJsonNull()) {
            try {
                // the app sends the moment the participant confirmed (yyyy-MM-dd'T'HH:mm:ss.SSSZ)
                String value = body.get("startDate").getAsString();
                p.startDate = value.matches("\\d+") ? Long.parseLong(value)
                        : java.time.OffsetDateTime.parse(value, java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")).toInstant().toEpochMilli();
            } catch (RuntimeException e) {
                return error(400, "INVALID_START_DATE");
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("startDate", p.startDate);
        answer.addProperty("studyStartDate", p.startDate);
        return new StudyBackend.Answer(200, answer.toString());
    }

    private static StudyBackend.Answer siteContact(StudyBackend backend, StudyBackend.Participant p, String siteId) {
        for (JsonElement site : backend.study.getAsJsonArray("sites")) {
            JsonObject s = site.getAsJsonObject();
            if (s.get("siteId").getAsString().equals(siteId != null && !siteId.isEmpty() ? siteId : p.siteId)) {
                return new StudyBackend.Answer(200, s.get("piPhone").getAsString().getBytes(StandardCharsets.UTF_8), "text/plain");
            }
        }
        return error(404, "SITE_NOT_FOUND");
    }

    /**
     * One page (ten, newest first; pages count from 1) of the participant's notifications, with
     * the unread count; with readAllFlag set, every notification is marked read.
     */
    private static StudyBackend.Answer notifications(StudyBackend.Participant p, StudyBackend.Call call) {
        JsonObject body = call.body != null && call.body.isJsonObject() ? call.body.getAsJsonObject() : new JsonObject();
        int page = body.has("pageIndex") ? body.get("pageIndex").getAsInt() : 1;
        JsonArray list = new JsonArray();
        int unread = 0;
        int size;
        synchronized (p.notifications) {
            if (body.has("readAllFlag") && body.get("readAllFlag").getAsBoolean()) {
                for (JsonObject n : p.notifications) n.addProperty("readStatus", true);
            }
            size = p.notifications.size();
            for (int i = size - 1; i >= 0; i--) {
                JsonObject n = p.notifications.get(i);
                if (!n.get("readStatus").getAsBoolean()) unread++;
                int index = size - 1 - i;
                if (index >= (page - 1) * 10 && index < page * 10) list.add(n);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("notifications", list);
        answer.addProperty("unreadCount", unread);
        answer.addProperty("totalPages", (size + 9) / 10);
        answer.addProperty("currentPage", page);
        return new StudyBackend.Answer(200, answer.toString());
    }

    /**
     * A manual start's status, the e-mail change of a Cognito participant and the profile's phone
     * number.
     */
    private static void installProfileAndAdherence(StudyBackend backend) {
        // a manual start: whether the site confirmed the participant may start, and whether they did
        backend.on("GET", "/api/v1/participantmanagement/participants/{pid}/start/status",
                call -> own(backend, call, call.path.get("pid"), p -> new StudyBackend.Answer(200,
                        "{\"piConfirmed\":" + backend.startConfirmedBySite.contains(p.id) + ",\"status\":" + (p.startDate != 0) + "}")));
        // the e-mail change of a Cognito participant: the new address waits for its link to be opened
        backend.on("PUT", "/api/v3/participantmanagement/participants/{pid}/updateemail",
                call -> own(backend, call, call.path.get("pid"), p -> SignUpRoutes.changeEmail(backend, p, field(call, "email"))));
        backend.on("GET", "/api/v2/participantmanagement/participants/{pid}/emailverificationstatus",
                call -> own(backend, call, call.path.get("pid"), p -> new StudyBackend.Answer(200, "{\"emailVerified\":" + p.emailVerified + "}")));
        backend.on("PUT", "/api/v2/participantmanagement/participants/{pid}/phonenumber",
                call -> own(backend, call, call.path.get("pid"), p -> {
                    JsonObject phone = call.body.getAsJsonObject().getAsJsonObject("participantMeta");
                    if (phone == null || phone.get("phoneNumber") == null) return error(400, "PHONE_NUMBER_REQUIRED");
                    for (String key : new String[] {"phoneNumber", "countryCode", "smsCountryIsoName"}) p.meta.add(key, phone.get(key));
                    return dataResponse("Your phone number has been updated.", null);
                }));
    }

    /**
     * The survey steps beyond plain answers: a survey's latest response (or one by its response id,
     * "response-N" being the participant's N-th submitted survey) for pre-population.
     */
    private static void installSurveyExtras(StudyBackend backend) {
        backend.on("GET", "/api/v2/responsemanagement/surveys/{surveyId}/latestresponse",
                call -> own(backend, call, call.query.get("participantId"), p -> latestResponse(p, call.path.get("surveyId"), null)));
        backend.on("GET", "/api/v1/responsemanagement/surveys/{surveyId}/latestresponse",
                call -> own(backend, call, call.query.get("participantId"), p -> latestResponse(p, call.path.get("surveyId"), call.query.get("responseId"))));
        // the tasks and notifications the site disabled for the participant; the app puts them back with its own start fields
        backend.on("GET", "/api/v2/responsemanagement/participant/{pid}/tasknnotificationdisable", call -> own(backend, call, call.path.get("pid"), p -> {
            JsonObject answer = new JsonObject();
            answer.add("ParticipantTaskNNotificationDisableConfigDTO", p.disableItems);
            answer.addProperty("isSyncrequired", p.disableItemsPut);
            return new StudyBackend.Answer(200, answer.toString());
        }));
        backend.on("PUT", "/api/v2/responsemanagement/participant/{pid}/tasknnotificationdisable", call -> own(backend, call, call.path.get("pid"), p -> {
            p.disableItems = call.body.getAsJsonObject();
            p.disableItemsPut = true;
            return new StudyBackend.Answer(200, "{\"message\":\"success\"}");
        }));
        // the daily summary: each asked survey's completions on the participant's day, with their response ids
        backend.on("POST", "/api/v2/responsemanagement/taskdetails",
                call -> own(backend, call, call.query.get("participantId"), p -> dailySummary(p, call.body.getAsJsonObject())));
        // adherence: each task's scheduled and completed counts, and the counts the app sends back
        backend.on("GET", "/api/v2/responsemanagement/participants/{pid}/tasksadherence",
                call -> own(backend, call, call.path.get("pid"), p -> adherence(backend, p, null)));
        backend.on("POST", "/api/v2/responsemanagement/participants/{pid}/tasksadherence",
                call -> own(backend, call, call.path.get("pid"), p -> adherence(backend, p, call.body.getAsJsonObject().get("taskIdList"))));
        backend.on("PUT", "/api/v1/responsemanagement/adherence", call -> own(backend, call, call.query.get("participantId"), p -> {
            p.adherence = call.body.getAsJsonObject().getAsJsonArray("results");
            return new StudyBackend.Answer(200, "{\"message\":\"success\"}");
        }));
        // the schedules of these task instances as the app last reported them
        backend.on("POST", "/api/v1/responsemanagement/participants/taskschedulesbyids",
                call -> own(backend, call, call.query.get("participantId"), p -> schedulesByIds(p, call.body.getAsJsonObject().getAsJsonArray("taskInstanceIds"))));
        // media answers: an upload address on this server for each file, then the file put there
        backend.on("POST", "/api/v1/responsemanagement/surveys/imagacapture/presignedurls",
                call -> own(backend, call, call.query.get("participantId"), p -> uploadAddresses(backend, p, call.body.getAsJsonObject())));
        backend.on("PUT", "/uploads/{pid}/studies/{studyId}/{surveyId}/{file}", call -> {
            StudyBackend.Participant p = backend.participants.values().stream().filter(q -> q.id.equals(call.path.get("pid"))).findFirst().orElse(null);
            String path = "studies/" + call.path.get("studyId") + "/" + call.path.get("surveyId") + "/" + call.path.get("file");
            if (p == null || !signature(p.id, path).equals(call.query.get("signature"))) return error(403, "SIGNATURE_DOES_NOT_MATCH");
            p.files.put(path, call.raw.length);
            return new StudyBackend.Answer(200, new byte[0], "text/plain");
        });
        // a camera task's photo: its upload address on this server and the path it will be kept under
        backend.on("GET", "/api/v1/responsemanagement/studies/{studyId}/activity/{activityId}/presignedurl",
                call -> own(backend, call, call.query.get("participantId"), p -> {
                    String path = "studies/" + call.path.get("studyId") + "/" + call.path.get("activityId") + "/" + call.query.get("fileName");
                    JsonObject target = new JsonObject();
                    target.addProperty("S3Path", path);
                    target.addProperty("S3PresignedUrl", uploadUrl(backend, p, path));
                    return new StudyBackend.Answer(200, target.toString());
                }));
    }

    /** The participant's pre-signed address on this server for a file kept under path. */
    private static String uploadUrl(StudyBackend backend, StudyBackend.Participant p, String path) {
        return backend.url() + "uploads/" + p.id + "/" + path + "?signature=" + signature(p.id, path);
    }

    private static StudyBackend.Answer uploadAddresses(StudyBackend backend, StudyBackend.Participant p, JsonObject request) {
        JsonObject urls = new JsonObject();
        for (JsonElement name : request.getAsJsonArray("fileNames")) {
            String path = "studies/" + backend.study.get("studyId").getAsString() + "/" + request.get("surveyId").getAsString() + "/" + name.getAsString();
            urls.addProperty(name.getAsString(), uploadUrl(backend, p, path));
        }
        request.add("preSignedUrls", urls);
        return new StudyBackend.Answer(200, request.toString());
    }

    /**
     * Adherence of the tasks asked for (all of the study's when null): the days each is scheduled
     * on so far and how often the participant finished it (surveys submitted, schedules reported done).
     */
    private static StudyBackend.Answer adherence(StudyBackend backend, StudyBackend.Participant p, JsonElement taskIds) {
        long today = java.time.temporal.ChronoUnit.DAYS.between(java.time.Instant.ofEpochMilli(p.startDate).atZone(java.time.ZoneId.systemDefault()).toLocalDate(), java.time.LocalDate.now());
        JsonArray list = new JsonArray();
        for (JsonElement element : backend.studyFile("tasks_and_schedules.json").getAsJsonArray("schedules")) {
            JsonObject schedule = element.getAsJsonObject();
            if (!schedule.has("tasks") || !schedule.has("studyDays")) continue;
            int scheduled = 0;
            for (JsonElement day : schedule.getAsJsonArray("studyDays")) if (day.getAsInt() <= today) scheduled++;
            for (JsonElement t : schedule.getAsJsonArray("tasks")) {
                String taskId = t.getAsJsonObject().get("taskID").getAsString();
                if (taskIds != null && !taskIds.getAsJsonArray().contains(new JsonPrimitive(taskId))) continue;
                long completed = p.surveys.stream().filter(s -> s.get("surveyId").getAsString().equals(taskId)).count();
                if (completed == 0) {
                    completed = p.reportedSchedules.stream().filter(s -> s.get("taskId").getAsString().equals(taskId) && s.get("completed").getAsBoolean()).count();
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("taskId", taskId);
                entry.add("taskName", t.getAsJsonObject().get("taskTitle"));
                entry.add("taskType", t.getAsJsonObject().get("taskType"));
                entry.addProperty("scheduledCount", scheduled);
                entry.addProperty("completedCount", completed);
                entry.addProperty("participantId", p.id);
                entry.add("studyId", backend.study.get("studyId"));
                list.add(entry);
            }
        }
        return new StudyBackend.Answer(200, list.toString());
    }

    private static StudyBackend.Answer schedulesByIds(StudyBackend.Participant p, JsonArray instanceIds) {
        Map<String, JsonObject> latest = new java.util.LinkedHashMap<>();
        for (JsonObject schedule : p.reportedSchedules) {
            if (schedule.has("taskInstanceUUID") && instanceIds.contains(schedule.get("taskInstanceUUID"))) latest.put(schedule.get("taskInstanceUUID").getAsString(), schedule);
        }
        JsonArray list = new JsonArray();
        latest.values().forEach(list::add);
        JsonObject answer = new JsonObject();
        answer.add("taskSchedules", list);
        return new StudyBackend.Answer(200, answer.toString());
    }

    private static StudyBackend.Answer latestResponse(StudyBackend.Participant p, String surveyId, String responseId) {
        for (int i = p.surveys.size() - 1; i >= 0; i--) {
            JsonObject survey = p.surveys.get(i);
            if (!survey.get("surveyId").getAsString().equals(surveyId)) continue;
            if (responseId == null || responseId.equals("response-" + i)) return new StudyBackend.Answer(200, survey.toString());
        }
        return error(404, "NO_RESPONSE");
    }

    /**
     * The surveys submitted on the day of the request's participant time (in its zone, "+hhmm"),
     * for each survey id asked: completion time (UTC, as the app sent it) and response id.
     */
    private static StudyBackend.Answer dailySummary(StudyBackend.Participant p, JsonObject request) {
        java.time.ZoneOffset zone = java.time.ZoneOffset.of(request.get("timezone").getAsString());
        java.time.format.DateTimeFormatter utc = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        java.time.LocalDate day = java.time.Instant.ofEpochMilli(Long.parseLong(request.get("participantTimeEpoch").getAsString())).atOffset(zone).toLocalDate();
        JsonArray details = new JsonArray();
        for (JsonElement surveyId : request.getAsJsonArray("surveyIds")) {
            JsonArray times = new JsonArray();
            for (int i = 0; i < p.surveys.size(); i++) {
                JsonObject survey = p.surveys.get(i);
                if (!survey.get("surveyId").equals(surveyId) || !survey.has("completionTimeUtc")) continue;
                String time = survey.get("completionTimeUtc").getAsString();
                if (!java.time.LocalDateTime.parse(time, utc).atOffset(java.time.ZoneOffset.UTC).atZoneSameInstant(zone).toLocalDate().equals(day)) continue;
                JsonObject completion = new JsonObject();
                completion.addProperty("dailyCompletionTime", time);
                completion.addProperty("responseId", "response-" + i);
                completion.add("surveyId", surveyId);
                times.add(completion);
            }
            JsonObject detail = new JsonObject();
            detail.add("surveyId", surveyId);
            detail.add("timezone", request.get("timezone"));
            detail.add("dailyCompletionTimes", times);
            details.add(detail);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("participantId", p.id);
        answer.add("participantSurveyResponsesDetails", details);
        answer.add("timezone", request.get("timezone"));
        return new StudyBackend.Answer(200, answer.toString());
    }
}
