/*
 * Holds an adjustment's location, message, photo list and isAdd text.
 */
package com.zenbeto.mango_operation.bean

class AddadjustmentBean {
    var location: String = ""

    var message: String = ""

    var photo: List<String>? = null

    var isAdd: String = ""

}
