/*
 * One operation record with operator, time, remarks and an optional FindStock, null by default.
 */
package com.zenbeto.mango_operation.bean

class BikeMoreBean {
    var _id: String = ""
    var operatedAt: String = ""

    var operateRemark: String = ""

    var operatorName: String = ""
    var description: String = ""
    var findStock: FindStock? = null

}
