package com.thread.TURBO.model;

import ia.c_2;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so its nested types must be Serializable too.
 */
public class DocumentModel implements Serializable {

    /**
     * Changing this makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    @c_2("docId")
    public String docId;

    @c_2("consentId")
    public String consentId;

    /**
     * The next four fields have names that differ from their c_2 names: docName, preSignedUrl,
     * status, participantSignedTime.
     */
    @c_2("docName")
    public String fileName;

    @c_2("preSignedUrl")
    public String fileURL;

    @c_2("status")
    public String mode; // Document status

    @c_2("state")
    public String state;

    @c_2("configuredDocumentS3Url")
    public String configuredDocumentS3Url;

    @c_2("isParticipantSignatureProcessing")
    public boolean isParticipantSignatureProcessing;

    @c_2("isParticipantSigned")
    public boolean isParticipantSigned;

    @c_2("careGiverConfigureList")
    public List<ConfiguredFields> careGiverConfigureList;

    @c_2("participantConfigureList")
    public List<ConfiguredFields> participantConfigureList;

    @c_2("configured")
    public boolean configured;

    @c_2("observerConfigureList")
    public List<ConfiguredFields> observerConfigureList;

    @c_2("orderStatus")
    public String orderStatus;

    /**
     * ConsentDisclaimerData resolves to the nested class below, not the talberia type of the
     * same name.
     */
    @c_2("disclaimerConfigureList")
    public List<ConsentDisclaimerData> disclaimerConfigureList;


    /**
     * A primitive, so it is 0 when never set.
     */
    @c_2("participantSignedTime")
    public long signedTime;

    /**
     * Holds one configured field placed on a document page, at a position and size given as
     * floats.
     */
    public static class ConfiguredFields implements Serializable{

        @c_2("id")
        public String id;

        @c_2("docId")
        public String docId;

        @c_2("pageNumber")
        public int pageNumber;

        @c_2("fieldType")
        public String fieldType;

        @c_2("fieldLabel")
        public String fieldLabel;

        @c_2("fieldInstruction")
        public String fieldInstruction;

        @c_2("xCoordinate")
        public float xCoordinate;

        @c_2("yCoordinate")
        public float yCoordinate;

        @c_2("width")
        public float width;

        @c_2("height")
        public float height;

        @c_2("fieldName")
        public String fieldName;

        @c_2("required")
        public boolean required;

        @c_2("imageIconWidth")
        public float imageIconWidth;

        @c_2("imageIconHeight")
        public float imageIconHeight;

        @c_2("role")
        public String role;

        @c_2("sequence")
        public int sequence;

        @c_2("roleOrder")
        public int roleOrder;

    }

    public static class ConsentDisclaimerData implements Serializable {


        @c_2("id")
        public String id;
        @c_2("studyId")
        public String studyId;
        @c_2("disclaimerId")
        public String disclaimerId;
        /**
         * Field names differ from their c_2 names "disclaimer" and "required".
         */
        @c_2("disclaimer")
        public String disclaimerBody;

        @c_2("required")
        public boolean isDisclaimerRequired;

    }
}
