package com.zenbeto.mango_operation.bean

/**
 * Holds the fields of one stock type; every field has a non-null default, so a missing key leaves
 * an empty string or false.
 */
class StockTypeBean {
    /**
     * _id : 5bce10eab885a465939b5935
     * name : 共享单车
     * number : 0
     * isDefault : false
     */

    var _id: String = ""
    var name: String = ""
    var number: String = ""
    var isDefault: Boolean = false
    var thumbnail: String = ""
}
