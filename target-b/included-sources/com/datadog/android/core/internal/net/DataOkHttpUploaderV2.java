// Stand-in for the Datadog SDK's DataOkHttpUploaderV2 (com.datadoghq:dd-sdk-android, telemetry):
// the base of the uploaders that post batches to a Datadog intake URL. No telemetry is sent here,
// so the stand-in only keeps its settings.
package com.datadog.android.core.internal.net;

import okhttp3.Call;

/** Stand-in: an uploader's intake URL, client token, source, SDK version and content type. */
public class DataOkHttpUploaderV2 {
    /** The kinds of data with their own intake path. */
    public enum TrackType {
        SPANS("spans");

        final String trackName;

        TrackType(String trackName) {
            this.trackName = trackName;
        }
    }

    private final String intakeUrl;
    private final String clientToken;
    private final String source;
    private final String sdkVersion;
    private final Call.Factory callFactory;
    private final String contentType;

    public DataOkHttpUploaderV2(String intakeUrl, String clientToken, String source, String sdkVersion,
            Call.Factory callFactory, String contentType) {
        this.intakeUrl = intakeUrl;
        this.clientToken = clientToken;
        this.source = source;
        this.sdkVersion = sdkVersion;
        this.callFactory = callFactory;
        this.contentType = contentType;
    }

    /** The intake URL for a kind of data at an endpoint. */
    public static String buildUrl(String endpoint, TrackType trackType) {
        return endpoint + "/" + trackType.trackName;
    }
}
