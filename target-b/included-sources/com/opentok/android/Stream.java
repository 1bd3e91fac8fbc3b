// Stand-in for OpenTok's Stream (com.opentok.android, Vonage Video SDK): a published audio-video
// stream in a session.
package com.opentok.android;

/** Stand-in: a stream's id, video type and owning connection. */
public class Stream {
    /** Whether a stream carries a camera or a screen share. */
    public enum StreamVideoType {
        StreamVideoTypeCamera,
        StreamVideoTypeScreen
    }

    private final String streamId;
    private final StreamVideoType videoType;
    private final Connection connection;

    Stream(String streamId, StreamVideoType videoType, Connection connection) {
        this.streamId = streamId;
        this.videoType = videoType;
        this.connection = connection;
    }

    public String getStreamId() {
        return streamId;
    }

    public StreamVideoType getStreamVideoType() {
        return videoType;
    }

    public Connection getConnection() {
        return connection;
    }
}
