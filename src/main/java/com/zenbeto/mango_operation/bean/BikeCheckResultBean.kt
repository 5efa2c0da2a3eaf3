/*
 * Pairs a bike number with the reason not to recheck it.
 */
package com.zenbeto.mango_operation.bean

class BikeCheckResultBean {
    var number: String = ""
    /**
     * 不复核的原因
     */
    var shouldNotCommitReason: String = ""
}
