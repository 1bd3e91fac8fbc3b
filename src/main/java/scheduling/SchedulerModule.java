package scheduling;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import jobscheduling.JobScheduler;

import jobscheduling.JobSchedulerImpl;

import persistence.EventStore;

import time.Clock;

public abstract class SchedulerModule {
  /**
   * Returns a new JobSchedulerImpl on every call and never null. clock is not passed on.
   */
  static JobScheduler createScheduler(
      Context context, EventStore eventStore, SchedulerConfig config, Clock clock) {
    return new JobSchedulerImpl(context, eventStore, config);
  }
}
