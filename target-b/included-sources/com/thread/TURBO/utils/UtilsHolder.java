package com.thread.TURBO.utils;

/**
 * Declares no members, and being final it cannot be subclassed.
 */
public final class UtilsHolder {
}
