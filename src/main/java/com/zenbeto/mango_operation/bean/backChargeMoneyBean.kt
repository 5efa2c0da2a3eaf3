/*
 * Holds order and bonus amounts; inspectionOrder and sumBonus are strings, keeping decimals like
 * 242.61.
 */
package com.zenbeto.mango_operation.bean

class backChargeMoneyBean {
    /**
     * riderOrder : 12000
     * inspectionOrder : 242.61
     * sumBonus : 12007.24
     */
    var riderOrder: Int = 0
    var inspectionOrder: String = ""
    var sumBonus: String = ""

}
