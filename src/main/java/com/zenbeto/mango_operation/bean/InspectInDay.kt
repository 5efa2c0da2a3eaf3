/*
 * Holds a date's check times, Long counters starting at zero and a nullable FoundInfo list.
 */
package com.zenbeto.mango_operation.bean

class InspectInDay {
    var date: String = ""
    var checkIn: String = ""
    var checkOut: String = ""
    var workTime: Double = 0.0
    var finished: Long = 0
    var taskCount: Long = 0
    var putIn: Long = 0
    var difficultFind: Long = 0
    var returnBack: Long = 0
    var wrongCount: Long = 0
    var validCount: Long = 0
    var hasFind: Long = 0
    /**
     * Stored as set; nothing here derives it from finished and taskCount.
     */
    var finishedRate: Double = 0.0
    var foundInfo: List<FoundInfo>? = null
}
