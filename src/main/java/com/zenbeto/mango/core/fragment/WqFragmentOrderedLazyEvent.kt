/*
 * Adds event listening to the ordered lazy fragment. A listener built from addActions() is
 * registered with EventHelper in onCreate, and every event it receives is passed on to update().
 * The cached instance is unregistered in onDestroy.
 */
package com.zenbeto.mango.core.fragment

import android.os.Bundle
import com.zenbeto.mango.core.event.EventHelper
import com.zenbeto.mango.core.event.EventListener
import com.zenbeto.mango.core.event.IEventListener
import com.zenbeto.mango.core.event.bean.EventData

/**
 * @Description
 * 添加一些事件
 */
abstract class WqFragmentOrderedLazyEvent : WqFragmentOrderedLazy() {

    private var eventListener: IEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventHelper.register(getEventListener())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering happens after super.onDestroy(). Clearing the field afterwards means a
        // later getEventListener() builds a new listener and calls addActions() again.
        EventHelper.unRegister(getEventListener())
        eventListener = null
    }

    /**
     * 获取事件监听
     *
     * @return
     */
    private fun getEventListener(): IEventListener {
        if (eventListener == null)
            // The spread operator passes each action string as a separate vararg element.
            eventListener = object : EventListener(*addActions()) {
                override fun update(action: String, data: EventData) {
                    this@WqFragmentOrderedLazyEvent.update(action, data)
                }
            }
        return eventListener!!
    }

    /**
     * 添加监听的消息
     *
     * @return
     */
    abstract fun addActions(): Array<String>

    /**
     * 收到消息
     *
     * @param action 消息名称
     * @param data   消息携带数据
     */
    abstract fun update(action: String, data: EventData)
}
