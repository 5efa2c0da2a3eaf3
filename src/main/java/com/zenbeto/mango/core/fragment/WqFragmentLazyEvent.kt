/*
 * Adds event listening to the lazy-loading fragment. One listener built from addActions() is
 * registered with EventHelper in onCreate and unregistered in onDestroy. Each event it receives is
 * passed on to update(). The listener is created once and cached, so register and unregister get
 * the same instance.
 */
package com.zenbeto.mango.core.fragment

import android.os.Bundle
import com.zenbeto.mango.core.event.EventHelper
import com.zenbeto.mango.core.event.EventListener
import com.zenbeto.mango.core.event.IEventListener
import com.zenbeto.mango.core.event.bean.EventData

/**
 * @Description
 * 继承WqFragmentLazy，添加自动注册销毁事件的监听
 * 注册时机为 onCreate 方法
 */
abstract class WqFragmentLazyEvent : WqFragmentLazy() {

    private var eventListener: IEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventHelper.register(getEventListener())
    }

    /**
     * 获取事件监听
     * @return
     */
    private fun getEventListener(): IEventListener {
        if (eventListener == null)
            // addActions() runs only when the listener is first built, so actions it returns later
            // are not listened for.
            eventListener = object : EventListener(*addActions()) {
                override fun update(action: String, data: EventData) {
                    this@WqFragmentLazyEvent.update(action, data)
                }
            }
        return eventListener!!
    }

    /**
     * 添加监听的消息
     * @return
     */
    abstract fun addActions(): Array<String>


    /**
     * 收到消息
     * @param action 消息名称
     * @param data 消息携带数据
     */
    abstract fun update(action: String, data: EventData)

    /**
     * 结束时取消监听
     */
    override fun onDestroy() {
        // The listener is unregistered before super.onDestroy() runs, and the cached instance is
        // kept afterwards.
        EventHelper.unRegister(getEventListener())
        super.onDestroy()
    }
}
