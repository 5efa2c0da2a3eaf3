/*
 * Holds a list of stock records plus one display flag. The outer object carries that flag and an
 * optional list of nested OpStockBean entries. Each entry gathers one stock's identifiers,
 * position, battery, connectivity, lock states and tasks. Every field starts as an empty string,
 * zero, false or null, so callers must null-check lists and nested objects before reading them.
 */
package com.zenbeto.mango_operation.bean

import com.zenbeto.mango.core.bean.Battery
import com.zenbeto.mango.core.bean.Location
import com.zenbeto.mango.core.bean.LockVinBean
import com.zenbeto.mango.core.bean.NumberBean
import com.zenbeto.mango.core.bean.SpecialTask
import com.zenbeto.mango.core.bean.Task

class OpStock {

    var isLowPowerTaskShowBigIcon: Boolean = false
    var stocks: List<OpStockBean>? = null

    class OpStockBean {

        var _id: String = ""
        var box: String = ""
        var insideForbiddenArea: Boolean = false
        var insideProhibitedArea: Boolean = false
        var inspectorName: String = ""
        var inspectorTel: String = ""
        var latestScannedAt: String = ""
        var bonus: String = ""
        var specialTasks: List<SpecialTask>? = null
        /**
         * Two levels of lists: the optional outer list holds inner lists of StockDamage entries.
         */
        var damages: List<List<StockDamage>>? = null
        var isMedic: Boolean = false
        var location: Location? = null
        /**
         * A second Location kept apart from location; both stay null until assigned.
         */
        var fixedLocation: Location? = null
        var alt: Double = 0.0
        var speed: Double = 0.0
        var direction: Double = 0.0
        var powerUnlink: Boolean = false
        var battery: Battery? = null
        var signal: Double = 0.0
        var isOnline: Boolean = false
        var state: Int = 0
        var locate: Int = 0
        var repairStatus: Int = 0
        var taskList: List<Task>? = null
        var outsideRegion: Boolean = false
        var isSelfTask: Boolean = false
        var number: NumberBean? = null
        var lockVin: LockVinBean? = null
        var lockOn: Boolean = false
        var accOn: Boolean = false
        var batteryLockOn: Boolean = false
        var boxAppVersion: String = ""
        var shouldCheck: Boolean = false
        /**
         * Unlike the other Int fields this one is nullable, so an unset priority differs from
         * zero.
         */
        var lowPowerTaskPriority: Int? = null
    }
}
