package com.thread.TURBO.utils;

import com.thread.TURBO.model.TaskScheduleAndNotifications;

import java.util.Comparator;

/**
 * Orders task schedules by their sequence number, lowest first.
 */
public class SequenceSort implements Comparator<TaskScheduleAndNotifications.ParticipantTaskSchedules> {

    @Override
    public int compare(TaskScheduleAndNotifications.ParticipantTaskSchedules first,
                       TaskScheduleAndNotifications.ParticipantTaskSchedules second) {
        return Integer.compare(first.sequence, second.sequence);
    }
}
