package scheduling;

import runtime.EventInternal;
import runtime.TransportContext;

import transport.TransportScheduleCallback;

public interface Scheduler {
  /**
   * DefaultScheduler reports the outcome through callback, passing null on success.
   */
  void schedule(
      TransportContext transportContext,
      EventInternal eventInternal,
      TransportScheduleCallback callback);
}
