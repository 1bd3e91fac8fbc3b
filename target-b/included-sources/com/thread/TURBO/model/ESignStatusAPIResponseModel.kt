package com.thread.TURBO.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ESignStatusAPIResponseModel {
    /**
     * Every field defaults to null. errorCode and errorMessage are typed Any, so they accept
     * whatever value type arrives.
     */
    @SerializedName("data")
    @Expose
    var data: Data? = null


    @SerializedName("errorCode")
    @Expose
    var errorCode: Any? = null

    @SerializedName("errorMessage")
    @Expose
    var errorMessage: Any? = null

    @SerializedName("statusCode")
    @Expose
    var statusCode: Int? = null

    class Data {
        @SerializedName("orderStatus")
        @Expose
        var orderStatus: String? = null

    }
}
