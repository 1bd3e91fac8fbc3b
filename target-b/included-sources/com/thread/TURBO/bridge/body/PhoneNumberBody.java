package com.thread.TURBO.bridge.body;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Nests the phone fields under a "participantMeta" JSON key.
 */
public class PhoneNumberBody {

    @SerializedName("participantMeta")
    @Expose
    private ParticipantMeta participantMeta;

    public ParticipantMeta getParticipantMeta() {
        return participantMeta;
    }

    public void setParticipantMeta(ParticipantMeta participantMeta) {
        this.participantMeta = participantMeta;
    }

    public static class ParticipantMeta {
        @SerializedName("phoneNumber")
        public String phoneNumber;

        @SerializedName("countryCode")
        public String countryCode;

        @SerializedName("smsCountryIsoName")
        public String smsCountryIsoName;

        /**
         * The argument order is ISO name, country code, number. All three are strings, so a
         * swapped call still compiles.
         */
        public ParticipantMeta(String smsCountryIsoName, String countryCode, String phoneNumber) {
            this.smsCountryIsoName = smsCountryIsoName;
            this.countryCode = countryCode;
            this.phoneNumber = phoneNumber;
        }
    }
}
