/*
 * Base activity that ties one event listener to its own lifecycle. onCreate registers a listener
 * for the actions from addActions, and onDestroy unregisters that same listener. Each event
 * delivered to the listener is passed on to the subclass's update.
 */
package com.zenbeto.mango.core.activity

import android.os.Bundle

import com.zenbeto.mango.core.event.EventHelper
import com.zenbeto.mango.core.event.EventListener
import com.zenbeto.mango.core.event.IEventListener
import com.zenbeto.mango.core.event.bean.EventData

abstract class WqUmengEventActivity : WqUmengActivity() {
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
     * The listener is built lazily on first read, so addActions is called only when the field is
     * null. onDestroy reads the getter and then clears the field, so any later read would build a
     * fresh listener.
     */
    private val useEventListener: IEventListener
        get() {
            if (eventListener == null) {
                eventListener = object : EventListener(*addActions()) {
                    override fun update(action: String, data: EventData) {
                        this@WqUmengEventActivity.update(action, data)
                    }
                }
            }
            return eventListener!!
        }
}
