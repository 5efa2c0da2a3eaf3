package com.zenbeto.mango.core.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import com.trello.rxlifecycle2.components.support.RxFragment

/**
 * Base fragment: the fragment side of WqActivity's message plumbing. [handler] is the handler built
 * by onInitHandler(); sendMsg/sendMsgMulti put the text under "msg" as the activity does.
 */
abstract class WqFragment : RxFragment() {

    private var mHandler: Handler? = null

    /**
     * Built on first use. A null from onInitHandler falls back to Handler(), which needs a looper
     * on the calling thread.
     */
    val handler: Handler
        get() = mHandler ?: (onInitHandler() ?: Handler()).also { mHandler = it }

    abstract fun onInitHandler(): Handler?

    abstract fun wqHandlerMessage(msg: Message)

    /** The view onCreateView returned; support 28's Fragment lacks requireView(). */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView()")

    /**
     * Sends an empty text, not null.
     */
    fun sendMsg(what: Int) = sendMsg(what, "")

    fun sendMsg(what: Int, msg: String?) {
        handler.sendMessage(Message().also {
            it.what = what
            it.data = Bundle().apply { putString("msg", msg) }
        })
    }

    fun sendMsgMulti(what: Int) {
        handler.sendMessage(Message().also {
            it.what = what
            it.data = Bundle().apply {
                putString("msg", "")
                // Code 0 and the "wait" flag mirror the activity's message; WqHandlerInFragment
                // replaces queued messages by this flag.
                putInt("code", 0)
                putBoolean("wait", true)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops queued messages and the handler; a later use of handler builds a new one.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
    }
}
