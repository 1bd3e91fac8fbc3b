/*
 * Gson target for bookable telehealth slots grouped by date. availableSlots and extendedDates each
 * hold AvailiableDates entries, and each entry's slots list holds the individual slot times.
 */
package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TeleHealthAvailableSlots implements Serializable {

    /**
     * The JSON key availableSlots is read into the field named availiableDates. Renaming the field
     * keeps this mapping; changing the annotation string breaks it.
     */
    @SerializedName("availableSlots")
    public List<AvailiableDates> availiableDates;

    @SerializedName("extendedDates")
    public List<AvailiableDates> extendedDates;


    public class AvailiableDates implements Serializable {
        @SerializedName("date")
        public String date;
        @SerializedName("piId")
        public String piId;
        @SerializedName("slots")
        public List<AvailableSlotTimes> slots;
    }

    /**
     * Each slot carries its own timeZone string next to its long start, end and date values.
     */
    public class AvailableSlotTimes implements Serializable {
        @SerializedName("appointmentSlotId")
        public String appointmentSlotId;
        @SerializedName("slotStartTime")
        public long slotStartTime;
        @SerializedName("slotEndTime")
        public long slotEndTime;
        @SerializedName("slotDate")
        public long slotDate;
        @SerializedName("timeZone")
        public String timeZone;
        @SerializedName("availabilityId")
        public String availabilityId;
        @SerializedName("siteId")
        public String siteId;
    }
}
