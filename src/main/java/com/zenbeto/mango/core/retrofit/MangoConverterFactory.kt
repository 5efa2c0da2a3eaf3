package com.zenbeto.mango.core.retrofit

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Response converter factory: every response body goes through [MangoResponseBodyConverter], which
 * picks the decoding from the method's MangoConvert header.
 */
class MangoConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> =
        MangoResponseBodyConverter(gson, gson.getAdapter(TypeToken.get(type)), annotations)

    companion object {
        fun create(): MangoConverterFactory = MangoConverterFactory(Gson())
    }
}
