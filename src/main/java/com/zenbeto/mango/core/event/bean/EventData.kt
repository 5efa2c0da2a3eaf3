/*
 * Event values in a HashMap under string keys; addExtra returns this for chaining.
 */
package com.zenbeto.mango.core.event.bean

/**
 * Key/value payload of an event.
 */
class EventData {
    private val extras = HashMap<String, Any?>()

    fun addExtra(key: String, value: Any?): EventData {
        extras[key] = value
        return this
    }

    /**
     * A missing key or non-Boolean value, even the string "true", reads as false.
     */
    fun getBoolean(key: String): Boolean = extras[key] as? Boolean ?: false

    fun getString(key: String): String? = extras[key]?.toString()

    fun getString(key: String, default: String): String = getString(key) ?: default
}
