package monitor;

/**
 * Settings of the app's telemetry log channel; telemetry here only goes to the device log, so
 * there is nothing to set.
 */
public class DatadogLogConfig {

    private DatadogLogConfig() {
    }

    /**
     * Builds the settings.
     */
    public static class DatadogLogConfigBuilder {

        public DatadogLogConfig build() {
            return new DatadogLogConfig();
        }
    }
}
