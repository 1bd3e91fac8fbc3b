package com.thread.TURBO.task_schedule;

/**
 * Preference-cache entry type of the schedules cache key (PrefKeys.schedulesCache).
 */
public class SchedulesCache {
}
