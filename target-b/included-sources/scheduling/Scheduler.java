package scheduling;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

import com.google.android.datatransport.TransportScheduleCallback;

public interface Scheduler {
  /**
   * DefaultScheduler reports the outcome through callback, passing null on success.
   */
  void schedule(
      TransportContext transportContext,
      EventInternal eventInternal,
      TransportScheduleCallback callback);
}
