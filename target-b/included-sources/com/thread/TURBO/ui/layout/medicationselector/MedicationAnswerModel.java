package com.thread.TURBO.ui.layout.medicationselector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One medication the participant reported: its name and category, the dosage (picked from the
 * list or typed), unit, number of doses, reason and the pictures taken of it. The list of these is
 * the medication selector's answer, and it is saved and restored as JSON.
 */
public class MedicationAnswerModel implements Serializable {

    /**
     * The "Other" dosage was chosen, so the dosage was typed in.
     */
    public boolean isOtherSelected;

    /**
     * The "Other" reason was chosen, so the reason was typed in (otherReason).
     */
    public boolean addOtherReason;

    /**
     * Position of the chosen dosage unit in the unit list.
     */
    public int dosageposition;

    private String medicationName;
    private String category;
    private String dosage;
    private String dosageUnit;
    private String dosageQuantity;
    private String numberOfDosage;
    private String reason;
    private String otherReason;
    private int reasonPosition;
    private int dosageCount;
    private int selectedPosition = -1;
    private boolean fromList;
    private List<String> images = new ArrayList<>();

    public String getMedicationName() {
        return medicationName;
    }

    public void setMedicationName(String medicationName) {
        this.medicationName = medicationName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDosage() {
        return dosage;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public String getDosageUnit() {
        return dosageUnit;
    }

    public void setDosageUnit(String dosageUnit) {
        this.dosageUnit = dosageUnit;
    }

    public int getDosageUnitPosition() {
        return dosageposition;
    }

    public void setDosageUnitPosition(int dosageUnitPosition) {
        this.dosageposition = dosageUnitPosition;
    }

    public String getDosageQuantity() {
        return dosageQuantity;
    }

    public void setDosageQuantity(String dosageQuantity) {
        this.dosageQuantity = dosageQuantity;
    }

    public String getNumberOfDosage() {
        return numberOfDosage;
    }

    public void setNumberOfDosage(String numberOfDosage) {
        this.numberOfDosage = numberOfDosage;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getReasonPosition() {
        return reasonPosition;
    }

    public void setReasonPosition(int reasonPosition) {
        this.reasonPosition = reasonPosition;
    }

    public String getOtherReason() {
        return otherReason;
    }

    public void setOtherReason(String otherReason) {
        this.otherReason = otherReason;
    }

    public void setOtherReasonSelected(boolean otherReasonSelected) {
        this.addOtherReason = otherReasonSelected;
    }

    public void setOtherSelected(boolean otherSelected) {
        this.isOtherSelected = otherSelected;
    }

    /**
     * How many dosages the chosen medication offers.
     */
    public int getDosageCount() {
        return dosageCount;
    }

    public void setDosageCount(int dosageCount) {
        this.dosageCount = dosageCount;
    }

    /**
     * Row of the chosen medication in the search list; -1 when none.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * The medication was picked from the study's list rather than typed in.
     */
    public boolean isFromList() {
        return fromList;
    }

    public void setFromList(boolean fromList) {
        this.fromList = fromList;
    }

    /**
     * Paths of the pictures taken of this medication.
     */
    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
