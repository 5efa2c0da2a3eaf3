package com.zenbeto.mango.core.event

import com.zenbeto.mango.core.event.bean.EventData

/**
 * A subscriber of [EventHelper]: receives the events whose action is in [actions].
 */
interface IEventListener {
    val actions: Array<out String>

    /**
     * Runs on the main thread, once for each matching post.
     */
    fun update(action: String, data: EventData)
}
