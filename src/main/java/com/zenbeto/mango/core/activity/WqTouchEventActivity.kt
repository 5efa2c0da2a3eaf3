/*
 * Base activity that registers one event-bus listener for the actions returned by addActions after
 * creation and unregisters it on destroy, passing each received event on to the abstract update.
 */
package com.zenbeto.mango.core.activity

import android.os.Bundle
import com.zenbeto.mango.core.event.EventHelper
import com.zenbeto.mango.core.event.EventListener
import com.zenbeto.mango.core.event.IEventListener
import com.zenbeto.mango.core.event.bean.EventData

/**
 * 事件总线监听的Activity
 */
abstract class WqTouchEventActivity : WqTouchActivity() {

    private var eventListenerInstance: IEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventHelper.register(eventListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventHelper.unRegister(eventListener)
        // Cleared only after unRegister has used the cached listener; reading eventListener
        // afterwards would build a new one.
        eventListenerInstance = null
    }

    /**
     * Created lazily and cached, so register and unRegister get the same instance; addActions is
     * read only when it is first created.
     */
    private val eventListener: IEventListener
        get() {
            if (null == eventListenerInstance) {
                eventListenerInstance = object : EventListener(*addActions()) {
                    override fun update(action: String, data: EventData) {
                        this@WqTouchEventActivity.update(action, data)
                    }
                }
            }
            return eventListenerInstance as IEventListener
        }

    abstract fun update(action: String, data: EventData)

    abstract fun addActions(): Array<String>
}
