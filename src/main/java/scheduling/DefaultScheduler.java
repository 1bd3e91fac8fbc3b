package scheduling;

import transport.TransportScheduleCallback;

import runtime.EventInternal;
import runtime.TransportContext;
import runtime.TransportRuntime;

import backends.TransportBackend;
import backends.TransportBackendRegistry;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import javax.inject.Inject;

import jobscheduling.JobScheduler;

import persistence.EventStore;

import synchronization.Synchronizer;

/**
 * Does all scheduling work on the executor. It looks up the backend, decorates the event, persists
 * it, schedules a job and then reports through the callback.
 */
public class DefaultScheduler implements Scheduler {
  private final Executor executor;
  private final TransportBackendRegistry backendRegistry;
  private final JobScheduler jobScheduler;
  private final EventStore eventStore;
  private final Synchronizer synchronizer;

  /**
   * Logs under TransportRuntime's name, not this class's.
   */
  private static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());

  @Inject
  public DefaultScheduler(
      Executor executor,
      TransportBackendRegistry backendRegistry,
      JobScheduler jobScheduler,
      EventStore eventStore,
      Synchronizer synchronizer) {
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
