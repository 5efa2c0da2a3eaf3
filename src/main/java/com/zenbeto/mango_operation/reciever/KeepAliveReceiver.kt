/*
 * On each minute tick, checks whether MangoService, GuardService and XGPushService are running,
 * looking each up by its fully qualified class name through ServiceUtil.isWorked, and starts any
 * that is missing. Intents with any other action are ignored. GuardService and XGPushService
 * register it at runtime.
 */
package com.zenbeto.mango_operation.reciever

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zenbeto.mango_operation.services.GuardService
import com.zenbeto.mango_operation.services.MangoService
import com.zenbeto.mango_operation.services.XGPushService
import com.wq.app.utils.ServiceUtil

class KeepAliveReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            // ACTION_TIME_TICK arrives once a minute and is delivered only to receivers registered
            // in code, which is how both services register this one.
            Intent.ACTION_TIME_TICK -> {
                if (!ServiceUtil.isWorked("com.zenbeto.mango_operation.services.MangoService", context)) {
                    // The received intent is reused, so setClass retargets it and each started
                    // service gets the tick intent with its action.
                    intent.setClass(context, MangoService::class.java)
                    context.startService(intent)
                }
                if (!ServiceUtil.isWorked("com.zenbeto.mango_operation.services.GuardService", context)) {
                    intent.setClass(context, GuardService::class.java)
                    context.startService(intent)
                }
                if (!ServiceUtil.isWorked("com.zenbeto.mango_operation.services.XGPushService", context)) {
                    intent.setClass(context, XGPushService::class.java)
                    context.startService(intent)
                }
            }
        }
    }
}
