package com.thread.TURBO.model;

import java.util.Date;

/**
 * Event carrying the participant details the spirometer needs for predicted values.
 */
public class PatientData {
    private Date dateOfBirth;

    private float height;

    private float weight;

    private Integer gender;

    private Integer ethnicity;

    public PatientData(Date dateOfBirth, float height, float weight, Integer gender, Integer ethnicity) {
        this.dateOfBirth = dateOfBirth;
        this.height = height;
        this.weight = weight;
        this.gender = gender;
        this.ethnicity = ethnicity;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public float getHeight() {
        return height;
    }

    public float getWeight() {
        return weight;
    }

    public Integer getGender() {
        return gender;
    }

    public Integer getEthnicity() {
        return ethnicity;
    }
}
