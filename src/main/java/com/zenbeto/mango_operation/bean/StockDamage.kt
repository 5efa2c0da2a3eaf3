/*
 * Records one damage report with submitter, repairer, integer states, string timestamps, photos
 * and remarks, all mutable.
 */
package com.zenbeto.mango_operation.bean

/**
 * 车辆损坏
 */
class StockDamage {

    var repairer: Submitter? = null

    var state: Int = 0

    var stockState: Int = 0

    var submitter: Submitter? = null

    var _id: String = ""

    var createdAt: String = ""

    var repairedAt: String = ""

    var photo: String = ""

    var repairPhoto: String = ""

    var repairRemark: String = ""

    var description: String = ""
}
