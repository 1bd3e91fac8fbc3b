package com.thread.TURBO.ui.layout.telehealth;

import com.thread.TURBO.common.TeleHealthAppointmentType;
import org.talberia.backbone.step.QuestionStep;

/**
 * The chosen video or phone visit slot, shown for confirmation by ConfirmAppointmentStepLayout,
 * which books it.
 */
public class ConfirmAppointmentStep extends QuestionStep {

    private String appointmentDate;
    private String startTime;
    private String endTime;
    /**
     * Start of the chosen slot in epoch milliseconds, shown to the participant.
     */
    private long startTimeMillis;
    private String piId;
    private String piAvailabilityId;
    private String piAvailabilitySlot;
    private String visitType;
    /**
     * A new booking, or a change of the booked appointmentId.
     */
    private TeleHealthAppointmentType appointmentType;
    private String appointmentId;
    /**
     * Whether the slot lies outside the task's completion window; sent with the booking.
     */
    private boolean scheduleId;

    public ConfirmAppointmentStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return ConfirmAppointmentStepLayout.class;
    }

    public String getAppointmentDate() {
        return appointmentDate;
    }

    public void setAppointmentDate(String appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public void setStartTimeMillis(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }

    public String getPiId() {
        return piId;
    }

    public void setPiId(String piId) {
        this.piId = piId;
    }

    public String getPiAvailabilityId() {
        return piAvailabilityId;
    }

    public void setPiAvailabilityId(String piAvailabilityId) {
        this.piAvailabilityId = piAvailabilityId;
    }

    public String getPiAvailabilitySlot() {
        return piAvailabilitySlot;
    }

    public void setPiAvailabilitySlot(String piAvailabilitySlot) {
        this.piAvailabilitySlot = piAvailabilitySlot;
    }

    public String getVisitType() {
        return visitType;
    }

    public void setVisitType(String visitType) {
        this.visitType = visitType;
    }

    public TeleHealthAppointmentType getAppointmentType() {
        return appointmentType;
    }

    public void setAppointmentType(TeleHealthAppointmentType appointmentType) {
        this.appointmentType = appointmentType;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public boolean getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(boolean scheduleId) {
        this.scheduleId = scheduleId;
    }
}
