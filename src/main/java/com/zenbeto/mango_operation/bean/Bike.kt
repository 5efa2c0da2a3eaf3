/*
 * Holds the state of one bike as a tree of mutable beans with no methods and nothing computed. The
 * outer class carries battery position, latest order, operation records, order path and suspicious
 * points. Nested classes model the stock record (state, location, battery, brake check, damages),
 * its battery and box info. Every property has a default of empty string, zero, false or null, so
 * an empty instance is valid, but callers must null-check nested objects before reading deeper
 * fields.
 */
package com.zenbeto.mango_operation.bean

import com.zenbeto.mango.core.bean.Location
import com.zenbeto.mango.core.bean.LockVinBean
import com.zenbeto.mango.core.bean.NumberBean
import com.zenbeto.mango.core.bean.Order
import com.zenbeto.mango.core.bean.SpecialTask
import com.zenbeto.mango.core.bean.Style
import com.zenbeto.mango_operation.bean.StockDamage
import com.zenbeto.mango.core.bean.Task

/**
 * 单车信息
 */
class Bike {
    /**
     * Battery is kept as a String here, apart from the numeric power and voltage in StokeBattery.
     */
    var battery: String = ""
    var batteryLocation: BatteryLocation? = null
    var stock: BrakeStoke? = null
    var isWorking: Boolean = false
    var latestOrder: Order? = null
    var latestFindStockRecord: OperationBikeRecode? = null
    var latestUpdatedLocateRecord: OperationBikeRecode? = null
    /**
     * Each inner list is one point; Number admits both integer and decimal values.
     */
    var latestOrderPath: List<List<Number>>? = null
    var suspiciousPoints: List<com.zenbeto.mango_operation.bean.MaybePoint>?=null

    class BatteryLocation {
        /**
         * Nullable list with no length check, so readers must check its size before indexing.
         */
        var lngLat: List<Double>? = null
        var direction: Int = 0 //角度
        var time: String = "" //  时间
        var speed: Int = 0
    }

    class BrakeStoke {
        var _id: String = ""
        var insideForbiddenArea: Boolean = false //禁停区
        var insideProhibitedArea: Boolean = false //禁行区
        var isSelfTask: Boolean = false
        var unUseReason: Int = 0
        var taskList: List<com.zenbeto.mango.core.bean.Task>? =null
        var specialTasks: List<SpecialTask>? = null

        var batteryLockOn: Boolean = false
        var shouldCheck: Boolean = false
        var brakeCheck:BrakeCheck?=null
        /**
         * Outer list groups damage entries, inner lists hold StockDamage items; either level may
         * be empty or null.
         */
        var damages: List<List<StockDamage>>? =null
        var isOnline: Boolean = false  //在线离线状态
        var box: String = "" //关联箱子
        var battery: StokeBattery? = null //关联电池
        var lockVin: LockVinBean? = null
        var boxAppVersion: String = ""
        /**
         * Plain Int code with no mapping in this class; 0 is the default.
         */
        var state: Int = 0 //单车状态
        var location: Location?=null //车的位置
        /**
         * Kept separate from location; both are nullable and set independently.
         */
        var fixedLocation: Location? = null
        var isSuspectedDamage: Boolean = false
        var alt: Double = 0.0                   //高度
        var accOn: Boolean = false
        var speed: Double = 0.0
        var signal: Double = 0.0  //信号强度
        var direction: Double = 0.0
        var latestScannedAt: String = ""
        var powerUnlink: Boolean = false
        var isMedic: Boolean = false
        var outsideRegion: Boolean = false
        var lockOn: Boolean = false
        var M5HighestSpeed: Double = 0.0
        var bonus: String = ""
        var repairStatus:Int = 0
        var locate: Int = 0
        var number: NumberBean?=null
        var inspectorName:String = ""
        var inspectorTel:String = ""

        /**
         * A String here, while StokeBattery.style is a Style object.
         */
        var style: String = ""



        class StokeBattery {
            var _id: String? = null
            /**
             * Long, while lastRechargeTotalMileage is an Int.
             */
            var mileage: Long=0
            var voltage: Double = 0.0
            var power: Double = 0.0
            var isLowPower: Boolean = false
            var isLowPowerWarning: Boolean = false
            var lastRechargedAt: String? = null
            var lastRechargePower: Int = 0
            var lastRechargeTotalMileage: Int = 0
            var spongeMat: Boolean = false
            var truePower: Double = 0.0
            var style: Style? = null
        }

        /**
         * Reaching the checker's name needs the chain brakeCheck?.checker?.cert?.name, since every
         * link may be null.
         */
        class BrakeCheck {
            var checker: Checker? = null
            var time: String = ""

            class Checker {
                var cert: Cert? = null

                class Cert {
                    var name: String = ""
                }

            }
        }
    }

    /**
     * Distinct from BrakeStoke.box, which is a String.
     */
    var box:MyBox?=null

    class MyBox {
        var info: Info? = null

        class Info {
            var dataSource:Int = 0
        }
    }

}
