/*
 * Stock details attached to an account, as counts, flags and strings that start at zero, false or
 * empty.
 */
package com.zenbeto.mango.core.bean

/**
 * 账户中的库存车辆信息
 */
class StockInAccount {
    var source: Int = 0//库存的来源
    var type: Int = 0 //上车后的自定义类型
    var number: String = ""
    var enableToSecondRing: Boolean = false
    /**
     * These availability values are held as strings rather than Booleans, so callers compare them
     * as text.
     */
    var driverAvailable: String = ""//车辆是否可选中推送给司机
    var stockAvailable: String = ""//车辆是否可收回
    var stockLicense: Photo? = null//车辆行驶证图片
    var stockPhoto: String = ""//车辆照片
    var outCount: Int = 0//可以停出去的车辆
    var limit: Boolean = false//是否限制上车
    var enableTime: String = ""
}
