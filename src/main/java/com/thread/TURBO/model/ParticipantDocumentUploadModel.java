/*
 * Holds one participant's filled-in inputs for a document, laid out for Gson. It also holds up to
 * three caregiver and three observer input sets, each with a name, signature and initial image
 * data, and a list of field responses. create() builds a fresh object for every slot and places
 * caregiver 1 and 2 and observer 1 and 2 into the two serialized lists. The lists and the matching
 * fields therefore share objects, so edits made through a getter reach the output. Slot 0
 * caregiver and observer objects live only in transient fields, so they stay in memory and are
 * never written. refreshDataOnBack() swaps in empty objects for the participant role and keeps the
 * caregiver list in step.
 */
package com.thread.TURBO.model;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.thread.TURBO.bridge.body.ConsentDisclaimerBody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Java serialization walks the whole object graph, so each nested type held here also implements
 * Serializable. Fields marked transient, including the Parcelable image fields inside the nested
 * types, are skipped by both Java serialization and Gson's default rules.
 */
public class ParticipantDocumentUploadModel implements Serializable {
    @SerializedName("participantId")
    public String participantId;
    @SerializedName("docId")
    public String docId;
    @SerializedName("docName")
    public String docName;
    /**
     * The Java field name differs from the JSON key, so renaming the field is harmless but
     * changing the annotation changes the payload.
     */
    @SerializedName("participantConfiguredDoc")
    participantConfiguredDoc participantConfiguredInputs;
    /**
     * After create(), index 0 holds the caregiver 1 object and index 1 holds caregiver 2;
     * refreshDataOnBack() writes to those same indexes.
     */
    @SerializedName("careGiverConfiguredDocList")
    List<CaregiverDoccumentModel> careGiverConfiguredDoc;
    @SerializedName("observerConfiguredDocList")
    List<ObserverDoccumentModel> observerConfiguredDoc;
    /**
     * Starts as an empty list, so the getter returns an empty list rather than null until
     * setConsentDisclaimer() replaces it.
     */
    @SerializedName("consentDisclaimer")
    List<ConsentDisclaimerBody> consentDisclaimer = new ArrayList<>();

    /**
     * Transient, so none of these six fields is written to JSON or restored from it. An object
     * built by deserialization has them null, and the matching name getters then throw
     * NullPointerException. Slots 1 and 2 still reach the output through the two lists; slot 0
     * does not.
     */
    transient careGiver0ConfiguredDoc careGiver0ConfiguredDocInputs;
    transient careGiver1ConfiguredDoc careGiver1ConfiguredDocInputs;
    transient careGiver2ConfiguredDoc careGiver2ConfiguredDocInputs;
    transient observer0ConfiguredDoc observer0ConfiguredDocInputs;
    transient observer1ConfiguredDoc observer1ConfiguredDocInputs;
    transient observer2ConfiguredDoc observer2ConfiguredDocInputs;



    /**
     * Only create() calls this and setDocName(), which is why they are private while
     * setParticipantId() is public.
     */
    private void setDocId(String docId) {
        this.docId = docId;
    }

    private void setDocName(String docName) {
        this.docName = docName;
    }

    /**
     * Must run before any getter or refreshDataOnBack(): until then every input field and both
     * lists are null. Calling it again discards all previous inputs and builds new lists.
     */
    public void create(String documentId, String participantId, String documentName) {
        setDocId(documentId);
        setDocName(documentName);
        setParticipantId(participantId);
        participantConfiguredInputs = new participantConfiguredDoc();

        careGiver0ConfiguredDocInputs = new careGiver0ConfiguredDoc();
        careGiver1ConfiguredDocInputs = new careGiver1ConfiguredDoc();
        careGiver2ConfiguredDocInputs = new careGiver2ConfiguredDoc();

        observer0ConfiguredDocInputs = new observer0ConfiguredDoc();
        observer1ConfiguredDocInputs = new observer1ConfiguredDoc();
        observer2ConfiguredDocInputs = new observer2ConfiguredDoc();

        // Both lists get two entries each, for slots 1 and 2 only; slot 0 objects are never added,
        // which keeps them out of the serialized payload.
        careGiverConfiguredDoc = new ArrayList<>();
        observerConfiguredDoc = new ArrayList<>();

        // The same instance is stored in the field and the list, so filling in
        // getCareGiver1ConfiguredDocInputs() also fills list entry 0.
        careGiverConfiguredDoc.add(careGiver1ConfiguredDocInputs);
        careGiverConfiguredDoc.add(careGiver2ConfiguredDocInputs);

        observerConfiguredDoc.add(observer1ConfiguredDocInputs);
        observerConfiguredDoc.add(observer2ConfiguredDocInputs);
    }

    public careGiver0ConfiguredDoc getCareGiver0ConfiguredDocInputs() {
        return careGiver0ConfiguredDocInputs;
    }

    /**
     * Builds the name by string concatenation, so a null part prints as the text "null". For
     * example, firstName "Ann" with lastName null gives "Ann null". The method throws if create()
     * has not run.
     */
    public String getCareGiver0Name() {
        return careGiver0ConfiguredDocInputs.firstName + " " + careGiver0ConfiguredDocInputs.lastName;
    }

    public careGiver1ConfiguredDoc getCareGiver1ConfiguredDocInputs() {
        return careGiver1ConfiguredDocInputs;
    }

    public String getCareGiver1Name() {
        return careGiver1ConfiguredDocInputs.firstName + " " + careGiver1ConfiguredDocInputs.lastName;
    }

    public careGiver2ConfiguredDoc getCareGiver2ConfiguredDocInputs() {
        return careGiver2ConfiguredDocInputs;
    }

    public String getCareGiver2Name() {
        return careGiver2ConfiguredDocInputs.firstName + " " + careGiver2ConfiguredDocInputs.lastName;
    }

    public List<ConsentDisclaimerBody> getConsentDisclaimer() {
        return consentDisclaimer;
    }

    public String getDocId() {
        return docId;
    }

    public String getDocName() {
        return docName;
    }

    public observer0ConfiguredDoc getObserver0ConfiguredDocInputs() {
        return observer0ConfiguredDocInputs;
    }

    public String getObserver0Name() {
        return observer0ConfiguredDocInputs.firstName + " " + observer0ConfiguredDocInputs.lastName;
    }

    public observer1ConfiguredDoc getObserver1ConfiguredDocInputs() {
        return observer1ConfiguredDocInputs;
    }

    public String getObserver1Name() {
        return observer1ConfiguredDocInputs.firstName + " " + observer1ConfiguredDocInputs.lastName;
    }

    public observer2ConfiguredDoc getObserver2ConfiguredDocInputs() {
        return observer2ConfiguredDocInputs;
    }

    public String getObserver2Name() {
        return observer2ConfiguredDocInputs.firstName + " " + observer2ConfiguredDocInputs.lastName;
    }

    public participantConfiguredDoc getParticipantConfiguredInputs() {
        return participantConfiguredInputs;
    }

    public String getParticipantId() {
        return participantId;
    }

    public String getParticipantName() {
        return participantConfiguredInputs.firstName + " " + participantConfiguredInputs.lastName;
    }

    /**
     * Acts only when role equals "participant"; any other role leaves everything unchanged, and a
     * null role throws. The participant, caregiver 0, 1 and 2 and observer 0 slots get new empty
     * objects. Observer slots 1 and 2 and the observer list keep their current objects.
     */
    public void refreshDataOnBack(String role) {
        if (role.equals("participant")) {
            participantConfiguredInputs = new participantConfiguredDoc();
        }
        if (role.equals("participant")) {
            careGiver0ConfiguredDocInputs = new careGiver0ConfiguredDoc();
        }
        if (role.equals("participant")) {
            careGiver1ConfiguredDocInputs = new careGiver1ConfiguredDoc();
            // Without this set() the list would still hold the old caregiver 1 object, and the
            // fresh field would not reach the output. It needs the list built by create(), or
            // set() fails on a null or too-short list.
            careGiverConfiguredDoc.set(0, careGiver1ConfiguredDocInputs);
        }
        if (role.equals("participant")) {
            careGiver2ConfiguredDocInputs = new careGiver2ConfiguredDoc();
            careGiverConfiguredDoc.set(1, careGiver2ConfiguredDocInputs);
        }
        if (role.equals("participant")) {
            observer0ConfiguredDocInputs = new observer0ConfiguredDoc();
        }
    }

    public void setCareGiver0ConfiguredDocInputs(careGiver0ConfiguredDoc careGiver0ConfiguredDocInputs) {
        this.careGiver0ConfiguredDocInputs = careGiver0ConfiguredDocInputs;
    }

    /**
     * Replaces only the field, not the list entry, so the serialized caregiver list keeps the
     * previous object until refreshDataOnBack() re-links index 0. The caregiver 2 and observer 1
     * and 2 setters behave the same way.
     */
    public void setCareGiver1ConfiguredDocInputs(careGiver1ConfiguredDoc careGiver1ConfiguredDocInputs) {
        this.careGiver1ConfiguredDocInputs = careGiver1ConfiguredDocInputs;
    }

    public void setCareGiver2ConfiguredDocInputs(careGiver2ConfiguredDoc careGiver2ConfiguredDocInputs) {
        this.careGiver2ConfiguredDocInputs = careGiver2ConfiguredDocInputs;
    }

    public void setConsentDisclaimer(List<ConsentDisclaimerBody> consentDisclaimer) {
        this.consentDisclaimer = consentDisclaimer;
    }

    public void setObserver0ConfiguredDocInputs(observer0ConfiguredDoc observer0ConfiguredDocInputs) {
        this.observer0ConfiguredDocInputs = observer0ConfiguredDocInputs;
    }

    public void setObserver1ConfiguredDocInputs(observer1ConfiguredDoc observer1ConfiguredDocInputs) {
        this.observer1ConfiguredDocInputs = observer1ConfiguredDocInputs;
    }

    public void setObserver2ConfiguredDocInputs(observer2ConfiguredDoc observer2ConfiguredDocInputs) {
        this.observer2ConfiguredDocInputs = observer2ConfiguredDocInputs;
    }

    public void setParticipantConfiguredInputs(participantConfiguredDoc participantConfiguredInputs) {
        this.participantConfiguredInputs = participantConfiguredInputs;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    /**
     * Input set for the participant. It is written under the "participantConfiguredDoc" key
     * through participantConfiguredInputs.
     */
    public static class participantConfiguredDoc implements Serializable {
        @SerializedName("firstName")
        public String firstName;

        @SerializedName("lastName")
        public String lastName;

        @SerializedName("initialImageData")
        public String initialImageData;

        @SerializedName("signatureImageData")
        public String signatureImageData;

        /**
         * The Java list name differs per role class, but every role writes it under the same
         * "responseList" key.
         */
        @SerializedName("responseList")
        public List<responseList> responseParticipantList = new ArrayList<>();
        /**
         * The Parcelable image fields are transient, so only the String image fields above travel
         * in JSON or Java serialization.
         */
        public transient Parcelable signatureImgData;
        public transient Parcelable initialImgData;
    }

    /**
     * Unlike slots 1 and 2, this type does not extend the caregiver list element type, so it
     * cannot be put in careGiverConfiguredDoc. That matches it being held only in a transient
     * field.
     */
    public static class careGiver0ConfiguredDoc implements Serializable {
        @SerializedName("firstName")
        public String firstName;

        @SerializedName("lastName")
        public String lastName;

        @SerializedName("initialImageData")
        public String initialImageData;

        @SerializedName("signatureImageData")
        public String signatureImageData;

        @SerializedName("responseList")
        public List<responseList> responseCareGiverList = new ArrayList<>();

        public transient Parcelable signatureImgData;
        public transient Parcelable initialImgData;
    }

    /**
     * Extending CaregiverDoccumentModel lets instances go into the List<CaregiverDoccumentModel>
     * that Gson writes. Caregiver 2 does the same, and observers 1 and 2 extend
     * ObserverDoccumentModel for the observer list.
     */
    public static class careGiver1ConfiguredDoc extends CaregiverDoccumentModel implements Serializable {
        @SerializedName("firstName")
        public String firstName;

        @SerializedName("lastName")
        public String lastName;

        @SerializedName("initialImageData")
        public String initialImageData;

        @SerializedName("signatureImageData")
        public String signatureImageData;

        @SerializedName("responseList")
        public List<responseList> responseCareGiverList = new ArrayList<>();
        public transient Parcelable signatureImgData;
        public transient Parcelable initialImgData;
    }

    public static class careGiver2ConfiguredDoc extends CaregiverDoccumentModel implements Serializable {
        @SerializedName("firstName")
        public String firstName;

        @SerializedName("lastName")
        public String lastName;

        @SerializedName("initialImageData")
        public String initialImageData;

        @SerializedName("signatureImageData")
        public String signatureImageData;

        @SerializedName("responseList")
        public List<responseList> responseCareGiverList = new ArrayList<>();
        public transient Parcelable signatureImgData;
        public transient Parcelable initialImgData;
    }

    public static class observer0ConfiguredDoc implements Serializable {
        @SerializedName("firstName")
        public String firstName;

        @SerializedName("lastName")
        public String lastName;

        @SerializedName("initialImageData")
        public String initialImageData;

        @SerializedName("signatureImageData")
        public String signatureImageData;

        @SerializedName("responseList")
        public List<responseList> responseObserverList = new ArrayList<>();

        public transient Parcelable signatureImgData;
        public transient Parcelable initialImgData;
    }

    public static class observer1ConfiguredDoc extends ObserverDoccumentModel implements Serializable {
        @SerializedName("firstName")
        public String firstName;

        @SerializedName("lastName")
        public String lastName;

        @SerializedName("initialImageData")
        public String initialImageData;

        @SerializedName("signatureImageData")
        public String signatureImageData;

        @SerializedName("responseList")
        public List<responseList> responseObserverList = new ArrayList<>();

        public transient Parcelable signatureImgData;
        public transient Parcelable initialImgData;
    }

    public static class observer2ConfiguredDoc extends ObserverDoccumentModel implements Serializable {
        @SerializedName("firstName")
        public String firstName;

        @SerializedName("lastName")
        public String lastName;

        @SerializedName("initialImageData")
        public String initialImageData;

        @SerializedName("signatureImageData")
        public String signatureImageData;

        @SerializedName("responseList")
        public List<responseList> responseObserverList = new ArrayList<>();

        public transient Parcelable signatureImgData;
        public transient Parcelable initialImgData;
    }

    /**
     * One form field and the answer given to it, placed by page, sequence and coordinates.
     * Primitive fields fall back to 0 or false when the JSON omits them.
     */
    public static class responseList implements Serializable {

        @SerializedName("id")
        public String id;

        /**
         * Together with sequence and roleOrder, these integers give the field's place in the
         * document. The float box (xCoordinate, yCoordinate, width, height) gives its area on the
         * page.
         */
        @SerializedName("pageNumber")
        public int pageNumber;

        @SerializedName("sequence")
        public int sequence;

        @SerializedName("roleOrder")
        public int roleOrder;

        @SerializedName("fieldType")
        public String fieldType;

        @SerializedName("fieldLabel")
        public String fieldLabel;

        @SerializedName("fieldName")
        public String fieldName;

        @SerializedName("responseText")
        public String responseText;

        @SerializedName("responseByRole")
        public String responseByRole;

        @SerializedName("imageIconHeight")
        public float imageIconHeight;

        @SerializedName("imageIconWidth")
        public float imageIconWidth;

        /**
         * The three timestamp parts are kept as plain strings, and this class does no parsing or
         * checks on them.
         */
        @SerializedName("responseAtUtc")
        public String responseAtUtc;

        @SerializedName("responseAtLocal")
        public String responseAtLocal;

        @SerializedName("responseAtLocalOffset")
        public String responseAtLocalOffset;

        @SerializedName("required")
        public boolean required;

        /**
         * The JSON key and field are both "isSkip", while the accessors are named isSkip() and
         * setSkip().
         */
        @SerializedName("isSkip")
        public boolean isSkip;

        @SerializedName("xCoordinate")
        public float xCoordinate;

        @SerializedName("yCoordinate")
        public float yCoordinate;

        @SerializedName("height")
        public float height;

        @SerializedName("width")
        public float width;

        public String getFieldLabel() {
            return fieldLabel;
        }

        public String getFieldName() {
            return fieldName;
        }

        public String getFieldType() {
            return fieldType;
        }

        public String getId() {
            return id;
        }

        public float getImageIconHeight() {
            return imageIconHeight;
        }

        public float getImageIconWidth() {
            return imageIconWidth;
        }

        public String getResponseAtLocal() {
            return responseAtLocal;
        }

        public String getResponseAtLocalOffset() {
            return responseAtLocalOffset;
        }

        public String getResponseAtUtc() {
            return responseAtUtc;
        }

        public String getResponseByRole() {
            return responseByRole;
        }

        public String getResponseText() {
            return responseText;
        }

        public int getRoleOrder() {
            return roleOrder;
        }

        public int getSequence() {
            return sequence;
        }

        public boolean isRequired() {
            return required;
        }

        public boolean isSkip() {
            return isSkip;
        }

        public void setFieldLabel(String fieldLabel) {
            this.fieldLabel = fieldLabel;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public void setFieldType(String fieldType) {
            this.fieldType = fieldType;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setImageIconHeight(float imageIconHeight) {
            this.imageIconHeight = imageIconHeight;
        }

        public void setImageIconWidth(float imageIconWidth) {
            this.imageIconWidth = imageIconWidth;
        }

        public void setRequired(boolean required) {
            this.required = required;
        }

        public void setResponseAtLocal(String responseAtLocal) {
            this.responseAtLocal = responseAtLocal;
        }

        public void setResponseAtLocalOffset(String responseAtLocalOffset) {
            this.responseAtLocalOffset = responseAtLocalOffset;
        }

        public void setResponseAtUtc(String responseAtUtc) {
            this.responseAtUtc = responseAtUtc;
        }

        public void setResponseByRole(String responseByRole) {
            this.responseByRole = responseByRole;
        }

        public void setResponseText(String responseText) {
            this.responseText = responseText;
        }

        public void setRoleOrder(int roleOrder) {
            this.roleOrder = roleOrder;
        }

        public void setSequence(int sequence) {
            this.sequence = sequence;
        }

        /**
         * Assigns the field without the "this." prefix, since the parameter name skip does not
         * shadow it.
         */
        public void setSkip(boolean skip) {
            isSkip = skip;
        }
    }
}
