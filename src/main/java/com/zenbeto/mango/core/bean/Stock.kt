/*
 * Mutable model of one stock vehicle. It holds state and repair codes, power, lock and area flags,
 * signal and motion readings, two locations, battery, number and lock identifiers, pending tasks,
 * special tasks, damages, and inspector details. Objects and lists default to null, strings to
 * empty, numbers to zero and flags to false.
 */
package com.zenbeto.mango.core.bean

import com.zenbeto.mango_operation.bean.StockDamage

/**
 * 库存车辆
 */
class Stock {
    var _id: String = ""
    var state: Int = 0
    var repairStatus: Int = 0
    var isOnline: Boolean = false
    var taskList: List<Task>? = null
    var lockOn: Boolean = false //钥匙是否在车上已经下电
    var accOn: Boolean = false //电源是否开启
    var insideForbiddenArea: Boolean = false //车辆是否在禁训区内
    var insideProhibitedArea: Boolean = false //车辆是否在禁行区内
    var outsideRegion: Boolean = false //车辆是否在区域外
    var specialTasks: List<SpecialTask>? = null//待处理的特殊任务
    var signal: Double = 0.0
    var speed: Double = 0.0
    var direction: Double = 0.0
    var alt: Double = 0.0
    var powerUnlink: Boolean = false
    var location: Location? = null
    var fixedLocation: Location? = null
    var battery: Battery? = null
    var number: NumberBean? = null
    var lockVin: LockVinBean? = null
    var locate: Int = 0 //用来表示车辆是否有GPS
    var shouldCheck: Boolean = false //用来标识车辆是否需要优化检查
    var batteryLockOn: Boolean = false
    /**
     * Damages are grouped as a list of lists of StockDamage, a type from another package. Unlike
     * the other lists here, the outer list is mutable.
     */
    var damages: MutableList<List<StockDamage>>? = null
    var box: String = ""
    var bonus: String = ""
    /**
     * Kept as a raw string with no parsing here, like issuedAt in Task.
     */
    var latestScannedAt:String = ""
    /**
     * 检修人员相关的信息
     */
    var inspectorName:String = ""
    var inspectorTel:String = ""
    var boxAppVersion:String = ""
    //是否是司机自己的车辆
    var isSelfTask: Boolean = false
}
