/*
 * Mutable holder for one order entry; fields default to empty, zero or false.
 */
package com.zenbeto.mango_operation.bean

class OrderListBean {
    var _id: String = ""
    var createdAt: String = ""
    var callCount: Int = 0
    var userName: String = ""
    var userTel: String = ""
    var gender: String = ""
    var isCall: Boolean = false
    var isScanQR: Boolean = false
    /**
     * Stays null until assigned.
     */
    var lngLat: List<Double>? = null
}
