// Stand-in for the Datadog SDK's Credentials (com.datadoghq:dd-sdk-android, telemetry). Kotlin, as
// the app builds it with named arguments.
package com.datadog.android.core.configuration

/** Stand-in: the client token and names the SDK reports under. */
data class Credentials(
    val clientToken: String,
    val envName: String,
    val variant: String,
    val rumApplicationId: String?,
    val serviceName: String?
)
