package com.thread.TURBO.model

/**
 * Data class equality and hashing compare all three strings.
 */
data class WebSocketMessage(
    val participantId: String,
    val notification: String,
    val actionType: String
)
