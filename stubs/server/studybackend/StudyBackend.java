package studybackend;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the study backend (REST API), for the start command and the tests: an in-memory
 * HTTP server on 127.0.0.1 that keeps one small study (study.json beside this class; its files the app's src/main/assets/study),
 * with its countries and languages, and answers the calls the app makes from that state: the
 * participants it was told about (addParticipant), their sessions (JWT access and refresh tokens)
 * and the study's configuration files (the study the app ships, src/main/assets/study, zipped on the fly). It
 * also stands in for the localisation service, answering from the translations the study holds,
 * and for the study's web socket (okhttp's MockWebServer on another port of 127.0.0.1), which
 * keeps the socket each participant opens so that the study can send it a message.
 */
public class StudyBackend {
    /** The port the app's localisation setting (manifest meta-data SydalioHost) names. */
    public static final int PORT = 47311;

    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    final JsonObject study;
    /** Participants by e-mail (lower case: the study's e-mail addresses are not case-sensitive). */
    final Map<String, Participant> participants = new ConcurrentHashMap<>();
    /** Site staff who sign in to the study portal, by user name (lower case), each with a role. */
    final Map<String, Staff> staff = new ConcurrentHashMap<>();
    /** Consent quiz answers sent while joining (before the participant exists), by consent id. */
    public final Map<String, List<JsonElement>> quizAnswers = new ConcurrentHashMap<>();
    /** Signed-in sessions: access and refresh tokens, each naming its participant. */
    final Map<String, Participant> sessions = new ConcurrentHashMap<>();
    /** How long an access token lasts, in seconds. */
    public int sessionSeconds = 3600;
    private final MockWebServer socketServer = new MockWebServer();
    /** Open web sockets by the participant id their request named. */
    final Map<String, WebSocket> sockets = new ConcurrentHashMap<>();

    /** One request as the handlers see it: path parameters, query, headers and the JSON body. */
    public static class Call {
        public final Map<String, String> path = new LinkedHashMap<>();
        public final Map<String, String> query = new LinkedHashMap<>();
        public HttpExchange exchange;
        public JsonElement body;
        public byte[] raw;

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    /** A status and a JSON body, or raw bytes of another type (a file). */
    public static class Answer {
        final int status;
        final String json;
        final byte[] bytes;
        final String type;

        public Answer(int status, Object body) {
            this.status = status;
            this.json = body instanceof String ? (String) body : new Gson().toJson(body);
            this.bytes = json.getBytes(StandardCharsets.UTF_8);
            this.type = "application/json";
        }

        public Answer(int status, byte[] bytes, String type) {
            this.status = status;
            this.json = "";
            this.bytes = bytes;
            this.type = type;
        }
    }

    /** A participant the study knows: sign-in e-mail and password, id and status. */
    public static class Participant {
        public final String id;
        public String email;
        /** The sign-in password; a password reset by code replaces it. */
        public String password;
        /** The code last sent by e-mail to reset the password, or null when none is pending. */
        public String resetCode;
        /** The code last e-mailed for creating a user name, or null when none is pending. */
        public String usernameCode;
        /** The user name of the Cognito sign-in, or null while the participant has none. */
        public String username;
        public String status = "ACTIVE";
        public String studyVersionId;
        public String languageId;
        public String countryId;
        public String siteId;
        /** The study day-one the participant confirmed (milliseconds), 0 until then. */
        public long startDate;
        /** Set once the participant's schedules were asked to be generated for a version. */
        public boolean schedulesGenerated;
        public final long registrationDate = System.currentTimeMillis();
        // sign-up: names and EULA from registration; a new participant's e-mail is verified by
        // the link e-mailed to it (verifyEmail)
        public String firstName;
        public String lastName;
        public boolean emailVerified = true;
        public boolean eulaAccepted;
        /** The profile's registration fields (participantMeta) as the participant last saved them. */
        public JsonObject meta = new JsonObject();
        public boolean optInSms;
        public boolean verificationOptInSms;
        /** Notifications sent to the participant, oldest first, each with its read state. */
        public final List<JsonObject> notifications = new ArrayList<>();
        /** Feedback the participant sent from the learn tab. */
        public final List<JsonElement> feedback = new ArrayList<>();
        /** Set once the participant asked the study team to delete the account. */
        public boolean deletionRequested;
        /** The surveys the participant submitted (SurveyBody JSON), oldest first. */
        public final List<JsonObject> surveys = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** The task schedules the participant's app reported (TaskSchedule JSON, done ones with completed true). */
        public final List<JsonObject> reportedSchedules = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** Files the participant's app put to its upload addresses: size by path ("studies/..."). */
        public final Map<String, Integer> files = new ConcurrentHashMap<>();
        /** The adherence counts the participant's app last sent back (TaskAdherence JSON), or null. */
        public com.google.gson.JsonArray adherence;

        /** How often the participant's app renewed its access token with the refresh token. */
        public int renewals;
        /** The push tokens the participant's apps registered (removed again at sign-out). */
        public final java.util.Set<String> deviceTokens = ConcurrentHashMap.newKeySet();
        /** What sign-up sent of the consents, by kind: cohort, events, consents, datavant STATUS. */
        public final Map<String, JsonElement> consentRecords = new ConcurrentHashMap<>();
        /** How many of the participant's next uploads (surveys, schedule reports) the backend refuses (503), as when it is down. */
        public int refuseUploads;
        /** The study released its on-demand activities to this participant (schedules marked onDemand). */
        public boolean onDemandReleased;
        /** The on-demand status has yet to report the latest release (it answers true once per release). */
        public boolean onDemandUnreported;
        // joining by invitation: how the participant was invited ("email" or "phone"), the
        // invited phone, and the code last sent to it by SMS (null when none is pending)
        public String verificationMethod = "email";
        public String mobileCountryCode;
        public String mobile;
        public String smsCode;
        public boolean phoneVerified;
        /** The device and camera tasks' results the participant submitted (ActivityAnswer JSON), oldest first. */
        public final List<JsonObject> activities = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** The Validic marketplace apps (their types) the participant connected. */
        public final java.util.Set<String> validicApps = ConcurrentHashMap.newKeySet();
        // documents and e-signature: the participant's copies of the study's documents (their
        // state) and the filled-in documents uploaded
        public final List<JsonObject> documents = new ArrayList<>();
        public final List<JsonObject> documentUploads = new java.util.concurrent.CopyOnWriteArrayList<>();
        // telehealth: the visits the participant booked
        public final List<JsonObject> appointments = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** The tasks and custom notifications the site disabled for the participant (as the app puts them back), and whether the app put them since the last change. */
        public JsonObject disableItems = JsonParser.parseString("{\"tasks\":[],\"customNotifications\":[]}").getAsJsonObject();
        public boolean disableItemsPut;

        Participant(String id, String email, String password) {
            this.id = id;
            this.email = email;
            this.password = password;
        }
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Function<Call, Answer> handler;

        Route(String method, String path, Function<Call, Answer> handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{([^}]+)}").matcher(path);
            StringBuilder regex = new StringBuilder();
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+)");
                names.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(path.substring(last)));
            this.pattern = Pattern.compile(regex.toString());
        }
    }

    public StudyBackend() throws IOException {
        try (InputStream in = StudyBackend.class.getResourceAsStream("study.json")) {
            study = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", this::handle);
        StudyRoutes.install(this);
        socketServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String participantId = request.getRequestUrl().queryParameter("participantId");
                if (!request.getRequestUrl().encodedPath().equals("/websocket") || participantId == null) return new MockResponse().setResponseCode(404);
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        sockets.put(participantId, webSocket);
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        sockets.remove(participantId, webSocket);
                        webSocket.close(code, reason);
                    }
                });
            }
        });
    }

    public StudyBackend start() {
        server.start();
        try {
            socketServer.start(InetAddress.getLoopbackAddress(), 0);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return this;
    }

    public void stop() {
        server.stop(0);
        try {
            socketServer.shutdown();
        } catch (IOException ignored) {
            // already down
        }
    }

    /** The web socket's base URL the country entries name (the app adds /websocket and its query). */
    public String socketUrl() {
        return "ws://127.0.0.1:" + socketServer.getPort();
    }

    /**
     * The study sends the participant's open web socket a message of this action type (as the
     * study does when it releases an on-demand activity, which it then does: onDemandActivity);
     * false when the participant has no socket open.
     */
    public boolean socketMessage(String email, String actionType) {
        Participant participant = byEmail(email);
        WebSocket socket = participant == null ? null : sockets.get(participant.id);
        if (socket == null) return false;
        if (actionType.equals("onDemandActivity")) participant.onDemandReleased = participant.onDemandUnreported = true;
        JsonObject message = new JsonObject();
        message.addProperty("participantId", participant.id);
        message.addProperty("notification", actionType);
        message.addProperty("actionType", actionType);
        return socket.send(message.toString());
    }

    /** Base URL the app's settings point at, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Adds a participant who can sign in with this e-mail and password; on the study's current version. */
    public Participant addParticipant(String email, String password) {
        return addParticipant(email, password, null);
    }

    /**
     * Adds a participant who also has a user name; like the study's real backend, this creates the
     * participant's account in the Cognito user pool (the app's stand-in of it).
     */
    public Participant addParticipant(String email, String password, String username) {
        Participant participant = new Participant(UUID.randomUUID().toString(), email, password);
        participant.username = username;
        if (username != null) CognitoUserPool.adminCreateUser(username, password, email);
        participant.studyVersionId = study.get("publishedVersion").getAsString();
        participant.siteId = study.getAsJsonArray("sites").get(0).getAsJsonObject().get("siteId").getAsString();
        // a study without a manual start begins on the day the participant registers
        if (!manualStart && !studyFile("study.json").get("isManualStudyStart").getAsBoolean()) participant.startDate = participant.registrationDate;
        participants.put(email.toLowerCase(), participant);
        return participant;
    }

    /** A file of the study's configuration (the study the app ships), as JSON. */
    JsonElement studyFileJson(String name) {
        return json("study/" + name);
    }

    /** A JSON file beside this class. */
    private static JsonElement json(String name) {
        try (InputStream in = StudyBackend.class.getResourceAsStream(name)) {
            if (in == null) throw new IllegalStateException("no study file " + name);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    JsonObject studyFile(String name) {
        return studyFileJson(name).getAsJsonObject();
    }

    /** The id of the participant's instance of a scheduled task on a study day (0 is the start date), named after the task's file ("<file>_<uuid>") as the app reads it. */
    String instanceId(Participant participant, String taskId, int studyDay) {
        String file = taskId;
        for (JsonElement schedule : studyFile("tasks_and_schedules.json").getAsJsonArray("schedules")) {
            for (JsonElement task : schedule.getAsJsonObject().getAsJsonArray("tasks")) {
                if (task.getAsJsonObject().get("taskID").getAsString().equals(taskId)) {
                    file = task.getAsJsonObject().get("taskFileName").getAsString().replace(".json", "");
                }
            }
        }
        return file + "_" + UUID.nameUUIDFromBytes((participant.id + "/" + taskId + "/" + studyDay).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A notification the study sends the participant with this e-mail (a reminder of today's
     * instance of the task when a task id of the study is given), unread unless read is set;
     * returns false for an unknown participant.
     */
    public boolean notify(String email, String text, String taskId, boolean read) {
        Participant participant = byEmail(email);
        if (participant == null) return false;
        JsonObject n = new JsonObject();
        n.addProperty("notificationId", UUID.randomUUID().toString());
        n.addProperty("notificationTitle", study.get("studyName").getAsString());
        n.addProperty("notificationText", text);
        n.addProperty("notificationType", taskId == null ? "custom" : "task");
        n.addProperty("eventType", "Reminder");
        if (taskId != null) {
            n.addProperty("taskType", "activity");
            long studyDay = java.time.temporal.ChronoUnit.DAYS.between(java.time.Instant.ofEpochMilli(participant.startDate).atZone(java.time.ZoneId.systemDefault()).toLocalDate(), java.time.LocalDate.now());
            n.addProperty("taskInstanceId", instanceId(participant, taskId, (int) studyDay));
        }
        n.addProperty("participantId", participant.id);
        n.addProperty("studyId", study.get("studyId").getAsString());
        n.addProperty("activeStatus", true);
        n.addProperty("readStatus", read);
        java.time.format.DateTimeFormatter format = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        n.addProperty("notificationTriggeredTime", java.time.LocalDateTime.now(java.time.ZoneOffset.UTC).format(format));
        n.addProperty("localnotificationTriggeredTime", java.time.LocalDateTime.now().format(format));
        synchronized (participant.notifications) {
            n.addProperty("notificationIndex", participant.notifications.size());
            participant.notifications.add(n);
        }
        return true;
    }

    /**
     * A push message the study sends the participant with this e-mail about a new activity: one
     * message a registered device token, each {"token", "data"} as the push service is handed it
     * (data: title, message, deeplink Activities, the tab that lists it). Empty when no app of the
     * participant registered a token; null for an unknown participant.
     */
    public List<JsonObject> push(String email, String text) {
        Participant participant = byEmail(email);
        if (participant == null) return null;
        List<JsonObject> messages = new ArrayList<>();
        for (String token : participant.deviceTokens) {
            JsonObject data = new JsonObject();
            data.addProperty("title", study.get("studyName").getAsString());
            data.addProperty("message", text);
            data.addProperty("deeplink", "Activities");
            JsonObject message = new JsonObject();
            message.addProperty("token", token);
            message.add("data", data);
            messages.add(message);
        }
        return messages;
    }

    /**
     * The participant's session runs out (its refresh token expires): no token of it opens
     * anything any more, and renewing is refused. False for an unknown participant.
     */
    public boolean expireSessions(String email) {
        Participant participant = byEmail(email);
        if (participant == null) return false;
        sessions.values().removeIf(held -> held == participant);
        return true;
    }

    /** A member of the site staff: portal user name, password and role (SystemAdmin, StudyAdmin, Pi, Translations, ...). */
    public static class Staff {
        public final String id = UUID.randomUUID().toString();
        public final String username;
        public final String password;
        public final String role;

        Staff(String username, String password, String role) {
            this.username = username;
            this.password = password;
            this.role = role;
        }
    }

    /**
     * Adds a member of the site staff who can sign in to the portal with this user name and
     * password; the member's account in the Cognito user pool (the app's stand-in of it) too.
     */
    public Staff addStaff(String username, String password, String role) {
        Staff member = new Staff(username, password, role);
        staff.put(username.toLowerCase(), member);
        CognitoUserPool.adminCreateUser(username, password, username);
        return member;
    }

    /** The participant with this user name or e-mail address (neither is case-sensitive), or null. */
    /**
     * Every participant's reported schedules and submitted surveys, as lines to print: each
     * answer's question, type, text and checks.
     */
    public List<String> uploads() {
        List<String> lines = new ArrayList<>();
        for (Participant p : participants.values()) {
            for (JsonObject a : p.appointments) {
                lines.add("appointment " + a.get("visitType").getAsString() + " " + a.get("status").getAsString() + " of " + p.email + " at "
                        + java.time.Instant.ofEpochMilli(a.get("startTime").getAsLong()) + (a.has("contact") ? " contact " + a.get("contact") : ""));
            }
            for (JsonObject document : p.documentUploads) {
                JsonObject inputs = document.getAsJsonObject("participantConfiguredDoc");
                StringBuilder fields = new StringBuilder();
                for (JsonElement f : inputs.getAsJsonArray("responseList")) {
                    fields.append(' ').append(f.getAsJsonObject().get("id").getAsString()).append('=').append(f.getAsJsonObject().get("isSkip").getAsBoolean() ? "skipped" : f.getAsJsonObject().get("fieldType").getAsString());
                }
                lines.add("document " + document.get("docId") + " from " + p.email + ": " + inputs.get("firstName") + " " + inputs.get("lastName")
                        + (inputs.has("initialImageData") ? ", initials PNG " + java.util.Base64.getMimeDecoder().decode(inputs.get("initialImageData").getAsString()).length + " bytes" : "")
                        + ", fields" + fields + ", disclaimers " + (document.has("consentDisclaimer") ? document.getAsJsonArray("consentDisclaimer").size() : 0));
            }
            for (JsonObject schedule : p.reportedSchedules) {
                lines.add("schedule " + schedule.get("taskId") + " of " + p.email + " completed=" + schedule.get("completed"));
            }
            for (JsonObject survey : p.surveys) {
                lines.add("survey " + survey.get("surveyId") + " from " + p.email + " (task instance " + survey.get("taskInstanceId") + ")");
                for (JsonElement answer : survey.getAsJsonArray("results")) {
                    JsonObject a = answer.getAsJsonObject();
                    lines.add("  " + a.get("questionId") + " " + a.get("questionType") + " answer=" + a.get("answerText")
                            + (a.get("isSkipped").getAsBoolean() ? " skipped" : "")
                            + (a.has("dataChecks") && a.getAsJsonArray("dataChecks").size() > 0 ? " dataChecks=" + a.get("dataChecks") : ""));
                }
            }
            // device and camera tasks: each result with what it measured
            for (JsonObject activity : p.activities) {
                lines.add("activity " + activity.get("activityKey") + " " + activity.get("activityName") + " from " + p.email + ": " + activity.get("responseData").getAsString());
            }
            p.files.forEach((path, size) -> lines.add("file " + path + " from " + p.email + " (" + size + " bytes)"));
            for (JsonElement sent : p.feedback) {
                lines.add("feedback from " + p.email + ":");
                for (JsonElement r : sent.getAsJsonObject().getAsJsonArray("responses")) {
                    lines.add("  " + r.getAsJsonObject().get("questionId") + " " + r.getAsJsonObject().get("questionType") + " answer=" + r.getAsJsonObject().get("answerText"));
                }
            }
            if (p.adherence != null) {
                for (JsonElement a : p.adherence) {
                    lines.add("adherence " + a.getAsJsonObject().get("taskId") + " of " + p.email + " completed=" + a.getAsJsonObject().get("completedCount") + " scheduled=" + a.getAsJsonObject().get("scheduledCount"));
                }
            }
        }
        return lines;
    }

    public Participant participant(String user) {
        if (user == null) return null;
        for (Participant participant : participants.values()) {
            if (user.trim().equalsIgnoreCase(participant.username)) return participant;
        }
        return byEmail(user);
    }

    /** The participant with this e-mail address (not case-sensitive), or null. */
    public Participant byEmail(String email) {
        return email == null ? null : participants.get(email.trim().toLowerCase());
    }

    /** The study sends the participant's document (by its id) again; false when either is unknown. */
    public boolean resendDocument(String email, String docId) {
        return DocumentRoutes.resend(this, email, docId);
    }

    /** The site team books the participant a visit (Telehealth, In-person, ...) starting so many minutes from now. */
    public boolean bookVisit(String email, String visitType, int minutes) {
        return TelehealthRoutes.siteBooks(this, email, visitType, minutes);
    }

    /** The site team arranges a visit of its own (Homevisit, Phonecall, In-person, Telehealth) in so many minutes, with its contact details or null. */
    public boolean siteArrangesVisit(String email, String visitType, int minutes, String contact) {
        return TelehealthRoutes.siteArranges(this, email, visitType, minutes, contact);
    }

    /** The study doctor has no free time: no day offers a slot. */
    public void doctorAway() {
        JsonObject settings = study.getAsJsonObject("telehealth");
        settings.add("lastHour", settings.get("firstHour"));
    }

    /** A member of the site team (role, name) joins the participant's video visit: api key, session id and token, or null. */
    public String[] siteJoinsVideo(String email, String role, String name) {
        return TelehealthRoutes.siteJoins(this, email, role, name);
    }

    /** The site disables one of the study's tasks for the participant: the participant's status becomes active with modifications. */
    public boolean disableTask(String email, String taskId) {
        Participant participant = byEmail(email);
        if (participant == null) return false;
        JsonObject task = new JsonObject();
        task.addProperty("id", participant.id + "/" + taskId + "/disabled");
        task.addProperty("resourceId", taskId);
        task.addProperty("resourceType", "task");
        task.addProperty("category", "task");
        task.addProperty("active", true);
        task.addProperty("disableStartDateTime", System.currentTimeMillis());
        participant.disableItems.getAsJsonArray("tasks").add(task);
        participant.disableItemsPut = false;
        participant.status = "ACTIVEWMODIFICATION";
        return true;
    }

    /** The study turns on one of its features (by its key), as its sponsor does in the portal. */
    public void enableFeature(String featureKey) {
        for (JsonElement feature : study.getAsJsonArray("features")) {
            if (feature.getAsJsonObject().get("featureKey").getAsString().equals(featureKey)) feature.getAsJsonObject().addProperty("enabled", true);
        }
    }

    /** The participant opened the verification link e-mailed at sign-up; false when the e-mail is unknown. */
    public boolean verifyEmail(String email) {
        Participant participant = byEmail(email);
        if (participant == null) return false;
        participant.emailVerified = true;
        return true;
    }

    /** The password-reset code last e-mailed to this participant, or null (none pending, or no such participant). */
    public String resetCode(String email) {
        Participant participant = byEmail(email);
        return participant == null ? null : participant.resetCode;
    }

    /** The code last e-mailed to this participant for creating a user name, or null. */
    public String usernameCode(String email) {
        Participant participant = byEmail(email);
        return participant == null ? null : participant.usernameCode;
    }

    /**
     * What the participant does with the e-mailed code outside the app (the study's password page
     * the e-mail leads to): the code pending for this e-mail sets a new password and is used up.
     * Returns false when the e-mail is unknown or the code is not the one sent.
     */
    public boolean resetPassword(String email, String code, String newPassword) {
        Participant participant = byEmail(email);
        if (participant == null || participant.resetCode == null || !participant.resetCode.equals(code)) return false;
        participant.password = newPassword;
        participant.resetCode = null;
        return true;
    }

    /** The participant whose access token the request carries (Authorization header), or null. */
    public Participant caller(Call call) {
        String token = call.header("Authorization");
        return token == null ? null : sessions.get(token.startsWith("Bearer ") ? token.substring(7) : token);
    }

    public void on(String method, String path, Function<Call, Answer> handler) {
        routes.add(new Route(method, path, handler));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer = new Answer(404, "{\"message\":\"not found\"}");
        String path = exchange.getRequestURI().getPath();
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!route.method.equals(exchange.getRequestMethod()) || !m.matches()) continue;
            Call call = new Call();
            call.exchange = exchange;
            for (int i = 0; i < route.names.size(); i++) call.path.put(route.names.get(i), m.group(i + 1));
            String query = exchange.getRequestURI().getQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) call.query.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            byte[] raw = exchange.getRequestBody().readAllBytes();
            call.raw = raw;
            // a file put to an upload address is no JSON: its bytes are kept as they came
            try {
                if (raw.length > 0) call.body = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
            } catch (com.google.gson.JsonParseException notJson) {
                call.body = null;
            }
            try {
                answer = route.handler.apply(call);
            } catch (RuntimeException e) {
                answer = new Answer(500, "{\"message\":\"" + e + "\"}");
            }
            break;
        }
        if (answer.status == 404) System.out.println("backend: " + exchange.getRequestMethod() + " " + path + " -> 404");
        byte[] bytes = answer.bytes;
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ---- joining by invitation ----

    /** An invitation the study team sent: its code, and the e-mail or phone it was sent to. */
    public static class Invitation {
        public final String code;
        public final String pid = UUID.randomUUID().toString();
        public final String activationToken = UUID.randomUUID().toString();
        public final String verificationMethod;
        public String email;
        public String mobileCountryCode;
        public String mobile;
        public String firstName;
        public String lastName;
        /** Set once a participant signed up with it. */
        public boolean used;

        Invitation(String code, String verificationMethod) {
            this.code = code;
            this.verificationMethod = verificationMethod;
        }
    }

    /** Invitations by code. */
    final Map<String, Invitation> invitations = new ConcurrentHashMap<>();
    /** The study's files as published after a change (joining by invitation, several cohorts, Validic apps), by name. */
    final Map<String, JsonElement> publishedFiles = new ConcurrentHashMap<>();

    /**
     * The study takes participants by invitation only, verified by "email" or "phone": its
     * study.json says so from now on (onboardingType ByInvitation, verificationMethod, consent off); verified
     * by phone, its registration shows the invited phone (field verificationPhone). Returns the
     * files changed, by name.
     */
    public Map<String, JsonElement> inviteOnly(String verificationMethod) {
        JsonObject studyJson = studyFile("study.json");
        studyJson.addProperty("onboardingType", "ByInvitation");
        studyJson.addProperty("verificationMethod", verificationMethod);
        studyJson.addProperty("consentEnabled", false); // its invited participants sign no consent in the app
        publishedFiles.put("study.json", studyJson);
        if (verificationMethod.equals("phone")) {
            JsonObject registration = studyFile("registration.json");
            registration.getAsJsonArray("participantRegistrationConfigDetails").add(JsonParser.parseString(
                    "{\"key\": \"verificationPhone\", \"field\": \"Phone\", \"index\": 4, \"type\": \"personalInfo\", \"isVisible\": true, \"isOptional\": \"required\"}"));
            publishedFiles.put("registration.json", registration);
        }
        return publishedFiles;
    }

    /**
     * The study team invites someone by e-mail, or by phone ("+CC-NUMBER", e.g. +1-5550100123),
     * with this code and the names it knows (may be null).
     */
    public Invitation invite(String contact, String code, String firstName, String lastName) {
        Invitation invitation = new Invitation(code, contact.contains("@") ? "email" : "phone");
        if (contact.contains("@")) {
            invitation.email = contact;
        } else {
            invitation.mobileCountryCode = contact.substring(0, contact.indexOf('-'));
            invitation.mobile = contact.substring(contact.indexOf('-') + 1);
        }
        invitation.firstName = firstName;
        invitation.lastName = lastName;
        invitations.put(code, invitation);
        return invitation;
    }

    /** A participant who signed up with an invitation: the invitation's id, on the study's current version; without an e-mail, kept under the phone. */
    Participant addInvited(Invitation invitation, String email, String password) {
        Participant participant = new Participant(invitation.pid, email, password);
        participant.studyVersionId = study.get("publishedVersion").getAsString();
        participant.siteId = study.getAsJsonArray("sites").get(0).getAsJsonObject().get("siteId").getAsString();
        participant.startDate = participant.registrationDate;
        participant.verificationMethod = invitation.verificationMethod;
        participant.mobileCountryCode = invitation.mobileCountryCode;
        participant.mobile = invitation.mobile;
        participants.put(email != null ? email.toLowerCase() : invitation.mobileCountryCode + invitation.mobile, participant);
        return participant;
    }

    /**
     * The study enrols participants in one of several cohorts: to its adults' cohort with the study's
     * consent it adds one that also consents to keeping skin photos (cohort-photos.json beside this class).
     */
    public Map<String, JsonElement> severalCohorts() {
        JsonObject cohorts = studyFile("cohort.json");
        cohorts.getAsJsonArray("cohortSort").add(json("cohort-photos.json"));
        publishedFiles.put("cohort.json", cohorts);
        return publishedFiles;
    }

    /** The study offers its Validic apps (validic_apps.json beside this class) from sign-up on. */
    public Map<String, JsonElement> validicApps() {
        publishedFiles.put("validic_apps.json", json("validic_apps.json"));
        return publishedFiles;
    }

    /** The code last sent by SMS to this phone ("+CC-NUMBER" or "+CCNUMBER") or to the participant with this e-mail, or null. */
    public String smsCode(String phoneOrEmail) {
        for (Participant p : participants.values()) {
            if (p.mobile != null && phoneOrEmail.replace("-", "").equals(p.mobileCountryCode + p.mobile)) return p.smsCode;
        }
        Participant participant = byEmail(phoneOrEmail);
        return participant == null ? null : participant.smsCode;
    }

    /** Set before participants are added: the study starts manually (its study.json says so), each participant on the day they confirm. */
    public boolean manualStart;
    /** Ids of the participants whose start the site's investigator confirmed (the app then offers the study start). */
    public final java.util.Set<String> startConfirmedBySite = ConcurrentHashMap.newKeySet();
}
