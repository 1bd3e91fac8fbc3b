package com.sydalio.android;

import f2.SydalioCallback;

/**
 * Sync callback that ignores the result; subclasses override onComplete when they need it.
 */
public class DefaultSyncCompletionListener implements SydalioCallback {

    @Override
    public void onComplete(boolean success) {
    }
}
