package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.talberia.backbone.model.AssociatedConsent;

/**
 * Holds both consent metadata and consent content, each as a list that stays null when unset.
 */
public class DatavantModel {
    @SerializedName("datavantConsentMeta")
    private List<AssociatedConsent> datavantConsentMeta;

    @SerializedName("datavantConsentData")
    private List<ConsentSectionModel> datavantConsentData;

    public List<ConsentSectionModel> getDatavantConsentData() {
        return datavantConsentData;
    }

    public List<AssociatedConsent> getDatavantConsentMeta() {
        return datavantConsentMeta;
    }
}
