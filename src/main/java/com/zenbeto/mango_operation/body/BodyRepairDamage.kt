/*
 * Holds a nullable photo string and a remark that defaults to an empty string.
 */
package com.zenbeto.mango_operation.body

class BodyRepairDamage {
    var repairPhoto: String? = null//维修后照片
    var repairRemark = ""//维修后情况说明
}
