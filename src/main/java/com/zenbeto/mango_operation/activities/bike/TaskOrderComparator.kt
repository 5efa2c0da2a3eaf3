/*
 * Sorts tasks by the value BK_TASK_TYPE_MAP.order gives for their code, highest first.
 */
package com.zenbeto.mango_operation.activities.bike

import com.zenbeto.mango.core.application.Constants
import com.zenbeto.mango.core.bean.Task
import kotlin.comparisons.compareValues

class TaskOrderComparator : Comparator<Task> {
    override
    fun compare(o1: Task, o2: Task): Int {
        // o2 goes first in the call, so a task with order 5 sorts ahead of one with order 2.
        return compareValues(
            Constants.BK_TASK_TYPE_MAP.order(o2.code),
            Constants.BK_TASK_TYPE_MAP.order(o1.code)
        )
    }
}
