package com.thread.TURBO.ui.layout.telehealth;

import org.talberia.backbone.step.QuestionStep;

/**
 * Step where the site team updates the address of a booked home visit, shown by
 * SiteTeamHomeVisitAddressUpdateStepLayout.
 */
public class SiteTeamHomeVisitAddressUpdateStep extends QuestionStep {

    private String appointmentId;

    public SiteTeamHomeVisitAddressUpdateStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return SiteTeamHomeVisitAddressUpdateStepLayout.class;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }
}
