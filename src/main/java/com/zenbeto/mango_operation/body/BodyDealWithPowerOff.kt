/*
 * Carries a single optional remark string, null until set.
 */
package com.zenbeto.mango_operation.body

class BodyDealWithPowerOff {
    /**
     * remark : 请及时处理异常车辆
     */

    var remark: String? = null
}
