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

/**
 * Stand-in for the study backend (REST API), for the start command and the tests: an in-memory
 * HTTP server on 127.0.0.1 that keeps one small study of its own (study.json beside this class),
 * with its countries and languages, and answers the calls the app makes from that state: the
 * participants it was told about (addParticipant), their sessions (JWT access and refresh tokens)
 * and the study's configuration files (the study folder beside this class, zipped on the fly). It
 * also stands in for the localisation service, answering from the translations the study holds.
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

    /** One request as the handlers see it: path parameters, query, headers and the JSON body. */
    public static class Call {
        public final Map<String, String> path = new LinkedHashMap<>();
        public final Map<String, String> query = new LinkedHashMap<>();
        public HttpExchange exchange;
        public JsonElement body;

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
        /** What sign-up sent of the consents, by kind: cohort, events, consents, datavant STATUS. */
        public final Map<String, JsonElement> consentRecords = new ConcurrentHashMap<>();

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
    }

    public StudyBackend start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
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
        participants.put(email.toLowerCase(), participant);
        return participant;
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
            if (raw.length > 0) call.body = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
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
}
