/*
 * Carries a single lock flag, which stays true unless set otherwise.
 */
package com.zenbeto.mango_operation.body

class BodyBikeVinLock {
    /**
     * lock : false
     */

    var lock: Boolean = true
}
