package com.thread.TURBO.notification.fcm;

/**
 * Has no members, and final so it cannot be subclassed.
 */
public final class FcmUtils {
}
