/*
 * Holds one descriptor string, empty by default.
 */
package com.zenbeto.mango_operation.bean

class PunchCarBean {
    var findStockDescriptor: String = ""
}
