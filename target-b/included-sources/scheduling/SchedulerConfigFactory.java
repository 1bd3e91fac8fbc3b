package scheduling;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.time.Clock;

/**
 * Provides the configured {@link SchedulerConfig}.
 */
public final class SchedulerConfigFactory implements Factory<SchedulerConfig> {
  /**
   * Supplies a Clock, not a config. The config is built from that clock on each get().
   */
  private final Provider<Clock> configProvider;

  public SchedulerConfigFactory(Provider<Clock> configProvider) {
    this.configProvider = configProvider;
  }

  @Override
  public SchedulerConfig get() {
    return provideSchedulerConfig(configProvider.get());
  }

  public static SchedulerConfig provideSchedulerConfig(Clock clock) {
    // A null config from SchedulerConfig.getDefault fails here with this message instead of
    // being returned. Each call builds the config anew.
    return Preconditions.checkNotNull(
        SchedulerConfig.getDefault(clock),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SchedulerConfigFactory create(Provider<Clock> configProvider) {
    return new SchedulerConfigFactory(configProvider);
  }
}
