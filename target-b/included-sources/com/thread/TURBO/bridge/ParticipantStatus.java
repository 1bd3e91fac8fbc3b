package com.thread.TURBO.bridge;

/**
 * Participant states the study backend reports; callers compare a status string with name().
 */
public enum ParticipantStatus {
    ACTIVE,
    ACTIVEWMODIFICATION,
    VERIFIED,
    WITHDRAWSTUDY
}
