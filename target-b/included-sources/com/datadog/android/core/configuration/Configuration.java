// Stand-in for the Datadog SDK's Configuration (com.datadoghq:dd-sdk-android, telemetry).
package com.datadog.android.core.configuration;

import java.util.ArrayList;
import java.util.List;

/** Stand-in: which Datadog features are on, the first-party hosts and interaction tracking. */
public class Configuration {
    private final boolean logsEnabled;
    private final boolean tracesEnabled;
    private final boolean crashReportsEnabled;
    private final boolean rumEnabled;
    private final List<String> firstPartyHosts;
    private final boolean trackInteractions;

    private Configuration(Builder builder) {
        this.logsEnabled = builder.logsEnabled;
        this.tracesEnabled = builder.tracesEnabled;
        this.crashReportsEnabled = builder.crashReportsEnabled;
        this.rumEnabled = builder.rumEnabled;
        this.firstPartyHosts = new ArrayList<>(builder.firstPartyHosts);
        this.trackInteractions = builder.trackInteractions;
    }

    /** Collects the settings. */
    public static class Builder {
        private final boolean logsEnabled;
        private final boolean tracesEnabled;
        private final boolean crashReportsEnabled;
        private final boolean rumEnabled;
        private List<String> firstPartyHosts = new ArrayList<>();
        private boolean trackInteractions;

        public Builder(boolean logsEnabled, boolean tracesEnabled, boolean crashReportsEnabled, boolean rumEnabled) {
            this.logsEnabled = logsEnabled;
            this.tracesEnabled = tracesEnabled;
            this.crashReportsEnabled = crashReportsEnabled;
            this.rumEnabled = rumEnabled;
        }

        public Builder setFirstPartyHosts(List<String> hosts) {
            this.firstPartyHosts = hosts;
            return this;
        }

        public Builder trackInteractions() {
            this.trackInteractions = true;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
