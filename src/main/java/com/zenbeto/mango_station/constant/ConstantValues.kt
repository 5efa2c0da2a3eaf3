package com.zenbeto.mango_station.constant

/**
 * Holds string keys only; the nested objects are reached through the class name and never need an
 * instance.
 */
class ConstantValues {

    /**
     *基础常量
     */
    object Base {
        /**
         * Key for passing a list of data between screens.
         */
        val DATA_LIST = "data_list"
    }


    /**
     * 扫描相关
     */
    object ScanResult {
        //连续扫码event key
        val EVENT_CONTINUOUS_SCAN = "event_continuous_scan"
        //连续扫码结果 data key
        val CONTINUOUS_SCAN_RESULT = "continuous_scan_result"
    }

    /**
     * 随车投放
     */
    object CarrySupply {
        //投放event key
        val EVENT_BIKE_DELIVERY = "event_bike_delivery"

    }
}
