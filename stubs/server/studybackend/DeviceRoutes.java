package studybackend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The study backend's calls for the device and camera tasks: their results (spirometer, GpSkin,
 * iHealth, skin tracker, target lesion), kept with the participant as sent.
 */
final class DeviceRoutes {
    private DeviceRoutes() {
    }

    static void install(StudyBackend backend) {
        backend.on("POST", "/api/v1/responsemanagement/activities",
                call -> StudyRoutes.own(backend, call, call.query.get("participantId"), p -> activities(p, call)));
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
