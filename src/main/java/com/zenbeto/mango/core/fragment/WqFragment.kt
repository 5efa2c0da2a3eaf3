package com.zenbeto.mango.core.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.view.View

/**
 * Base fragment: the fragment side of WqActivity's message plumbing. [handler] is the handler built
 * by onInitHandler(); sendMsg/sendMsgMulti put the text under "msg" as the activity does.
 */
abstract class WqFragment : Fragment() {

    private var mHandler: Handler? = null

    val handler: Handler
        get() = mHandler ?: (onInitHandler() ?: Handler()).also { mHandler = it }

    abstract fun onInitHandler(): Handler?

    abstract fun wqHandlerMessage(msg: Message)

    /** The fragment's view; support 28.0.0's Fragment has no requireView(). */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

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
                putInt("code", 0)
                putBoolean("wait", true)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
    }
}
