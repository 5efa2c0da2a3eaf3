/*
 * Pairs a count with a nullable list of T; nothing in the class keeps the two in step.
 */
package com.zenbeto.mango.core.bean

class BaseGetMany<T> {
    var count:Int = 0
    var items: List<T>? = null
}
