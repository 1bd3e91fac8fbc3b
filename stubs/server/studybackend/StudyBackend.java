package studybackend;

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
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the study backend (REST API), for the start command and the tests: an in-memory
 * HTTP server on 127.0.0.1 that keeps one small study of its own (study.json beside this class),
 * with its countries and languages, and answers the calls the app makes from that state. It also
 * stands in for the localisation service, answering from the translations the study holds.
 */
public class StudyBackend {
    /** The port the app's localisation setting (manifest meta-data SydalioHost) names. */
    public static final int PORT = 47311;

    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    final JsonObject study;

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

    /** A status and a JSON body. */
    public static class Answer {
        final int status;
        final String json;

        public Answer(int status, Object body) {
            this.status = status;
            this.json = body instanceof String ? (String) body : new Gson().toJson(body);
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
        byte[] bytes = answer.json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
