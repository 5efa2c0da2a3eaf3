/*
 * Mutable holder of an id and a number, both starting as empty strings.
 */
package com.zenbeto.mango_operation.bean

class NearBrakeBean {

    var id :String = ""
    var number :String = ""

}
