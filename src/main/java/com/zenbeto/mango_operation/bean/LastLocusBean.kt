/*
 * Pairs a working flag with a nullable list of LocusPoint lists.
 */
package com.zenbeto.mango_operation.bean

class LastLocusBean {
    var isWorking: Boolean = false
    var points: List<List<LocusPoint>>? = null
}
