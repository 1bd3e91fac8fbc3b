package com.thread.TURBO.bridge.body;

import com.google.gson.annotations.SerializedName;

/**
 * Error or status reply from the backend that carries one message.
 */
public class MessageResponse {
    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
