package com.thread.TURBO.data.db.entity;

/**
 * Row of the visit_contact_details table: the address or phone number given for a visit.
 */
public class VisitContactDetails {

    public String appointmentId;

    public String visitId;

    public String visitType;

    public String scheduleType;

    public String address;

    public String phoneNumber;
}
