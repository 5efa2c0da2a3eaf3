package com.zenbeto.mango.core.event

/**
 * Listener that subscribes to the given actions.
 */
abstract class EventListener(vararg actions: String) : IEventListener {
    /**
     * Fixed at construction. Actions match by exact string equality.
     */
    override val actions: Array<out String> = actions
}
