/*
 * Mutable log entry for a stock number, with a type code and three nullable task lists.
 */
package com.zenbeto.mango_operation.bean

import com.zenbeto.mango.core.bean.Task

class OperationLog {
    var stockNo: String = ""
    var description: String = ""
    var operatedAt: String = ""
    var type: Int = 0
    var prevTaskList: List<Task>? = null
    var addedTasks: List<Task>? = null
    var releasedTasks: List<Task>? = null
}
