/*
 * Adds event subscription to the Umeng touch activity. onCreate registers a listener that
 * subscribes to the subclass's addActions, and onDestroy unregisters it. Incoming events reach the
 * subclass through update.
 */
package com.zenbeto.mango.core.activity

import android.os.Bundle

import com.zenbeto.mango.core.event.EventHelper
import com.zenbeto.mango.core.event.EventListener
import com.zenbeto.mango.core.event.IEventListener
import com.zenbeto.mango.core.event.bean.EventData

abstract class WqUmengTouchEventActivity : WqUmengTouchActivity() {
    private var eventListener: IEventListener? = null

    abstract fun addActions(): Array<String>

    abstract fun update(action: String, data: EventData)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventHelper.register(useEventListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventHelper.unRegister(useEventListener)
        eventListener = null
    }

    /**
     * Created on first access and reused until onDestroy clears it. This keeps register and
     * unRegister working on the same instance, and addActions is evaluated only when the listener
     * is built.
     */
    private val useEventListener: IEventListener
        get() {
            if (eventListener == null) {
                eventListener = object : EventListener(*addActions()) {
                    override fun update(action: String, data: EventData) {
                        this@WqUmengTouchEventActivity.update(action, data)
                    }
                }
            }
            return eventListener!!
        }
}
