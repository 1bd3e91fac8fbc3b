package com.thread.TURBO.bridge.body

import com.google.gson.annotations.SerializedName

/**
 * Deserializes a top-level JSON array; each element maps to one FeatureItem by its serialized
 * field names.
 */
class StudyFeatures : ArrayList<StudyFeatures.FeatureItem>(){
    data class FeatureItem(
        @SerializedName("description")
        val description: String,
        @SerializedName("enabled")
        val enabled: Boolean,
        @SerializedName("featureKey")
        val featureKey: String,
        @SerializedName("featureName")
        val featureName: String
    )
}
