/*
 * Sends authentication requests through MangoRetrofit.APIAuth and caches the returned token and
 * account details in MangoSP, from which the read-only properties below are served. Login stores
 * the returned JWT and decodes its payload for basic fields. It then chains a token-info request
 * that fills in permissions, roles, tables and station name before the caller's callback hears ok.
 * Logout and removeToken clear both the in-memory Token and the stored keys, and
 * recodeTokenInfoLocal and removeToken raise permissionStateChanged. Live Call objects are kept in
 * fields so clearRequest and clearLoginRequest can cancel them.
 */
package com.zenbeto.mango.auth.model

import android.util.Base64
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.umeng.analytics.MobclickAgent
import com.zenbeto.mango.auth.biz.MangoRetrofit
import com.zenbeto.mango.auth.body.BodyCreateCode
import com.zenbeto.mango.auth.body.BodyCreateToken
import com.zenbeto.mango.auth.imodel.IToken
import com.zenbeto.mango.core.application.Config
import com.zenbeto.mango.core.application.MangoSP
import com.zenbeto.mango.core.bean.Jwt
import com.zenbeto.mango.core.bean.Token
import com.zenbeto.mango.core.createBody
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.p2
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango.core.retrofit.bean.NoBody
import com.zenbeto.mango.core.tryCatch
import retrofit2.Call
import retrofit2.Response

object TokenModel : IToken {
    /**
     * Each request stores its latest Call here so it can be cancelled; starting the same request
     * again overwrites the reference, leaving the earlier call out of reach of the cancel methods.
     */
    internal var getCodeCall: Call<NoBody>? = null
    internal var loginCall: Call<Jwt>? = null
    private var logoutCall: Call<NoBody>? = null
    private var reTokenCall: Call<Jwt>? = null
    private var exaTokenCall: Call<Token>? = null
    private var getTokenCall: Call<Token>? = null
    /**获取验证码*/
    override fun requestCode(wqCb: IWqCb, vararg ps: String) {
        wqCb.p2(ps) {
            // ps[0] is the phone number and ps[1] the code type, which must parse as an Int or
            // toInt throws.
            getCodeCall = MangoRetrofit.APIAuth.获取验证码(
                createBody(
                    BodyCreateCode().also {
                        it.tel = ps[0]
                        it.type = ps[1].toInt()
                    }
                )
            ).also {
                it.enqueue(object : WqRetrofitCB<NoBody>() {
                    override fun success(response: Response<NoBody>) {
                        this@p2.ok()
                    }

                    override fun fail(reason: String, code: Int) {
                        this@p2.bad(reason, code)
                    }
                })
            }
        }
    }
    /**登录*/
    override fun requestLogin(wqCb: IWqCb, vararg ps: String) {
        wqCb.p2(ps) {
            // ps[0] is the phone number and ps[1] the received code.
            loginCall = MangoRetrofit.APIAuth.登录(
                createBody(
                    BodyCreateToken().also {
                        it.tel = ps[0]
                        it.code = ps[1]
                    }
                )
            ).also {
                it.enqueue(object : WqRetrofitCB<Jwt>() {
                    override fun success(response: Response<Jwt>) {
                        // Success does not notify the caller yet: the JWT is cached, then the same
                        // callback is passed to requestTokenExaInfo, so ok or bad arrives only
                        // after the token details are fetched.
                        val jwt = response.body().nN()
                        recodeTokenSecretLocal(jwt)
                        requestTokenExaInfo(this@p2)
                    }

                    override fun fail(reason: String, code: Int) {
                        this@p2.bad(reason, code)
                    }
                })
            }
        }

    }
    /**请求登出*/
    override fun requestLogout(wqCb: IWqCb, vararg ps: String) {
        logoutCall = MangoRetrofit.APIAuth.退出登录().also {
            it.enqueue(object : WqRetrofitCB<NoBody>() {
                override fun success(response: Response<NoBody>) {
                    // Local session data is wiped only after the server confirms logout; on
                    // failure the stored token stays in place.
                    removeToken()
                    wqCb.ok()
                }

                override fun fail(reason: String, code: Int) {
                    wqCb.bad(reason, code)
                }
            })
        }
    }
    /**请求重签名*/
    override fun requestReSignToken(wqCb: IWqCb, vararg ps: String) {
        reTokenCall = MangoRetrofit.APIAuth.重签Token().also {
            it.enqueue(object : WqRetrofitCB<Jwt>() {
                override fun success(response: Response<Jwt>) {
                    // A re-signed JWT replaces the stored one and refreshes the basic cached
                    // fields, but permissions, roles and tables are not re-fetched here.
                    val jwt = response.body().nN()
                    recodeTokenSecretLocal(jwt)
                    wqCb.ok()
                }

                override fun fail(reason: String, code: Int) {
                    wqCb.bad(reason, code)
                }
            })
        }
    }
    /**请求得到Token详细信息*/
    override fun requestTokenExaInfo(wqCb: IWqCb, vararg ps: String) {
        exaTokenCall = MangoRetrofit.APIAuth.验证Token获取Token及额外信息().also {
            it.enqueue(object : WqRetrofitCB<Token>() {
                override fun success(response: Response<Token>) {
                    val tk = response.body().nN()
                    // Fills the in-memory Token and the full cache before reporting ok.
                    recodeTokenInfoLocal(tk)
                    wqCb.ok()
                }

                override fun fail(reason: String, code: Int) {
                    wqCb.bad(reason, code)
                }
            })
        }

    }
    /**本地记录登录信息*/
    /*载入Token*/
    internal fun recodeTokenSecretLocal(token: Jwt) {
        // The raw JWT is saved first, so it is kept even when decoding the payload below fails.
        MangoSP.setString(
            Config.TOKEN,
            token.jwt.iBStr()
        )
        val tk = tryCatch {
            // A JWT has three dot-separated parts and index 1 is the payload, e.g. "h.p.s" gives
            // "p"; the URL-safe characters - and _ are mapped back to + and / before standard
            // Base64 decoding.
            val jwtBody = token.jwt.iBStr()
                .split(".")[1]
            val decodeBytes = Base64.decode(
                jwtBody.replace("-", "+").replace("_", "/"), Base64.DEFAULT
            )
            Gson().fromJson(decodeBytes.toString(Charsets.UTF_8), Token::class.java)
        }
        // When tryCatch yields null, for example when there is no second segment, the cached
        // fields keep their old values.
        tk?.let {
            MangoSP.apply {
                setBoolean(Config.CACHE_TOKEN_HAS_VERIFIED, it.hasVerified)
                setString(Config.CACHE_TOKEN_ID, it.id.iBStr())
                setLong(Config.CACHE_TOKEN_EXP, it.exp)
                setString(Config.CACHE_TOKEN_TEL, it.tel.iBStr())
            }
        }
        // tel is read back from MangoSP, so it is the value just written, or the previously stored
        // one when decoding gave nothing.
        MobclickAgent.onProfileSignIn(tel)
    }

    internal fun recodeTokenInfoLocal(tk: Token) {
        // Unlike recodeTokenSecretLocal, this also keeps the Token in memory and stores
        // permissions, roles, tables (as JSON) and station name, then raises
        // permissionStateChanged.
        tokenDetail = tk
        MangoSP.apply {
            setBoolean(Config.CACHE_TOKEN_HAS_VERIFIED, tk.hasVerified)
            setString(Config.CACHE_TOKEN_ID, tk.id.iBStr())
            setLong(Config.CACHE_TOKEN_EXP, tk.exp)
            setString(Config.CACHE_TOKEN_TEL, tk.tel.iBStr())
            setList(Config.CACHE_TOKEN_PERMISSIONS, tk.permissions.nN())
            setList(Config.CACHE_TOKEN_ROLES, tk.roles.nN())
            setString(
                Config.CACHE_TOKEN_TABLES,
                Gson().toJson(tk.tables.nN())
            )
            setString(Config.CACHE_TOKEN_STATIONNAME, tk.stationName.nN())
        }
        permissionStateChanged = true
    }

    private var tokenDetail: Token? = null
    override fun getTokenInfo(): Token {
        // Never returns null: with nothing cached it creates an empty Token and keeps it, so later
        // calls return the same instance until removeToken clears it.
        return tokenDetail ?: Token().also { tokenDetail = it }
    }

    override fun removeToken() {
        tokenDetail = null
        MobclickAgent.onProfileSignOff()
        MangoSP.apply {
            // Keys are reset to empty, false or 0 rather than removed; hasLogin tests the stored
            // ID for emptiness, so it turns false here.
            setString(Config.TOKEN, "")
            setBoolean(Config.CACHE_TOKEN_HAS_VERIFIED, false)
            setString(Config.CACHE_TOKEN_ID, "")
            setLong(Config.CACHE_TOKEN_EXP, 0L)
            setString(Config.CACHE_TOKEN_TEL, "")
            setString(Config.CACHE_TOKEN_TABLES, "")
            setList(Config.CACHE_TOKEN_PERMISSIONS, mutableListOf())
            setList(Config.CACHE_TOKEN_ROLES, mutableListOf())
        }
        permissionStateChanged = true
    }

    fun hasLogin(): Boolean {
        return MangoSP.getString(Config.CACHE_TOKEN_ID).isNotEmpty()
    }

    fun hasVerified(): Boolean {
        return MangoSP.getBoolean(Config.CACHE_TOKEN_HAS_VERIFIED)
    }

    val tel: String
        @JvmName("telValue") get() = MangoSP.getString(Config.CACHE_TOKEN_TEL).iBStr("---")

    val accountId: String
        @JvmName("accountIdValue") get() = MangoSP.getString(Config.CACHE_TOKEN_ID).iBStr()

    fun getTel() = tel

    fun getAccountId() = accountId

    fun getTables() = tables

    /**
     * permissions, roles and tables are read from MangoSP on every access and return a new list
     * each time, so edits to the result are not saved.
     */
    val permissions: MutableList<String>
        get() = MangoSP.getList(Config.CACHE_TOKEN_PERMISSIONS).nN().toMutableList()

    val tables: MutableList<Token.KeyValue>
        @JvmName("tablesValue") get() = tryCatch {
            Gson().fromJson<List<Token.KeyValue>>(
                MangoSP.getString(Config.CACHE_TOKEN_TABLES),
                object : TypeToken<List<Token.KeyValue>>() {}.type
            )
        }.nN().toMutableList().apply {
            // When the parsed list is empty (nothing stored, or tryCatch gave no result), a single
            // default entry with key 5 is supplied, so callers always get at least one table.
            if (isEmpty()) {
                add(Token.KeyValue().also {
                    it.key = 5
                    it.value = "账户"
                })
            }
        }


    private val roles: MutableList<String>
        get() = MangoSP.getList(Config.CACHE_TOKEN_ROLES).nN().toMutableList()

    val stationName: String
        get() {
            return MangoSP.getString(Config.CACHE_TOKEN_STATIONNAME).iBStr()//单位名
        }

    val userName: String
        get() = MangoSP.getString(Config.CACHE_TOKEN_USERNAME).iBStr()//真实姓名

    /**拥有权限标记*/
    var permissionStateChanged: Boolean = true

    //追踪员
    val isTracer: Boolean
        get() = permissions.contains(Config.PERMISSION_TRACER)

    //是否是pr    市场销售
    val isPR: Boolean
        get() = roles.contains(Config.ROLES_PR)

    //是否是城市经理
    val isCityManager: Boolean
        get() = roles.contains(Config.ROLES_CITY_MANAGER)


    /**清除所有请求*/
    override fun clearRequest() {
        // A call is cancelled only if it is not already cancelled, and its field is then cleared
        // so a later clear skips it.
        getCodeCall?.also { if (!it.isCanceled) it.cancel() }
        getCodeCall = null

        loginCall?.also { if (!it.isCanceled) it.cancel() }
        loginCall = null

        logoutCall?.also { if (!it.isCanceled) it.cancel() }
        logoutCall = null

        reTokenCall?.also { if (!it.isCanceled) it.cancel() }
        reTokenCall = null

        getTokenCall?.also { if (!it.isCanceled) it.cancel() }
        getTokenCall = null
    }

    fun clearLoginRequest() {
        // Cancels only the verification-code and login calls, leaving logout, re-sign and
        // token-info requests running.
        getCodeCall?.also { if (!it.isCanceled) it.cancel() }
        getCodeCall = null

        loginCall?.also { if (!it.isCanceled) it.cancel() }
        loginCall = null
    }
}
