/*
 * Sends each failed location message to analytics as an error, then hands off to a no-argument
 * failure callback.
 */
package com.zenbeto.mango_operation.app.location

import android.content.Context
import com.umeng.analytics.MobclickAgent
import com.zenbeto.mango.core.application.BaseApp
import com.zenbeto.mango.core.iBStr

abstract class WqLocationCallback : LocationCallback {

    override fun locationFailed(s: String) {
        MobclickAgent.reportError(BaseApp.appCt() as Context?, iBStr(s))
        // Runs after the report, so subclasses see the failure only once it is logged.
        locationFailed()
    }

    abstract fun locationFailed()
}
