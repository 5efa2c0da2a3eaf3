/*
 * Orders MaybePoint items by the iBStr form of scannedAt, largest first.
 */
package com.zenbeto.mango_operation.activities.bike

import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango_operation.bean.MaybePoint
import kotlin.comparisons.compareValues

class MaybePointScannedAtComparator : Comparator<MaybePoint> {
    override
    fun compare(o1: MaybePoint, o2: MaybePoint): Int {
        // Swapping o1 and o2 reverses natural order, so "b" sorts before "a".
        return compareValues(o2.scannedAt.iBStr(), o1.scannedAt.iBStr())
    }
}
