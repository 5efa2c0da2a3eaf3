/*
 * Typed read and write helpers over SPHelper, each bound to the application context from BaseApp
 * and the store named Config.APP, so every caller shares one set of keys. Reads go to SPHelper on
 * each call, and nothing is cached in this object.
 */
package com.zenbeto.mango.core.application

import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.nN
import com.wq.app.utils.sharepreference.SPHelper

object MangoSP {

    fun getString(name: String): String {
        // The raw value goes through iBStr so the declared non-null String type holds for callers.
        return iBStr(SPHelper.getSPString(BaseApp.appCt(), Config.APP, name))
    }

    fun setString(name: String, value: String) {
        SPHelper.setSPString(BaseApp.appCt(), Config.APP, name, value)
    }

    fun getBoolean(name: String): Boolean {
        return SPHelper.getSPBoolean(BaseApp.appCt(), Config.APP, name)
    }

    fun setBoolean(name: String, value: Boolean) {
        SPHelper.setSPBoolean(BaseApp.appCt(), Config.APP, name, value)
    }

    fun getInt(name: String): Int {
        return SPHelper.getSPInt(BaseApp.appCt(), Config.APP, name)
    }

    fun setInt(name: String, value: Int) {
        SPHelper.setSPInt(BaseApp.appCt(), Config.APP, name, value)
    }

    fun getLong(name: String): Long {
        return SPHelper.getSPLong(BaseApp.appCt(), Config.APP, name)
    }

    fun setLong(name: String, value: Long) {
        SPHelper.setSPLong(BaseApp.appCt(), Config.APP, name, value)
    }

    fun getFloat(name: String): Float {
        return SPHelper.getSPFloat(BaseApp.appCt(), Config.APP, name)
    }

    fun setFloat(name: String, value: Float) {
        SPHelper.setSPFloat(BaseApp.appCt(), Config.APP, name, value)
    }

    fun getList(name: String): List<String> {
        // Wrapped in nN for the same reason, so callers get a List they can use without null
        // checks.
        return nN(SPHelper.getSPList(BaseApp.appCt(), Config.APP, name))
    }

    fun getBeanList(name: String): List<String> {
        return nN(SPHelper.getSPBeanList(BaseApp.appCt(), Config.APP, name))
    }

    fun setList(name: String, value: List<String>) {
        SPHelper.setSPList(BaseApp.appCt(), Config.APP, name, value)
    }

    fun setBeanList(name: String, value: List<Any>) {
        SPHelper.setSPBeanList(BaseApp.appCt(), Config.APP, name, value)
    }

    fun removeKey(name: String) {
        // MangoUpdate calls this to drop the ignored-version mark after the user picks a manual
        // update.
        SPHelper.remoKey(BaseApp.appCt(), Config.APP, name)
    }
}
