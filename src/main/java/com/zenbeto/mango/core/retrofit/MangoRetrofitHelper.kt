/*
 * Holds one lazily built Retrofit instance with shared OkHttp timeouts, a custom converter and
 * RxJava2 call adapters, and creates service proxies from it. install stores the base URL and
 * passes the domain and header setup to MangoUrlHelper. It must run before the first create,
 * because the base URL is read only when the Retrofit instance is first built, and later install
 * calls do not rebuild it.
 */
package com.zenbeto.mango.core.retrofit

import com.zenbeto.mango.core.application.Config
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object MangoRetrofitHelper {
    private var defaultUrl: String = "" // 网络请求默认URL

    private var mRetrofit: Retrofit? = null

    /**
     * 安装网络请求服务帮助类
     */
    fun install(_defaultUrl: String, domains: HashMap<String, HttpUrl>, sings: HashMap<String, String>, endPoint_header: String) {
        defaultUrl = _defaultUrl
        MangoUrlHelper.install(domains, sings, endPoint_header)
    }

    /**
     * 创建代理来实现网络请求模块组件数据请求
     */
    fun <T> create(cls: Class<T>): T? {
        return getRetrofit().create(cls)
    }

    /**
     * 获取Retrofit请求对象
     */
    private fun getRetrofit(): Retrofit {
        if(mRetrofit == null ) {
            // Failed connections are not retried, and every timeout uses the same Config value in
            // seconds.
            val httpClient = MangoUrlHelper.with(OkHttpClient.Builder())
                    .retryOnConnectionFailure(false)
                    // 连接超时
                    .connectTimeout(Config.HTTP_TIME_OUT_BY_SECOND, TimeUnit.SECONDS)
                    // 读取超时
                    .readTimeout(Config.HTTP_TIME_OUT_BY_SECOND, TimeUnit.SECONDS)
                    // 写入超时
                    .writeTimeout(Config.HTTP_TIME_OUT_BY_SECOND, TimeUnit.SECONDS)
                    .build()

            mRetrofit = Retrofit.Builder().baseUrl(defaultUrl)
                    .client(httpClient)
                    .addConverterFactory(MangoConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
        }

        return mRetrofit!!
    }
}
