package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A copy-on-write list, so readers iterate over a snapshot and additions from other threads don't
 * disturb getLatestSiteInfo.
 */
public class SiteInfo extends CopyOnWriteArrayList<SiteInfo.SiteMeta> {


    // Returns the entry with the highest serial number, or null when empty.
    public SiteMeta getLatestSiteInfo() {
        if (!isEmpty()) {
            // Sorting a copy leaves the stored order of this list unchanged.
            List<SiteMeta> list = new ArrayList<>(this);
            Collections.sort(list, (lhs, rhs) -> {
                // Ascending by serial number, so the last element has the highest. The sort is
                // stable: with serials 3, 1, 3, the second 3 comes last and is returned.
                return lhs.serialNo - rhs.serialNo;
            });
            return list.get(list.size() - 1);
        }
        return (null);
    }

    /**
     * Serializable, so every field must stay a primitive or a String, or another serializable
     * type.
     */
    public static class SiteMeta implements Serializable {
        @SerializedName("participantId")
        private String participantId;

        @SerializedName("siteId")
        private String siteId;

        @SerializedName("startDate")
        private long startDate;

        @SerializedName("endDate")
        private long endDate;

        @SerializedName("srNo")
        private int serialNo;

        public long getEndDate() {
            return endDate;
        }

        public String getParticipantId() {
            return participantId;
        }

        public int getSerialNo() {
            return serialNo;
        }

        public String getSiteId() {
            return siteId;
        }

        public long getStartDate() {
            return startDate;
        }

        public void setEndDate(long endDate) {
            this.endDate = endDate;
        }

        public void setParticipantId(String participantId) {
            this.participantId = participantId;
        }

        public void setSerialNo(int srNo) {
            this.serialNo = srNo;
        }

        public void setSiteId(String siteId) {
            this.siteId = siteId;
        }

        public void setStartDate(long startDate) {
            this.startDate = startDate;
        }

        @Override
        public String toString() {
            return "SiteMeta{" +
                    "participantId='" + participantId + '\'' +
                    ", siteId='" + siteId + '\'' +
                    ", startDate=" + startDate +
                    ", endDate=" + endDate +
                    ", srNo=" + serialNo +
                    '}';
        }
    }
}
