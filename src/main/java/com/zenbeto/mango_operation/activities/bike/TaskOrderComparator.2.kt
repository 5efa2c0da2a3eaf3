package com.zenbeto.mango_operation.activities.bike

import com.zenbeto.mango.core.application.Constants
import com.zenbeto.mango.core.bean.Task

class TaskOrderComparator : Comparator<Task> {
    /**
     * Arguments are swapped, so tasks with a higher type order come first; null tasks throw.
     */
    override fun compare(o1: Task?, o2: Task?): Int =
            compareValuesBy(o2!!, o1!!) { Constants.BK_TASK_TYPE_MAP.order(it.code) }

}
