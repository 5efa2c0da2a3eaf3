/*
 * Holds two nullable lists of doubles, ne and sw, both null at first.
 */
package com.zenbeto.mango_operation.body

class BodyTaskAllBike {

    /**
     * ne : [0]
     * sw : [0]
     */

    var ne: List<Double>? = null
    var sw: List<Double>? = null

}
