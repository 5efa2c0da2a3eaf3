package com.zenbeto.mango_operation.body

class BodyCreateToken {
    /**
     * code : 359260
     * tel : phone number
     */
    var tel    : String? = ""
    var code   : String? = ""
}
