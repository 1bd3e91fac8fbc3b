package com.thread.TURBO.common;

/**
 * What a telehealth or site visit flow is opened for: booking, rebooking, an unplanned call,
 * changing the home address or phone number, or viewing the site location.
 */
public enum TeleHealthAppointmentType {
    NEW_APPOINTMENT,
    RESCHEDULE_APPOINTMENT,
    UNPLANNED_APPOINTMENT,
    UPDATE_HOME_VISIT,
    UPDATE_PHONE_CALL,
    VIEW_LOCATION_INPERSON
}
