/*
 * Mutable holder pairing a reason string with an id, both initially empty.
 */
package com.zenbeto.mango_operation.bean

class OnlineReason {

    var reason: String = ""
    var _id: String = ""
}
