package com.zenbeto.mango.core.service

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

/**
 * The handler of a [WqService]: hands messages to its wqHandlerMessage while it is alive.
 */
class WqHandlerInService(service: WqService) : Handler(Looper.getMainLooper()) {
    /**
     * Weak so that queued messages do not keep a destroyed service alive; once it is collected
     * they are dropped.
     */
    private val ref = WeakReference(service)

    override fun handleMessage(msg: Message) {
        ref.get()?.wqHandlerMessage(msg)
    }
}
