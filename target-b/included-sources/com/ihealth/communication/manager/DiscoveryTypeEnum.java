// Stand-in for the iHealth SDK's DiscoveryTypeEnum (com.ihealth.communication, the iHealth device
// SDK, not served by Maven Central).
package com.ihealth.communication.manager;

/** Stand-in: which iHealth device kinds a discovery looks for. */
public enum DiscoveryTypeEnum {
    All
}
