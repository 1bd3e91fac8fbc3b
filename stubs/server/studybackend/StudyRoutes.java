package studybackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * The endpoints of the study backend stand-in, each answering from the state StudyBackend keeps.
 */
final class StudyRoutes {
    private StudyRoutes() {
    }

    static void install(StudyBackend backend) {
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
        return json.replace("{base}", backend.url()).replace("{ws}", backend.url().replace("http", "ws") + "socket");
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
        if (!backend.study.get("studyId").getAsString().equals(studyId)
                || !backend.study.get("studyVersion").getAsString().equals(studyVersionId)) {
            return new StudyBackend.Answer(404, "{\"message\":\"no such study version\"}");
        }
        JsonObject config = new JsonObject();
        config.add("languages", backend.study.get("languages"));
        config.add("countries", backend.study.get("countries"));
        return new StudyBackend.Answer(200, pointed(backend, config.toString()));
    }
}
