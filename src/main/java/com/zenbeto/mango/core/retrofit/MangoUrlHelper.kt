/*
 * Rewrites every request that passes through the OkHttp interceptor built by install: it picks a
 * base URL and an HMAC secret by key name, signs the request, and adds device and auth headers.
 * install fills two shared lookup maps and creates the interceptor, so it must run before with
 * attaches that interceptor to a client builder. Inside processRequest, the control headers
 * MangoDomain, MangoSign and MangoConvert are read and stripped. The URL is then rebuilt through
 * DefaultUrlParser, and the request is signed with an HMAC over the timestamp, method, path and
 * parameter values.
 */
package com.zenbeto.mango.core.retrofit

import android.os.Build
import com.google.gson.Gson
import com.zenbeto.mango.core.bodyToString
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.application.BaseApp
import com.zenbeto.mango.core.application.Config
import com.zenbeto.mango.core.application.MangoSP
import com.zenbeto.mango.core.bean.HeaderRecode
import com.zenbeto.mango.core.retrofit.parser.DefaultUrlParser
import com.zenbeto.mango.core.retrofit.parser.UrlParser
import com.wq.app.utils.AESUtil
import com.wq.app.utils.WqLog
import com.wq.app.utils.WqUtil
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import java.net.URLEncoder
import java.util.HashMap

/**
 * Retrofit接口域名切换管理器
 *
 */
object MangoUrlHelper {

    /**
     * Maps domain key names to base URLs and is filled only by install. A missing key makes
     * fetchDomain return null, which leaves the request URL untouched.
     */
    private val mDomainHub by lazy { HashMap<String, HttpUrl>() }
    /**
     * Maps sign key names to the secret strings used as the HMAC-SHA256 key in processRequest.
     */
    private val mSignHub by lazy { HashMap<String, String>() }
    private var mEndPoint_header = ""
    private var mUrlParser: UrlParser? = null
    /**
     * Stays null until install runs, and with() adds it as is, so with depends on install having
     * been called first.
     */
    private var mInterceptor: Interceptor? = null

    /**
     * 域名注入入口
     * 工程内务必保证先注入，再调用
     */
    fun install(domains: HashMap<String, HttpUrl>, signs: HashMap<String, String>, endPoint_header: String) {
        mDomainHub.putAll(domains)
        mSignHub.putAll(signs)
        mUrlParser = DefaultUrlParser()
        mEndPoint_header = endPoint_header
        mInterceptor = Interceptor { chain ->
            return@Interceptor chain.proceed(processRequest(chain.request()))
        }
    }

    /**
     * In debug builds the body logger is added before the rewrite interceptor, so it runs first
     * and logs the request before the headers and URL are changed.
     */
    fun with(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        if (WqLog.isDebug())
            builder.addInterceptor(initLogInterceptor())
        return builder.addInterceptor(mInterceptor)
    }

    /**
     * The device ID and phone name are wrapped in tryCatch, so a failure there leaves those fields
     * unset. The cached location floats are widened to Double.
     */
    fun generateHeader(): HeaderRecode {
        val header = HeaderRecode()
        header.plat = "Android"
        header.ver = Build.VERSION.RELEASE
        header.mdl = Build.MODEL
        tryCatch {
            header.udid = WqUtil.getDeviceID(BaseApp.appCt())
        }
        tryCatch {
            header.name = WqUtil.getPhoneName()
        }
        header.appv = WqUtil.getVersionName(BaseApp.appCt())

        val ip = WqUtil.getHostIP()
        header.ip = ip

        header.city = MangoSP.getString(Config.CACHE_LOCATION_CITY)
        header.lng = MangoSP.getFloat(Config.CACHE_LOCATION_LNG).toDouble()
        header.lat = MangoSP.getFloat(Config.CACHE_LOCATION_LAT).toDouble()
        header.heading = MangoSP.getFloat(Config.CACHE_LOCATION_HEAD).toDouble()
        header.accuracy = MangoSP.getFloat(Config.CACHE_LOCATION_ACCURACY).toDouble()
        return header
    }

    private fun initLogInterceptor(): Interceptor {
        return HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)
    }

    internal fun processRequest(request: Request): Request {
        //获取原始的originalRequest
        val originalRequest = request
        //获取originalRequest的创建者builder
        val builder = originalRequest.newBuilder()
        // Each lookup throws IllegalArgumentException if its header is repeated.
        val oldDomain = getKeyFromHeaders(originalRequest, "MangoDomain")
        val signKey = getKeyFromHeaders(originalRequest, "MangoSign")
        val convert = getKeyFromHeaders(originalRequest, "MangoConvert")
        val newUrl: HttpUrl?
        if (oldDomain.isNullOrEmpty())
            newUrl = fetchDomain("domain_mango")
        else {
            builder.removeHeader("MangoDomain")
            newUrl = fetchDomain(oldDomain)
        }
        val sk: String?
        if (signKey.isNullOrEmpty())
            sk = ""
        else {
            builder.removeHeader("MangoSign")
            sk = fetchSign(signKey)
        }
        // MangoConvert is only stripped here and has no other effect.
        if (!convert.isNullOrEmpty())
            builder.removeHeader("MangoConvert")
        if (newUrl != null)
            builder.url(mUrlParser!!.parseUrl(newUrl, originalRequest.url()))
        // Signing happens only when MangoSign is present and names a known, non-empty secret. An
        // unknown key adds no mg-sig, mg-ts or mg-sk headers.
        if (!signKey.isNullOrEmpty()) {
            if (!sk.isNullOrEmpty()) {
                val body = bodyToString(originalRequest.body())
                var bodyJson: JSONObject? = null
                if (body.isNotEmpty())
                    // A body that is not a JSON object leaves bodyJson null, so only query
                    // parameters are signed.
                    tryCatch { bodyJson = JSONObject(body) }
                val ts = System.currentTimeMillis().toString()
                var ske = ""
                val meth = originalRequest.method()
                var sn = ""
                // The path and query are read from the original URL, not the rewritten one.
                val sp = originalRequest.url().encodedPath()
                //query参数
                val query = originalRequest.url()
                val querySet = query.queryParameterNames()
                // Only the first value of each name counts, and empty values are skipped. For
                // example, ?a=1&b= gives ske "query:a," and sn "1,".
                for (encodeName in querySet) {
                    if (!query.queryParameter(encodeName).isNullOrEmpty()) {
                        ske += "query:" + encodeName + ","
                        sn += "${URLEncoder.encode(query.queryParameter(encodeName), "UTF-8")},"
                    }
                }
                //body参数
                if (bodyJson != null) {
                    val bodyKeys = bodyJson!!.keys()
                    for (key in bodyKeys) {
                        // Values are taken through toString, so nested objects and arrays are
                        // signed as their JSON text.
                        if (bodyJson!![key].toString().isNotEmpty()) {
                            ske += "body:" + key + ","
                            sn += "${URLEncoder.encode(bodyJson!![key].toString(), "UTF-8")},"
                        }
                    }
                }
                // Both strings drop their trailing comma, so "query:a," becomes "query:a".
                if (ske.isNotEmpty())
                    ske = ske.substring(0, ske.length - 1)
                if (sn.isNotEmpty())
                    sn = sn.substring(0, sn.length - 1)
                // The fields are joined with newlines, for example "ts\nPOST\n/v1/items\nx,y".
                val encryptString = ts + "\n" + meth + "\n" + sp + "\n" + sn
                val mgsig = AESUtil.HMACSHA256(encryptString, sk!!)
                builder.addHeader("mg-sig", mgsig).addHeader("mg-ts", ts).addHeader("mg-sk", ske)
            }
        }
        val header = generateHeader()

        //头信息AES加密
        if (signKey == "sign_operation")
            builder.addHeader("mg-dvi", AESUtil.encrypt(Config.AES_PSD_ENCRYPT_OPERATION, Gson().toJson(header), Config.AES_VIV_ENCRYPT_OPERATION))
        else
            builder.addHeader("mg-dvi", AESUtil.encrypt(Config.AES_PSD_ENCRYPT_CLIENT, Gson().toJson(header), Config.AES_VIV_ENCRYPT_CLIENT))
        // addHeader appends, so if the caller already set any of these headers, the request
        // carries both values.
        return builder.addHeader("endpoint", mEndPoint_header)
            .addHeader("Connection", "close")
            .addHeader("Authorization", "Bearer ${MangoSP.getString(Config.TOKEN)}")
            .build()
    }

    private fun fetchDomain(domainName: String) = mDomainHub[domainName]
    private fun fetchSign(signName: String) = mSignHub[signName]

    /**
     * Returns null when the header is absent and the single value otherwise. The exception message
     * mentions DomainKey whatever header name is passed.
     */
    private fun getKeyFromHeaders(originalRequest: Request, str: String): String? {
        val headerValues = originalRequest.headers(str)
        return if (headerValues == null || headerValues.size == 0) {
            null
        } else {
            if (headerValues.size > 1) {
                throw IllegalArgumentException("There must be only one DomainKey in headers")
            }
            originalRequest.header(str)
        }
    }
}
