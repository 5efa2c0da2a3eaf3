/*
 * Describes one stock's found state with four nullable Task lists, each null until assigned; the
 * flags start false.
 */
package com.zenbeto.mango_operation.bean

import com.zenbeto.mango.core.bean.Task

class FoundInfo {
    var stockNo: String = ""
    var foundAt: String = ""
    var hasFound = false
    var valid = false
    var prevTaskList : List<Task>? = null
    var lastTaskList : List<Task>? = null
    var addedTasks : List<Task>? = null
    var releasedTasks : List<Task>? = null
}
