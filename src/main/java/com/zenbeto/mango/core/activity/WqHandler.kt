package com.zenbeto.mango.core.activity

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

/**
 * The handler of a [WqActivity]: hands each message to the activity's wqHandlerMessage while the
 * activity is alive. A message ends the wait for a request, so the loading view shown by
 * showWqDialog is closed first, unless the message was sent with sendMsgMulti ("wait": a tick or
 * partial result while waiting goes on).
 */
class WqHandler<T : WqActivity>(activity: T) : Handler(Looper.getMainLooper()) {
    /**
     * Weak reference, so a queued message does not keep a finished activity in memory.
     */
    private val ref = WeakReference(activity)

    override fun handleMessage(msg: Message) {
        val activity = ref.get() ?: return
        // Once the activity's mHandler is null, messages are dropped.
        if (activity.mHandler == null) return
        // A message without the "wait" flag closes the dialog.
        if (msg.data?.getBoolean("wait") != true) activity.dismissDialog()
        activity.wqHandlerMessage(msg)
    }
}
