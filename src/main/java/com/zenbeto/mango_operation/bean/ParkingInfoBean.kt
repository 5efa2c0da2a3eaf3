/*
 * Serializable holder of parking figures; setters are private, so other Kotlin code can read but
 * not assign them.
 */
package com.zenbeto.mango_operation.bean

import java.io.Serializable

class ParkingInfoBean: Serializable {
    // 路网里程
    var roadNetLength: Double = 0.0
        private set
    // 区域面积
    var regionArea: Double = 0.0
        private set
    // 泊位面积
    var parkingLotsArea: Number? = null
        private set
    // 车位总数
    var parkingLotsCount: Double = 0.0
        private set
    // 停车位容量
    var parkingLotCapacity: Double = 0.0
        private set
    var parkingStockRate: Double = 0.0
        private set
    var parkingLotsRate: Double = 0.0
        private set
    // 停车密度
    var paringLotDensity: Double = 0.0
        private set
}
