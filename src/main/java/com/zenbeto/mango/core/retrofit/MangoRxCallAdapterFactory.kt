/*
 * A Retrofit call adapter factory that declines every return type, so Retrofit uses other
 * factories.
 */
package com.zenbeto.mango.core.retrofit

import java.lang.reflect.Type
import retrofit2.CallAdapter
import retrofit2.Retrofit

class MangoRxCallAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type?, annotations: Array<out Annotation>?, retrofit: Retrofit?): CallAdapter<*, *>? {
        return null
    }

}
