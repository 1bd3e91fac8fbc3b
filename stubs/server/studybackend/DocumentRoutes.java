package studybackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The study backend's documents: the documents the study sends a participant to read or sign
 * (study.json "documents"), their PDF files and the filled-in fields uploaded; and a plain stand-in
 * for the e-signature service: a document's signing order, its signing page and the order's status.
 */
final class DocumentRoutes {

    private DocumentRoutes() {
    }

    static void install(StudyBackend backend) {
        // the configured document's filled-in fields: kept, and the document is then signed
        backend.on("POST", "/api/v2/participantmanagement/participants/{pid}/studies/{studyId}/configured/document",
                call -> StudyRoutes.own(backend, call, call.path.get("pid"), p -> upload(backend, p, call)));
        // the document files: as sent, or signed once the participant's fields came in
        backend.on("GET", "/documents/{pid}/{file}", call -> file(backend, call.path.get("pid"), call.path.get("file")));
        // e-signature (a signing service of its own in the real study): the signing page, whose signer
        // signs as it is followed and is sent back to the app, and the order's status the app polls
        backend.on("GET", "/esign/sign", call -> signingPage(backend, call));
        backend.on("GET", "/esign/api/v1/order-status", call -> orderStatus(backend, call.query.get("orderTaskId")));
    }

    /** The participant's documents: the study's, each with its state for this participant. */
    static StudyBackend.Answer list(StudyBackend backend, StudyBackend.Participant p) {
        JsonArray list = new JsonArray();
        for (JsonObject document : documents(backend, p)) {
            JsonObject entry = document.deepCopy();
            String docId = entry.get("docId").getAsString();
            boolean signed = !entry.get("status").getAsString().equals("requestedsignature");
            entry.addProperty("preSignedUrl", backend.url() + "documents/" + p.id + "/" + docId + (signed ? "_signed" : "") + ".pdf");
            entry.addProperty("configuredDocumentS3Url", backend.url() + "documents/" + p.id + "/" + docId + ".pdf");
            list.add(entry);
        }
        return new StudyBackend.Answer(200, list.toString());
    }

    /** The participant's copies of the study's documents, made at the first call. */
    private static List<JsonObject> documents(StudyBackend backend, StudyBackend.Participant p) {
        synchronized (p.documents) {
            if (p.documents.isEmpty() && backend.study.has("documents")) {
                for (JsonElement document : backend.study.getAsJsonArray("documents")) p.documents.add(document.getAsJsonObject().deepCopy());
            }
            return new ArrayList<>(p.documents);
        }
    }

    private static JsonObject document(StudyBackend backend, StudyBackend.Participant p, String docId) {
        for (JsonObject document : documents(backend, p)) {
            if (document.get("docId").getAsString().equals(docId)) return document;
        }
        return null;
    }

    /**
     * Keeps the uploaded fields. Every required field of the participant must have its answer
     * (initials and signatures a drawn PNG in base64); the document is then signed by the participant.
     */
    private static StudyBackend.Answer upload(StudyBackend backend, StudyBackend.Participant p, StudyBackend.Call call) {
        JsonObject body = call.body.getAsJsonObject();
        JsonObject document = document(backend, p, StudyRoutes.field(call, "docId"));
        if (document == null) return StudyRoutes.error(404, "DOCUMENT_NOT_FOUND");
        if (!body.has("participantConfiguredDoc")) return eSignatureOrder(backend, document);
        JsonObject inputs = body.has("participantConfiguredDoc") ? body.getAsJsonObject("participantConfiguredDoc") : new JsonObject();
        JsonArray answers = inputs.has("responseList") ? inputs.getAsJsonArray("responseList") : new JsonArray();
        if (document.has("participantConfigureList")) {
            for (JsonElement f : document.getAsJsonArray("participantConfigureList")) {
                JsonObject field = f.getAsJsonObject();
                if (!field.get("required").getAsBoolean()) continue;
                if (!answered(answers, field.get("id").getAsString())) return StudyRoutes.error(400, "REQUIRED_FIELD_MISSING");
                String type = field.get("fieldType").getAsString();
                if (!type.equals("initials") && !type.equals("signature")) continue;
                String image = type.equals("initials") ? "initialImageData" : "signatureImageData";
                if (!isPng(inputs.has(image) ? inputs.get(image).getAsString() : null)) return StudyRoutes.error(400, "IMAGE_MISSING");
            }
        }
        p.documentUploads.add(body);
        signed(document);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("statusCode", 200);
        answer.addProperty("message", "The document was sent.");
        return new StudyBackend.Answer(200, answer.toString());
    }

    /** An upload without the participant's fields (the staff's, with e-signature on) orders the document's e-signature: the answer is its signing page. */
    private static StudyBackend.Answer eSignatureOrder(StudyBackend backend, JsonObject document) {
        String taskId = java.util.UUID.randomUUID().toString();
        document.addProperty("orderTaskId", taskId);
        document.addProperty("orderStatus", "CREATED");
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("statusCode", 200);
        answer.addProperty("message", backend.url() + "esign/sign?task_id=" + taskId);
        return new StudyBackend.Answer(200, answer.toString());
    }

    /** The signing page: the order is signed, and the browser sent back with the outcome. */
    private static StudyBackend.Answer signingPage(StudyBackend backend, StudyBackend.Call call) {
        JsonObject document = order(backend, call.query.get("task_id"));
        if (document == null) return StudyRoutes.error(404, "ORDER_NOT_FOUND");
        document.addProperty("orderStatus", "COMPLETED");
        document.addProperty("status", "signedbypi");
        call.exchange.getResponseHeaders().set("Location", backend.url() + "esign/done?state=signicatAuthentication&code=TaskComplete");
        return new StudyBackend.Answer(302, "{}");
    }

    private static StudyBackend.Answer orderStatus(StudyBackend backend, String taskId) {
        JsonObject document = order(backend, taskId);
        if (document == null) return StudyRoutes.error(404, "ORDER_NOT_FOUND");
        JsonObject data = new JsonObject();
        data.add("orderStatus", document.get("orderStatus"));
        JsonObject answer = new JsonObject();
        answer.addProperty("statusCode", 200);
        answer.add("data", data);
        return new StudyBackend.Answer(200, answer.toString());
    }

    private static JsonObject order(StudyBackend backend, String taskId) {
        for (StudyBackend.Participant p : backend.participants.values()) {
            for (JsonObject document : documents(backend, p)) {
                if (document.has("orderTaskId") && document.get("orderTaskId").getAsString().equals(taskId)) return document;
            }
        }
        return null;
    }

    private static boolean answered(JsonArray answers, String fieldId) {
        for (JsonElement a : answers) {
            JsonObject answer = a.getAsJsonObject();
            if (answer.get("id").getAsString().equals(fieldId) && !answer.get("isSkip").getAsBoolean()) return true;
        }
        return false;
    }

    private static boolean isPng(String base64) {
        try {
            byte[] bytes = java.util.Base64.getMimeDecoder().decode(base64);
            return bytes.length > 8 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static void signed(JsonObject document) {
        document.addProperty("status", "signedbyparticipant");
        document.addProperty("participantSignedTime", System.currentTimeMillis());
    }

    /** A document's file; "_signed" names its signed copy, there only once it is signed. */
    private static StudyBackend.Answer file(StudyBackend backend, String pid, String file) {
        StudyBackend.Participant p = null;
        for (StudyBackend.Participant held : backend.participants.values()) if (held.id.equals(pid)) p = held;
        String docId = file.replace(".pdf", "").replace("_signed", "");
        JsonObject document = p == null ? null : document(backend, p, docId);
        boolean signedCopy = file.endsWith("_signed.pdf");
        if (document == null || (signedCopy && document.get("status").getAsString().equals("requestedsignature"))) {
            return StudyRoutes.error(404, "DOCUMENT_NOT_FOUND");
        }
        String title = document.get("docName").getAsString() + (signedCopy ? " (signed by " + p.email + ")" : "");
        return new StudyBackend.Answer(200, pdf(title, document.has("pages") ? document.get("pages").getAsInt() : 1), "application/pdf");
    }

    /** A PDF of so many letter-size pages, each headed with the title and its page number. */
    static byte[] pdf(String title, int pages) {
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) kids.append(4 + 2 * i).append(" 0 R ");
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages; i++) {
            String text = "BT /F1 14 Tf 72 720 Td (" + title.replaceAll("[()\\\\]", "") + " - page " + (i + 1) + ") Tj ET";
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents " + (5 + 2 * i) + " 0 R /Resources << /Font << /F1 3 0 R >> >> >>");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * The study sends the participant's document again: a notification (just in time, of a
     * re-sent document) whose tap opens the documents; false for an unknown participant.
     */
    static boolean resend(StudyBackend backend, String email, String docId) {
        StudyBackend.Participant p = backend.byEmail(email);
        JsonObject document = p == null ? null : document(backend, p, docId);
        if (document == null || !backend.notify(email, "Please sign " + document.get("docName").getAsString() + ".", null, false)) return false;
        synchronized (p.notifications) {
            JsonObject n = p.notifications.get(p.notifications.size() - 1);
            n.addProperty("notificationType", "push");
            n.addProperty("eventType", "justInTime");
            n.addProperty("taskType", "resendDocument");
        }
        return true;
    }
}
