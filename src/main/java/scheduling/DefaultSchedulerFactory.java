package scheduling;

import java.util.concurrent.Executor;

import di.Factory;

import kf.Provider;

import jobscheduling.JobScheduler;

import backends.TransportBackendRegistry;

import persistence.EventStore;

import synchronization.Synchronizer;

/**
 * Builds DefaultScheduler from providers.
 */
public final class DefaultSchedulerFactory implements Factory<DefaultScheduler> {
  private final Provider<Executor> executorProvider;
  private final Provider<TransportBackendRegistry> backendRegistryProvider;
  private final Provider<JobScheduler> jobSchedulerProvider;
  private final Provider<EventStore> eventStoreProvider;
  private final Provider<Synchronizer> synchronizerProvider;

  public DefaultSchedulerFactory(
      Provider<Executor> executorProvider,
      Provider<TransportBackendRegistry> backendRegistryProvider,
      Provider<JobScheduler> jobSchedulerProvider,
      Provider<EventStore> eventStoreProvider,
      Provider<Synchronizer> synchronizerProvider) {
    this.executorProvider = executorProvider;
    this.backendRegistryProvider = backendRegistryProvider;
    this.jobSchedulerProvider = jobSchedulerProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.synchronizerProvider = synchronizerProvider;
  }

  /**
   * Every call asks all five providers again and builds a new scheduler. Any reuse of instances
   * depends on the providers themselves.
   */
  @Override
  public DefaultScheduler get() {
    return newInstance(
        executorProvider.get(),
        backendRegistryProvider.get(),
        jobSchedulerProvider.get(),
        eventStoreProvider.get(),
        synchronizerProvider.get());
  }

  /**
   * Static equivalent of the constructor. It only stores the providers and resolves nothing yet.
   */
  public static DefaultSchedulerFactory create(
      Provider<Executor> executorProvider,
      Provider<TransportBackendRegistry> backendRegistryProvider,
      Provider<JobScheduler> jobSchedulerProvider,
      Provider<EventStore> eventStoreProvider,
      Provider<Synchronizer> synchronizerProvider) {
    return new DefaultSchedulerFactory(
        executorProvider,
        backendRegistryProvider,
        jobSchedulerProvider,
        eventStoreProvider,
        synchronizerProvider);
  }

  /**
   * Builds a scheduler from already-resolved dependencies, bypassing the providers. The argument
   * order matches the DefaultScheduler constructor.
   */
  public static DefaultScheduler newInstance(
      Executor executor,
      TransportBackendRegistry backendRegistry,
      JobScheduler jobScheduler,
      EventStore eventStore,
      Synchronizer synchronizer) {
    return new DefaultScheduler(
        executor, backendRegistry, jobScheduler, eventStore, synchronizer);
  }
}
