/*
 * Mutable bike search record; remark, photo, failedReason, hasFind and fixLngLat all start null.
 */
package com.zenbeto.mango_operation.body

class BodyFindBikeRecode {
    var remark: String? = null
    var photo: String? = null
    var failedReason: Number? = null
    var hasFind: Boolean? = null
    var fixLngLat: ArrayList<Double>? = null
    /**
     * These three strings are non-null and default to empty.
     */
    var inspectionIssueReason: String = ""
    var inspectionIssueReasonExtra: String = ""
    var failedAddress: String = ""

}
