package studybackend;

import com.google.gson.JsonObject;

/**
 * The endpoints of the study backend stand-in, each answering from the state StudyBackend keeps.
 */
final class StudyRoutes {
    private StudyRoutes() {
    }

    static void install(StudyBackend backend) {
        // the study configuration: its languages and countries, each country pointing at this server
        backend.on("GET", "/api/v2/participantmanagement/studies/{studyId}/participants/configuration/studyversion/{studyVersionId}",
                call -> configuration(backend, call.path.get("studyId"), call.path.get("studyVersionId")));
        backend.on("GET", "/api/v3/participantmanagement/studies/instance/configuration",
                call -> configuration(backend, backend.study.get("studyId").getAsString(), backend.study.get("studyVersion").getAsString()));
    }

    private static StudyBackend.Answer configuration(StudyBackend backend, String studyId, String studyVersionId) {
        if (!backend.study.get("studyId").getAsString().equals(studyId)
                || !backend.study.get("studyVersion").getAsString().equals(studyVersionId)) {
            return new StudyBackend.Answer(404, "{\"message\":\"no such study version\"}");
        }
        JsonObject config = new JsonObject();
        config.add("languages", backend.study.get("languages"));
        config.add("countries", backend.study.get("countries"));
        String json = config.toString().replace("{base}", backend.url()).replace("{ws}", backend.url().replace("http", "ws") + "socket");
        return new StudyBackend.Answer(200, json);
    }
}
