package com.thread.TURBO.model

import ia.a_2
import ia.c_2

class ESignStatusAPIResponseModel {
    /**
     * Every field defaults to null. errorCode and errorMessage are typed Any, so they accept
     * whatever value type arrives.
     */
    @c_2("data")
    @a_2
    var data: Data? = null


    @c_2("errorCode")
    @a_2
    var errorCode: Any? = null

    @c_2("errorMessage")
    @a_2
    var errorMessage: Any? = null

    @c_2("statusCode")
    @a_2
    var statusCode: Int? = null

    class Data {
        @c_2("orderStatus")
        @a_2
        var orderStatus: String? = null

    }
}
