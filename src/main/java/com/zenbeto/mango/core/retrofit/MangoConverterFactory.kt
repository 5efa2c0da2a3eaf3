package com.zenbeto.mango.core.retrofit

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.http.Headers
import java.lang.reflect.Proxy
import java.lang.reflect.Type

/**
 * Response converter factory: every response body goes through [MangoResponseBodyConverter], which
 * picks the decoding from the method's MangoConvert header. The converter reads that header from
 * the text of the @Headers annotation as the Android runtime prints it
 * (`@retrofit2.http.Headers(value=[a, b])`); a desktop JVM prints annotations differently, so the
 * annotation is handed on with that text on every runtime.
 */
class MangoConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    /**
     * Each method gets its own converter, with the Gson adapter for its declared type and the
     * annotations after androidText.
     */
    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> =
        MangoResponseBodyConverter(gson, gson.getAdapter(TypeToken.get(type)), annotations.map { androidText(it) }.toTypedArray())

    private fun androidText(a: Annotation): Annotation = if (a !is Headers) a else
        Proxy.newProxyInstance(Headers::class.java.classLoader, arrayOf(Headers::class.java)) { _, m, args ->
            when (m.name) {
                "toString" -> "@retrofit2.http.Headers(value=[${a.value.joinToString(", ")}])"
                "equals" -> a == args?.get(0)
                else -> m.invoke(a, *(args ?: emptyArray()))
            }
        } as Annotation

    companion object {
        /**
         * Uses a Gson with default settings.
         */
        fun create(): MangoConverterFactory = MangoConverterFactory(Gson())
    }
}
