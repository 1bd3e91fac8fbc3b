package com.thread.TURBO.model;

import ia.c_2;

/**
 * Fields are public with no accessors. id is a primitive and stays 0 when unset.
 */
public class CohortResponse {
    @c_2("id")
    public int id;
    @c_2("createdTime")

    public String createdTime;

    @c_2("cohortId")
    public String cohortId;

    @c_2("studyId")
    public String studyId;

    @c_2("participantCohortId")
    public String participantCohortId;

    @c_2("participantId")
    public String participantId;
}
