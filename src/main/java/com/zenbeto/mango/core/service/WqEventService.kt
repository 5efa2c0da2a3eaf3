/*
 * Base service that registers one event listener with EventHelper while it is alive and passes
 * each event it receives to the subclass's update. The listener is built lazily from addActions in
 * onCreate and unregistered in onDestroy.
 */
package com.zenbeto.mango.core.service

import com.zenbeto.mango.core.event.EventHelper
import com.zenbeto.mango.core.event.EventListener
import com.zenbeto.mango.core.event.IEventListener
import com.zenbeto.mango.core.event.bean.EventData

/**
 * @fileName: com.zenbeto.mango.core.service.WqEventService.kt
 */
abstract class WqEventService : WqService() {
    /**
     * Null before onCreate and after onDestroy.
     */
    private var eventListener: IEventListener? = null

    override fun onCreate() {
        super.onCreate()
        EventHelper.register(getEventListener())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the same instance that onCreate registered, then drops it.
        EventHelper.unRegister(getEventListener())
        eventListener = null
    }

    private fun getEventListener(): IEventListener {
        if (eventListener == null) {
            // addActions is read only when the listener is built.
            eventListener = object : EventListener(*addActions()) {
                override fun update(action: String, data: EventData) {
                    this@WqEventService.update(action, data)
                }
            }
        }
        return eventListener!!
    }

    abstract fun addActions(): Array<String>
    abstract fun update(action: String, data: EventData)
}
