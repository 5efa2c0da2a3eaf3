/*
 * Carries an area's name, capacity, buffer and photo; the numeric fields accept any Number
 * subtype.
 */
package com.zenbeto.mango_operation.body

class BodyChangeArea {

    var name: String? = null
    var artificialCapacity: Number? = null
    var buffer: Number? = null
    var photo: String? = null
}
