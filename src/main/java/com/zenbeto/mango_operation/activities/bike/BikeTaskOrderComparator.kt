/*
 * Sorts tasks by their BK_TASK_TYPE_MAP order, highest first, because the arguments are swapped:
 * orders 3 and 1 give compareValues(1, 3) < 0, so 3 sorts first. A null task throws.
 */
package com.zenbeto.mango_operation.activities.bike

import com.zenbeto.mango.core.application.Constants
import com.zenbeto.mango.core.bean.Task

import kotlin.comparisons.compareValues

class BikeTaskOrderComparator<T : Task?> : Comparator<T> {

    override fun compare(o: T, o1: T): Int {
        return compareValues(Constants.BK_TASK_TYPE_MAP.order(o1!!.code), Constants.BK_TASK_TYPE_MAP.order(o!!.code))
    }
}
