package com.zenbeto.mango_operation.body

class BodyCreateCode {
    /**
     * type : 1
     * tel : phone number
     */

    var type: Int = 0
    var tel: String = ""
}
