/*
 * Operator and time of a brake check, with its next check result; all outer fields may be null.
 */
package com.zenbeto.mango_operation.bean

class BikeStockBrakeBean {
    var _id: String? = null
    var operator: String? = null
    var operatorName: String? = null
    var operatorTel: String? = null
    var operatedAt: String? = null
    var brakeCheck: BrakeCheckBean? = null
    class BrakeCheckBean {
        var nextCheckResult: Number=0
    }

}
