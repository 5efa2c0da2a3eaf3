/*
 * Builds the BizOperation API through MangoRetrofitHelper on the first getAPI call and returns
 * that same instance afterwards; API and api both delegate to it.
 */
package com.zenbeto.mango_operation.biz

import com.zenbeto.mango.core.retrofit.MangoRetrofitHelper

object MangoRetrofit {
    private var bizOperation: BizOperation? = null

    fun getAPI(): BizOperation {
        if (bizOperation == null) {
            bizOperation = MangoRetrofitHelper.create(BizOperation::class.java)
        }
        return bizOperation!!
    }

    val API: BizOperation
        /**
         * Renamed for the JVM because the default getter name getAPI would clash with the function
         * above.
         */
        @JvmName("api") get() = getAPI()

    val api: BizOperation
        @JvmName("apiLowerCase") get() = getAPI()
}
