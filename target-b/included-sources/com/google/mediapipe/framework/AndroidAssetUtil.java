// Stand-in for MediaPipe's AndroidAssetUtil (com.google.mediapipe.framework), which hands the asset
// manager to MediaPipe's native code. That native library is not here.
package com.google.mediapipe.framework;

import android.content.Context;

/** Stand-in: the native asset manager set-up, which cannot be made here. */
public class AndroidAssetUtil {
    private AndroidAssetUtil() {
    }

    /** False: there is no native MediaPipe library to hand the assets to. */
    public static boolean initializeNativeAssetManager(Context context) {
        return false;
    }
}
