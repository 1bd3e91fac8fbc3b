package scheduling;

import com.google.android.datatransport.TransportScheduleCallback;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.TransportRuntime;

import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.backends.BackendRegistry;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import javax.inject.Inject;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

/**
 * Does all scheduling work on the executor. It looks up the backend, decorates the event, persists
 * it, schedules a job and then reports through the callback.
 */
public class DefaultScheduler implements Scheduler {
  private final Executor executor;
  private final BackendRegistry backendRegistry;
  private final WorkScheduler jobScheduler;
  private final EventStore eventStore;
  private final SynchronizationGuard synchronizer;

  /**
   * Logs under TransportRuntime's name, not this class's.
   */
  private static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());

  @Inject
  public DefaultScheduler(
      Executor executor,
      BackendRegistry backendRegistry,
      WorkScheduler jobScheduler,
      EventStore eventStore,
      SynchronizationGuard synchronizer) {
    this.executor = executor;
    this.backendRegistry = backendRegistry;
    this.jobScheduler = jobScheduler;
    this.eventStore = eventStore;
    this.synchronizer = synchronizer;
  }

  /**
   * Returns null only to fit the critical-section lambda. The event is persisted before the job is
   * scheduled.
   */
  private Object persistAndSchedule(TransportContext transportContext, EventInternal eventInternal) {
    eventStore.persist(transportContext, eventInternal);
    jobScheduler.schedule(transportContext, 1);
    return null;
  }

  private void scheduleEvent(
      TransportContext transportContext,
      TransportScheduleCallback callback,
      EventInternal eventInternal) {
    try {
      TransportBackend transportBackend = backendRegistry.get(transportContext.getBackendName());
      // An unregistered backend is reported through the callback as IllegalArgumentException, and
      // nothing is persisted.
      if (transportBackend == null) {
        String msg = String.format("Transport backend '%s' is not registered", transportContext.getBackendName());
        logger.warning(msg);
        callback.onSchedule(new IllegalArgumentException(msg));
      } else {
        final EventInternal resultEventInternal = transportBackend.decorate(eventInternal);
        // Persisting and scheduling run together inside the synchronizer's critical section.
        synchronizer.runCriticalSection(() -> persistAndSchedule(transportContext, resultEventInternal));
        // Success is reported only after the critical section returns without throwing.
        callback.onSchedule(null);
      }
    } catch (Exception e) {
      // Failures from lookup, decorate or persistence are logged and handed to the callback
      // instead of propagating.
      logger.warning("Error scheduling event " + e.getMessage());
      callback.onSchedule(e);
    }
  }

  @Override
  public void schedule(
      TransportContext transportContext,
      EventInternal eventInternal,
      TransportScheduleCallback callback) {
    // Returns at once. Lookup, persistence and the callback all run on the executor.
    executor.execute(() -> scheduleEvent(transportContext, callback, eventInternal));
  }
}
