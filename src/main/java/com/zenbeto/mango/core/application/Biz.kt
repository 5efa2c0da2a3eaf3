package com.zenbeto.mango.core.application

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers

/**
 * 配置
 */
interface Biz {
    /**
     * 配置列表
     */
    @Headers("MangoDomain:domain_mango", "MangoConvert:string")
    @GET("config/")
    fun 获取配置列表(): Call<String>
}
