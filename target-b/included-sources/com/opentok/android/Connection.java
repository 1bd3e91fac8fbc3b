// Stand-in for OpenTok's Connection (com.opentok.android, Vonage Video SDK): one client's connection
// to a session, with the data its token was created with.
package com.opentok.android;

/** Stand-in: a connection id and its connection data. */
public class Connection {
    private final String connectionId;
    private final String data;

    Connection(String connectionId, String data) {
        this.connectionId = connectionId;
        this.data = data;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public String getData() {
        return data;
    }
}
