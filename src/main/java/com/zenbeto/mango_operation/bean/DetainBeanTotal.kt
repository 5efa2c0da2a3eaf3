/*
 * Pairs a count with a nullable DetainBean list; neither bounds the other.
 */
package com.zenbeto.mango_operation.bean

class DetainBeanTotal {
    var count = 0
    var items: List<DetainBean>? = null
}
