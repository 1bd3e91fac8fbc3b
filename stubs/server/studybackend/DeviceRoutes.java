package studybackend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The study backend's calls for the device and camera tasks: their results (spirometer, GpSkin,
 * iHealth, skin tracker, target lesion), kept with the participant as sent; and the Validic
 * marketplace: the participant's marketplace address, its apps with each one's connection, and
 * the pages that connect (then send the browser on to the app's sync address) and disconnect one.
 */
final class DeviceRoutes {
    /** The apps and devices the marketplace offers: type and display name. */
    private static final String[][] MARKETPLACE = {{"fitbit", "Fitbit"}, {"garmin", "Garmin Connect"}, {"omron", "Omron"}, {"withings", "Withings"}};
    /** Where the marketplace sends the browser once an app is connected (the app's sync address). */
    private static final String SYNC_URL = "turbo://sync-my-device";

    private DeviceRoutes() {
    }

    static void install(StudyBackend backend) {
        backend.on("POST", "/api/v1/responsemanagement/activities",
                call -> StudyRoutes.own(backend, call, call.query.get("participantId"), p -> activities(p, call)));
        backend.on("GET", "/api/v1/participantmanagement/participants/{pid}/validicinfo",
                call -> StudyRoutes.own(backend, call, call.path.get("pid"), p -> {
                    JsonObject info = new JsonObject();
                    info.addProperty("marketPlaceUrl", backend.url() + "validic/marketplace?token=" + p.id);
                    return new StudyBackend.Answer(200, info.toString());
                }));
        backend.on("GET", "/validic/marketplace", call -> marketplace(backend, call));
        backend.on("GET", "/validic/connect/{type}", call -> connection(backend, call, true));
        backend.on("GET", "/validic/disconnect/{type}", call -> connection(backend, call, false));
    }

    /** The marketplace's apps, each with its connect and disconnect address and whether the participant (by token) connected it. */
    private static StudyBackend.Answer marketplace(StudyBackend backend, StudyBackend.Call call) {
        StudyBackend.Participant p = byToken(backend, call);
        if (p == null) return StudyRoutes.error(401, "INVALID_TOKEN");
        com.google.gson.JsonArray apps = new com.google.gson.JsonArray();
        for (String[] app : MARKETPLACE) {
            JsonObject a = new JsonObject();
            a.addProperty("type", app[0]);
            a.addProperty("display_name", app[1]);
            a.addProperty("logo_url", "");
            a.addProperty("connect_url", backend.url() + "validic/connect/" + app[0] + "?token=" + p.id);
            a.addProperty("disconnect_url", backend.url() + "validic/disconnect/" + app[0] + "?token=" + p.id);
            a.addProperty("connected", p.validicApps.contains(app[0]));
            apps.add(a);
        }
        return new StudyBackend.Answer(200, apps.toString());
    }

    /** Connects (then redirects to the sync address) or disconnects one app of the participant. */
    private static StudyBackend.Answer connection(StudyBackend backend, StudyBackend.Call call, boolean connect) {
        StudyBackend.Participant p = byToken(backend, call);
        if (p == null) return StudyRoutes.error(401, "INVALID_TOKEN");
        String type = call.path.get("type");
        if (!connect) {
            p.validicApps.remove(type);
            return new StudyBackend.Answer(200, "{\"disconnected\":\"" + type + "\"}");
        }
        p.validicApps.add(type);
        call.exchange.getResponseHeaders().set("Location", SYNC_URL + "?type=" + type);
        return new StudyBackend.Answer(302, "{}");
    }

    private static StudyBackend.Participant byToken(StudyBackend backend, StudyBackend.Call call) {
        for (StudyBackend.Participant p : backend.participants.values()) {
            if (p.id.equals(call.query.get("token"))) return p;
        }
        return null;
    }

    private static StudyBackend.Answer activities(StudyBackend.Participant p, StudyBackend.Call call) {
        for (JsonElement result : call.body.getAsJsonObject().getAsJsonArray("results")) {
            p.activities.add(result.getAsJsonObject());
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("message", "success");
        return new StudyBackend.Answer(200, answer.toString());
    }
}
