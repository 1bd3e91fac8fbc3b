// Stand-in for OpenTok's Subscriber (com.opentok.android, Vonage Video SDK).
package com.opentok.android;

import android.content.Context;

/** Stand-in: a subscriber to one stream. */
public class Subscriber extends SubscriberKit {
    private Subscriber(Context context, Stream stream) {
        super(context, stream);
    }

    /** Builds a subscriber for a stream. */
    public static class Builder {
        private final Context context;
        private final Stream stream;

        public Builder(Context context, Stream stream) {
            this.context = context;
            this.stream = stream;
        }

        public Subscriber build() {
            return new Subscriber(context, stream);
        }
    }
}
