/*
 * Mutable record of one operation, with its remark, time, operator name, description and optional
 * FindStock.
 */
package com.zenbeto.mango_operation.bean

class OperationBikeRecode {
    var _id: String = ""
    var operateRemark: String = ""
    var operatedAt: String = ""
    var operatorName: String = ""
    var findStock: FindStock? = null
    var description: String = ""
}
