package com.thread.TURBO.model

/**
 * The cancel request time and its zone are kept as separate strings, so no format is enforced
 * here.
 */
data class AccountDeletion(
    val participantId: String,
    val email: String,
    val languageId: String,
    val countryId: String,
    val siteId: String,
    val studyId: String,
    val cancelRequestTimeLocal: String,
    val cancelRequestTimeZone: String
)
