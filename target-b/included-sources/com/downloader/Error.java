// Stand-in for PRDownloader's Error (com.mindorks.android:prdownloader): why a download failed.
package com.downloader;

/** Stand-in: a server error (an HTTP error status) or a connection error. */
public class Error {
    private final boolean serverError;
    private final int responseCode;
    private final String serverErrorMessage;

    private Error(boolean serverError, int responseCode, String serverErrorMessage) {
        this.serverError = serverError;
        this.responseCode = responseCode;
        this.serverErrorMessage = serverErrorMessage;
    }

    /** The server answered with an error status; the message is its response body. */
    static Error server(int responseCode, String body) {
        return new Error(true, responseCode, body);
    }

    /** The connection or the file failed; the message is the exception's. */
    static Error connection(Exception exception) {
        return new Error(false, 0, String.valueOf(exception.getMessage()));
    }

    /** The server's error text, or for a connection error the exception's message. */
    public String getServerErrorMessage() {
        return serverErrorMessage;
    }
}
