package com.thread.TURBO.bridge.body;

import com.google.gson.annotations.SerializedName;

/**
 * Error or status reply from the backend that carries one message.
 */
public class MessageResponse {
    @SerializedName("message")
    private String message;

    @SerializedName("message_key")
    private String message_key;

    public String getMessage() {
        return message;
    }

    /**
     * The key of the message's translation.
     */
    public String getMessage_key() {
        return message_key;
    }
}
