/*
 * Orders tasks by code using compareValuesBy; both arguments must be non-null.
 */
package com.zenbeto.mango_operation.activities.bike

import com.zenbeto.mango.core.bean.Task

class TaskCodeComparator : Comparator<Task> {
    override fun compare(o1: Task?, o2: Task?): Int {
        return compareValuesBy(o1!!, o2!!) { it.code }
    }
}
