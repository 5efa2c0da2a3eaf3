/*
 * Location, remark and photo are nullable; taskId alone is non-null and defaults to empty.
 */
package com.zenbeto.mango_operation.body

/**
 * 完成特殊任务
 */
class BodyFinishSpecialTask {
    var location: BodyLocation? = null
    var taskId: String = ""
    var remark: String? = null
    var photo: String? = null
}
