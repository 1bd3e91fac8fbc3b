// Stand-in for OpenTok's OpentokError (com.opentok.android, Vonage Video SDK): an error reported to
// a session, publisher or subscriber listener.
package com.opentok.android;

/** Stand-in: an error's domain, code and message. */
public class OpentokError {
    /** Which kind of object the error belongs to. */
    public enum Domain {
        SessionErrorDomain,
        PublisherErrorDomain,
        SubscriberErrorDomain
    }

    /** What went wrong. */
    public enum ErrorCode {
        SessionStateFailed
    }

    private final Domain errorDomain;
    private final ErrorCode errorCode;
    private final String message;

    OpentokError(Domain errorDomain, ErrorCode errorCode, String message) {
        this.errorDomain = errorDomain;
        this.errorCode = errorCode;
        this.message = message;
    }

    public Domain getErrorDomain() {
        return errorDomain;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
