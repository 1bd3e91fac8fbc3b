package scheduling;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.time.Clock;

public abstract class SchedulerModule {
  /**
   * Returns a new JobInfoScheduler on every call and never null. clock is not passed on.
   */
  static WorkScheduler createScheduler(
      Context context, EventStore eventStore, SchedulerConfig config, Clock clock) {
    return new JobInfoScheduler(context, eventStore, config);
  }
}
