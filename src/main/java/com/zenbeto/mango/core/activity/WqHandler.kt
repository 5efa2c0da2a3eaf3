package com.zenbeto.mango.core.activity

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

/**
 * The handler of a [WqActivity]: hands each message to the activity's wqHandlerMessage while the
 * activity is alive. A message sent with sendMsgMulti ("wait" set) replaces a queued one of the same
 * what, so repeated sends are handled once.
 */
class WqHandler<T : WqActivity>(activity: T) : Handler(Looper.getMainLooper()) {
    private val ref = WeakReference(activity)

    override fun sendMessageAtTime(msg: Message, uptimeMillis: Long): Boolean {
        if (msg.data?.getBoolean("wait") == true) removeMessages(msg.what)
        return super.sendMessageAtTime(msg, uptimeMillis)
    }

    override fun handleMessage(msg: Message) {
        val activity = ref.get() ?: return
        if (activity.mHandler == null) return
        activity.wqHandlerMessage(msg)
    }
}
