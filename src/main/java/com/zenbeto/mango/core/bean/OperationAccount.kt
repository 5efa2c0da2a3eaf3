/*
 * Holds an operations account's state as mutable fields: the login account, driver details,
 * working and driver flags, the stock and battery bags, location, and the off-duty check fields.
 * The nested classes give types to the bags and their items. Object fields start as null, so every
 * reader must null-check them before use.
 */
package com.zenbeto.mango.core.bean

/**
 *
 * 运维车管车
 */
class OperationAccount {
    var user: Account? = null //账号信息
    var stockInfo: StockInAccount? = null //需要处理的库存信息
    var batteryBag: BatteryBag? = null //电池包

    var accountInfo: Driver? = null //司机信息
    var isWorking: Boolean = false //当前是否在工作 默认是不工作
    var stockBag: StockBag? = null //包含待上下的车辆列表

    var isDriver: Boolean = false //当前账号登录的是不是一个司机

    var location: Location? = null

    /** 下班相关属性 */
    var checkStatus: Int = -1
    var inspectionType: Int = -1
    var enableOffDuty: Boolean = false
    var shouldNotCommitReason: String = ""


    /**
     * 库存包
     */
    class StockBag {
        /**
         * total is stored on its own and is not computed from the sizes of the two lists below.
         */
        var total: Int = 0
        var shouldPutOn: List<StockItem>? = null //需要上车列表
        var shouldPullBack: List<StockItem>? = null//需要下车列表
    }

    /**
     * 库存中的车辆
     */
    class StockItem {
        var number: StockNumber? = null
        var _id: String = ""
    }

    /**
     * 车辆编号
     */
    class StockNumber {
        var custom: String = ""
    }
    /**
     * 电池包
     */
    class BatteryBag {
        var total: Int = 0
        var available: Int = 0
        var unavailable: Int = 0
        /**
         * The battery elements are typed Any, so callers must cast them.
         */
        var batteries: List<Any>? = null
        var enable: Boolean = false
    }
}
