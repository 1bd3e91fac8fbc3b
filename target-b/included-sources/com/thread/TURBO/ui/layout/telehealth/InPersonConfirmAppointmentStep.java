package com.thread.TURBO.ui.layout.telehealth;

/**
 * The chosen in-person visit slot, shown for confirmation by InPersonConfirmAppointmentStepLayout,
 * which books it.
 */
public class InPersonConfirmAppointmentStep extends ConfirmAppointmentStep {

    public InPersonConfirmAppointmentStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return InPersonConfirmAppointmentStepLayout.class;
    }

    /**
     * The in-person layout's name for the flag sent with the booking: whether the slot lies
     * outside the task's completion window.
     */
    public boolean getRequestId() {
        return getScheduleId();
    }
}
