// Stand-in for OpenTok's Publisher (com.opentok.android, Vonage Video SDK): a publisher using the
// device camera.
package com.opentok.android;

import android.content.Context;

/** Stand-in: a camera publisher that can switch between the front and back camera. */
public class Publisher extends PublisherKit {
    private boolean frontCamera = true;

    private Publisher(Context context) {
        super(context);
    }

    /** Switches to the other camera. */
    public void cycleCamera() {
        frontCamera = !frontCamera;
    }

    /** Builds a publisher. */
    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Publisher build() {
            return new Publisher(context);
        }
    }
}
