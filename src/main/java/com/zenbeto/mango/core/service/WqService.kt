package com.zenbeto.mango.core.service

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Message

/**
 * Base service with the same message plumbing as WqActivity: onCreate builds [mHandler] from
 * onInitHandler() and calls onWqCreate().
 */
abstract class WqService : Service() {

    var mHandler: Handler? = null

    abstract fun onInitHandler(): Handler?

    abstract fun wqHandlerMessage(msg: Message)

    abstract fun onWqCreate()

    override fun onCreate() {
        super.onCreate()
        // The handler is set before onWqCreate so that code can post to it; onInitHandler may
        // return null.
        mHandler = onInitHandler()
        onWqCreate()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        super.onDestroy()
        // Queued messages are removed and the handler dropped, so none are delivered after
        // destroy.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
    }
}
