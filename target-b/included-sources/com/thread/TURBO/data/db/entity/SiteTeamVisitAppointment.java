package com.thread.TURBO.data.db.entity;

/**
 * Row of the site_team_visit_appointment table: a visit booked by the site team.
 */
public class SiteTeamVisitAppointment {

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

    public String visitNote;
}
