package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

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
    @SerializedName("docId")
    public String docId;

    @SerializedName("consentId")
    public String consentId;

    /**
     * The next four fields have names that differ from their SerializedName names: docName, preSignedUrl,
     * status, participantSignedTime.
     */
    @SerializedName("docName")
    public String fileName;

    @SerializedName("preSignedUrl")
    public String fileURL;

    @SerializedName("status")
    public String mode; // Document status

    @SerializedName("state")
    public String state;

    @SerializedName("configuredDocumentS3Url")
    public String configuredDocumentS3Url;

    @SerializedName("isParticipantSignatureProcessing")
    public boolean isParticipantSignatureProcessing;

    @SerializedName("isParticipantSigned")
    public boolean isParticipantSigned;

    @SerializedName("careGiverConfigureList")
    public List<ConfiguredFields> careGiverConfigureList;

    @SerializedName("participantConfigureList")
    public List<ConfiguredFields> participantConfigureList;

    @SerializedName("configured")
    public boolean configured;

    @SerializedName("observerConfigureList")
    public List<ConfiguredFields> observerConfigureList;

    @SerializedName("orderStatus")
    public String orderStatus;

    /**
     * ConsentDisclaimerData resolves to the nested class below, not the talberia type of the
     * same name.
     */
    @SerializedName("disclaimerConfigureList")
    public List<ConsentDisclaimerData> disclaimerConfigureList;


    /**
     * A primitive, so it is 0 when never set.
     */
    @SerializedName("participantSignedTime")
    public long signedTime;

    /**
     * Holds one configured field placed on a document page, at a position and size given as
     * floats.
     */
    public static class ConfiguredFields implements Serializable{

        @SerializedName("id")
        public String id;

        @SerializedName("docId")
        public String docId;

        @SerializedName("pageNumber")
        public int pageNumber;

        @SerializedName("fieldType")
        public String fieldType;

        @SerializedName("fieldLabel")
        public String fieldLabel;

        @SerializedName("fieldInstruction")
        public String fieldInstruction;

        @SerializedName("xCoordinate")
        public float xCoordinate;

        @SerializedName("yCoordinate")
        public float yCoordinate;

        @SerializedName("width")
        public float width;

        @SerializedName("height")
        public float height;

        @SerializedName("fieldName")
        public String fieldName;

        @SerializedName("required")
        public boolean required;

        @SerializedName("imageIconWidth")
        public float imageIconWidth;

        @SerializedName("imageIconHeight")
        public float imageIconHeight;

        @SerializedName("role")
        public String role;

        @SerializedName("sequence")
        public int sequence;

        @SerializedName("roleOrder")
        public int roleOrder;

    }

    public static class ConsentDisclaimerData implements Serializable {


        @SerializedName("id")
        public String id;
        @SerializedName("studyId")
        public String studyId;
        @SerializedName("disclaimerId")
        public String disclaimerId;
        /**
         * Field names differ from their SerializedName names "disclaimer" and "required".
         */
        @SerializedName("disclaimer")
        public String disclaimerBody;

        @SerializedName("required")
        public boolean isDisclaimerRequired;

    }
}
