// Stand-in for the iHealth SDK's BpProfile (com.ihealth.communication.control): the names of the
// blood-pressure monitors' notifications.
package com.ihealth.communication.control;

/** Stand-in: notification actions of the blood-pressure monitors. */
public class BpProfile {
    /** The readings a monitor held, as JSON {"data":[{"sys","dia","heartRate","measurementDate"}]}. */
    public static final String ACTION_HISTORICAL_DATA_BP = "historicaldata_bp";
}
