package com.thread.TURBO.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetDisableItems {

    @Expose
    @SerializedName("ParticipantTaskNNotificationDisableConfigDTO")

    private DisableItems disableItems = null;

    /**
     * This is a Boolean wrapper, so it may be null as well as true or false. Unboxing null throws
     * NullPointerException.
     */
    @Expose
    @SerializedName("isSyncrequired")
    private Boolean isSyncRequired;

    public DisableItems getDisableItems() {
        return disableItems;
    }

    public Boolean getSyncRequired() {
        return isSyncRequired;
    }

    public void setDisableItems(DisableItems disableItems) {
        this.disableItems = disableItems;
    }

    public void setSyncRequired(Boolean syncRequired) {
        isSyncRequired = syncRequired;
    }
}
