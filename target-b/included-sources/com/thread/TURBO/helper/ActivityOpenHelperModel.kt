package com.thread.TURBO.helper

import java.io.Serializable

/**
 * Serializable for Java serialization; equals and copy compare both flags.
 */
data class ActivityOpenHelperModel(val completed: Boolean, val isMultiple: Boolean) : Serializable
