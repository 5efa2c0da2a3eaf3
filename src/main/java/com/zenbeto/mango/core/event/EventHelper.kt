package com.zenbeto.mango.core.event

import android.os.Handler
import android.os.Looper
import com.zenbeto.mango.core.event.bean.EventData
import java.util.concurrent.CopyOnWriteArrayList

/**
 * In-process event bus: post(action[, data]) hands the event, on the main thread, to every
 * registered listener that subscribed to the action.
 */
object EventHelper {
    /**
     * Copy-on-write: post walks a snapshot, so a listener may unregister itself inside update.
     */
    private val listeners = CopyOnWriteArrayList<IEventListener>()
    private val main by lazy { Handler(Looper.getMainLooper()) }

    fun register(listener: IEventListener) {
        // Held once; registering twice still needs only one unRegister.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun unRegister(listener: IEventListener) {
        listeners.remove(listener)
    }

    fun post(action: String) = post(action, EventData())

    fun post(action: String, data: EventData) {
        val deliver = Runnable {
            listeners.filter { it.actions.contains(action) }.forEach { it.update(action, data) }
        }
        // On the main thread delivery is immediate and synchronous; from another thread it is
        // queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) deliver.run() else main.post(deliver)
    }
}
