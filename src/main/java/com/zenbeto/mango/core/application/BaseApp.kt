/*
 * Base Application that stores itself as a static instance, sets up Umeng analytics and chooses
 * the server environment at startup. modeChange reads app.packageName, so onCreate must assign app
 * before calling it. modeChange maps an environment key to named host URLs and saves the key. It
 * then installs those hosts into MangoRetrofitHelper, together with two signing entries and an
 * endpoint that depends on the package. initModeChange hands the selectable environment keys to
 * ModeChangeHelper under labels.
 */
package com.zenbeto.mango.core.application

import android.support.multidex.MultiDexApplication

import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.zenbeto.mango.core.getHttpUrl
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.retrofit.MangoRetrofitHelper
import com.wq.app.utils.WqLog
import com.wq.app.utils.modechange.ModeChangeHelper

import java.util.HashMap
import java.util.TreeMap

import kotlin.properties.Delegates

import okhttp3.HttpUrl

/**
 * 基础Application
 */
open class BaseApp : MultiDexApplication() {

    companion object {
        /**
         * Application 实例
         */
        private var app: BaseApp by Delegates.notNull()

        fun appCt(): BaseApp = app

        /**
         * 切换环境
         */
        fun modeChange(url: String) {
            val newMode = iBStr(url, Config.ENVIRONMENT_RELEASE)
            // The chosen mode is saved under NOW_ENVIRONMENT, so the next onCreate restores the
            // same environment.
            MangoSP.setString(Config.NOW_ENVIRONMENT, newMode)
            // The default host is always the release mango host, whichever mode is chosen.
            val defHost = Config.HOST_RELEASE_MANGO
            // Keys are domain names such as domain_mango, the same name Biz puts in its
            // MangoDomain header.
            val hosts = HashMap<String, HttpUrl>()
            // Every branch fills domain_mango, domain_gps, domain_battery and domain_250. Only
            // three branches, the local server, one other dev branch and the release fallback,
            // also set domain_500.
            when {
                newMode == Config.ENVIRONMENT_DEV_HONG -> {
                    hosts["domain_mango"] = Config.HOST_DEV_MANGO_HONG.getHttpUrl()
                    hosts["domain_gps"] = Config.HOST_DEV_GPS_HONG.getHttpUrl()
                    hosts["domain_battery"] = Config.HOST_DEV_BATTERY_HONG.getHttpUrl()
                    hosts["domain_250"] = Config.HOST_DEV_250_HONG.getHttpUrl()
                }
                newMode == Config.ENVIRONMENT_DEV_CAO -> {
                    hosts["domain_mango"] = Config.HOST_DEV_MANGO_CAO.getHttpUrl()
                    hosts["domain_gps"] = Config.HOST_DEV_GPS_CAO.getHttpUrl()
                    hosts["domain_battery"] = Config.HOST_DEV_BATTERY_CAO.getHttpUrl()
                    hosts["domain_250"] = Config.HOST_DEV_250_CAO.getHttpUrl()
                }
                newMode == Config.ENVIRONMENT_DEV_LOCAL -> {
                    hosts["domain_mango"] = Config.HOST_DEV_MANGO_LOCAL.getHttpUrl()
                    hosts["domain_gps"] = Config.HOST_DEV_GPS_LOCAL.getHttpUrl()
                    hosts["domain_battery"] = Config.HOST_DEV_BATTERY_LOCAL.getHttpUrl()
                    hosts["domain_250"] = Config.HOST_DEV_250_LOCAL.getHttpUrl()
                    hosts["domain_500"] = Config.HOST_DEV_500_LOCAL.getHttpUrl()
                }
                newMode == Config.ENVIRONMENT_DEV_ZHANG -> {
                    hosts["domain_mango"] = Config.HOST_DEV_MANGO_ZHANG.getHttpUrl()
                    hosts["domain_gps"] = Config.HOST_DEV_GPS_ZHANG.getHttpUrl()
                    hosts["domain_battery"] = Config.HOST_DEV_BATTERY_ZHANG.getHttpUrl()
                    hosts["domain_250"] = Config.HOST_DEV_250_ZHANG.getHttpUrl()
                }
                newMode == Config.ENVIRONMENT_DEV_REN -> {
                    hosts["domain_mango"] = Config.HOST_DEV_MANGO_REN.getHttpUrl()
                    hosts["domain_gps"] = Config.HOST_DEV_GPS_REN.getHttpUrl()
                    hosts["domain_battery"] = Config.HOST_DEV_BATTERY_REN.getHttpUrl()
                    hosts["domain_250"] = Config.HOST_DEV_250_REN.getHttpUrl()
                }
                newMode == Config.ENVIRONMENT_DEV_ZHANG2 -> {
                    hosts["domain_mango"] = Config.HOST_DEV_MANGO_ZHANG2.getHttpUrl()
                    hosts["domain_gps"] = Config.HOST_DEV_GPS_ZHANG2.getHttpUrl()
                    hosts["domain_battery"] = Config.HOST_DEV_BATTERY_ZHANG2.getHttpUrl()
                    hosts["domain_250"] = Config.HOST_DEV_250_ZHANG2.getHttpUrl()
                    hosts["domain_500"] = Config.HOST_DEV_500_ZHANG2.getHttpUrl()
                }
                newMode == Config.ENVIRONMENT_DEV_BAO -> {
                    hosts["domain_mango"] = Config.HOST_DEV_MANGO_BAO.getHttpUrl()
                    hosts["domain_gps"] = Config.HOST_DEV_GPS_BAO.getHttpUrl()
                    hosts["domain_battery"] = Config.HOST_DEV_BATTERY_BAO.getHttpUrl()
                    hosts["domain_250"] = Config.HOST_DEV_250_BAO.getHttpUrl()
                }
                newMode == Config.ENVIRONMENT_DEV_HALI -> {
                    hosts["domain_mango"] = Config.HOST_DEV_MANGO_HALI.getHttpUrl()
                    hosts["domain_gps"] = Config.HOST_DEV_GPS_HALI.getHttpUrl()
                    hosts["domain_battery"] = Config.HOST_DEV_BATTERY_HALI.getHttpUrl()
                    hosts["domain_250"] = Config.HOST_DEV_250_HALI.getHttpUrl()
                }
                newMode == Config.ENVIRONMENT_DEV_HALI_2 -> {
                    hosts["domain_mango"] = Config.HOST_DEV_MANGO_HALI_2.getHttpUrl()
                    hosts["domain_gps"] = Config.HOST_DEV_GPS_HALI_2.getHttpUrl()
                    hosts["domain_battery"] = Config.HOST_DEV_BATTERY_HALI_2.getHttpUrl()
                    hosts["domain_250"] = Config.HOST_DEV_250_HALI_2.getHttpUrl()
                }
                // The pre-production mode reads the HOST_DEV_*_PRE constants.
                newMode == Config.ENVIRONMENT_PRE -> {
                    hosts["domain_mango"] = Config.HOST_DEV_MANGO_PRE.getHttpUrl()
                    hosts["domain_gps"] = Config.HOST_DEV_GPS_PRE.getHttpUrl()
                    hosts["domain_battery"] = Config.HOST_DEV_BATTERY_PRE.getHttpUrl()
                    hosts["domain_250"] = Config.HOST_DEV_250_PRE.getHttpUrl()
                }
                else -> {
                    // Any mode that no branch above matches, release included, gets the release
                    // hosts.
                    hosts["domain_mango"] = Config.HOST_RELEASE_MANGO.getHttpUrl()
                    hosts["domain_gps"] = Config.HOST_RELEASE_GPS.getHttpUrl()
                    hosts["domain_battery"] = Config.HOST_RELEASE_BATTERY.getHttpUrl()
                    hosts["domain_250"] = Config.HOST_RELEASE_250.getHttpUrl()
                    hosts["domain_500"] = Config.HOST_RELEASE_500.getHttpUrl()
                }
            }
            // Only the entry names are set here; the two HMAC-SHA256 values are passed to the
            // helper as they are.
            val encryptMap = HashMap<String, String>()
            encryptMap["sign_client"] = Config.HMAC_SHA256_ENCRYPT_CLIENT
            encryptMap["sign_operation"] = Config.HMAC_SHA256_ENCRYPT_OPERATION
            // The endpoint is picked by package name. The 信号灯 package reuses the 巡检端 endpoint, and
            // any other package gets an empty endpoint.
            MangoRetrofitHelper.install(defHost, hosts, encryptMap, when (app.packageName) {
                Config.巡检端 -> Config.巡检端endPoint
                Config.车检端 -> Config.车检端endPoint
                Config.库管端 -> Config.库管端endPoint
                Config.维修端 -> Config.维修端endPoint
                Config.电池端 -> Config.电池端endPoint
                Config.信号灯 -> Config.巡检端endPoint
                else -> ""
            })
        }

    }

    override fun onCreate() {
        super.onCreate()
        // This must come before modeChange, which reads app.packageName.
        app = this
        // SMS_TIME is reset to 0 on every process start.
        MangoSP.setLong(Config.SMS_TIME, 0)
        // This runs before initUment because initUment uses WqLog.isDebug() to turn Umeng logging
        // on or off.
        WqLog.syncIsDebug(this)
        initUment()
        // This re-applies the environment saved by the last modeChange call.
        modeChange(MangoSP.getString(Config.NOW_ENVIRONMENT))
    }

    /**
     * 初始化友盟
     */
    private fun initUment() {
        MobclickAgent.setScenarioType(this@BaseApp, MobclickAgent.EScenarioType.E_UM_NORMAL)
        UMConfigure.init(this@BaseApp, UMConfigure.DEVICE_TYPE_PHONE, "")
        UMConfigure.setEncryptEnabled(true)
        UMConfigure.setLogEnabled(WqLog.isDebug())
    }

    /**
     * 初始化环境切换
     */
    fun initModeChange() {
        // TreeMap orders labels as strings, not as numbers. "10…" and "11…" sort before "1正式版",
        // because '0' and '1' come before '正' in code-point order.
        ModeChangeHelper.install(TreeMap<String, String>().apply {
            this["1正式版"] = Config.ENVIRONMENT_RELEASE
            this["2测试版本地@ALPHA"] = Config.ENVIRONMENT_DEV_HONG
            this["3测试版本地@BRAVO"] = Config.ENVIRONMENT_DEV_CAO
            this["4测试版本地@CHARLIE"] = Config.ENVIRONMENT_DEV_ZHANG
            this["5测试版本地@DELTA"] = Config.ENVIRONMENT_DEV_REN
            this["6测试版本地服务器"] = Config.ENVIRONMENT_DEV_LOCAL
            this["7测试版本地@CHARLIE2"] = Config.ENVIRONMENT_DEV_ZHANG2
            this["8测试版本地@ECHO"] = Config.ENVIRONMENT_DEV_BAO
            this["9测试版本地@FOXTROT"] = Config.ENVIRONMENT_DEV_HALI
            this["10测试版本地@FOXTROT_2"] = Config.ENVIRONMENT_DEV_HALI_2
            this["11预生产版"] = Config.ENVIRONMENT_PRE
        })
    }
}
