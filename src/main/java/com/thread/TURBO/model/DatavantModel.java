package com.thread.TURBO.model;

import ia.c_2;

import java.util.List;

import org.talberia.backbone.model.AssociatedConsent;

/**
 * Holds both consent metadata and consent content, each as a list that stays null when unset.
 */
public class DatavantModel {
    @c_2("datavantConsentMeta")
    private List<AssociatedConsent> datavantConsentMeta;

    @c_2("datavantConsentData")
    private List<ConsentSectionModel> datavantConsentData;

    public List<ConsentSectionModel> getDatavantConsentData() {
        return datavantConsentData;
    }

    public List<AssociatedConsent> getDatavantConsentMeta() {
        return datavantConsentMeta;
    }
}
