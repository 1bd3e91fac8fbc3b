package com.thread.TURBO.data.db.entity;

/**
 * Row of the telehealth_appointment table: a booked telehealth visit of the participant.
 */
public class TelehealthAppointment {

    public int id;

    public String appointmentId;

    public String visitId;

    public String taskInstanceUUID;

    public String studyId;

    public String siteId;

    public long appointmentDate;

    public long startTime;

    public String type;

    public String visitType;

    public String status;
}
