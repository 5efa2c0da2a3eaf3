package com.zenbeto.mango.core.fragment

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

/**
 * The handler of a [WqFragment]: hands messages to its wqHandlerMessage while it is attached. A
 * "wait" message replaces a queued "wait" message of the same what (not a posted runnable, whose
 * what is 0 too).
 */
class WqHandlerInFragment<T : WqFragment>(fragment: T) : Handler(Looper.getMainLooper()) {
    private val ref = WeakReference(fragment)

    override fun sendMessageAtTime(msg: Message, uptimeMillis: Long): Boolean {
        if (msg.data?.getBoolean("wait") == true) {
            // removeMessages matches both what and obj, so only earlier wait messages of that what
            // are dropped.
            removeMessages(msg.what, WAIT)
            msg.obj = WAIT
        }
        // sendMessage and sendMessageDelayed both end here, so each of their wait messages is
        // tagged.
        return super.sendMessageAtTime(msg, uptimeMillis)
    }

    private object WAIT

    override fun handleMessage(msg: Message) {
        val fragment = ref.get() ?: return
        // Messages that arrive after the fragment is detached are dropped.
        if (!fragment.isAdded) return
        fragment.wqHandlerMessage(msg)
    }
}
