package com.thread.TURBO.model;

import ia.a_2;
import ia.c_2;

public class GetDisableItems {

    @a_2
    @c_2("ParticipantTaskNNotificationDisableConfigDTO")

    private DisableItems disableItems = null;

    /**
     * This is a Boolean wrapper, so it may be null as well as true or false. Unboxing null throws
     * NullPointerException.
     */
    @a_2
    @c_2("isSyncrequired")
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
