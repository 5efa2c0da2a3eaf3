/*
 * Declares the Retrofit endpoints for login, token handling, verification codes, real-name
 * certification, operator account info and going off duty. Each method returns an unstarted Call
 * that the caller must enqueue or execute, and a Call runs only once. Every method carries three
 * custom headers, MangoDomain, MangoSign and MangoConvert. The operator endpoints send
 * sign_operation and joker_operation, while the others send the client pair.
 */
package com.zenbeto.mango.auth.biz

import android.accounts.Account
import com.zenbeto.mango.core.bean.Jwt
import com.zenbeto.mango.core.bean.OperationAccount
import com.zenbeto.mango.core.bean.Token
import com.zenbeto.mango.core.retrofit.bean.NoBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT

interface BizAuth {
    // 正常下班、 即巡检结束
    @PUT("/operation/v2/account/operator")
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    fun 巡检下班(): Call<NoBody>

    // 自由下班、主动下班
    @PUT("/admin/v3/account/operator/self")
    @Headers("MangoDomain:domain_battery", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    fun 自由下班(): Call<NoBody>

    // 登录获取token
    @POST("client/v1/account/token")
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_client", "MangoConvert:joker_client")
    fun 登录(@Body body: RequestBody): Call<Jwt>

    // 验证token 获取token及额外信息
    @GET("admin/v2/account/token")
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_client", "MangoConvert:joker_client")
    fun 验证Token获取Token及额外信息(): Call<Token>

    // 验证token 是否有效、拿到token信息
    @GET("client/v1/account/token")
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_client", "MangoConvert:joker_client")
    fun 验证token并获取token信息(): Call<Token>

    // 重签token
    @PUT("client/v1/account/token")
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_client", "MangoConvert:joker_client")
    fun 重签Token(): Call<Jwt>


    @POST("client/v1/account/verify")
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_client", "MangoConvert:joker_client")
    fun 获取验证码(@Body body: RequestBody): Call<NoBody>


    @POST("client/v1/account/user/cert")
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_client", "MangoConvert:joker_client")
    fun 实名认证(@Body body: RequestBody): Call<Account>

    @DELETE("client/v1/account/token")
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_client", "MangoConvert:joker_client")
    fun 退出登录(): Call<NoBody>

    // 获取当前登录账户的运营账户信息
    @GET("operation/v2/account/operator")
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    fun 获取运营账户信息(): Call<OperationAccount>
}
