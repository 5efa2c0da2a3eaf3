package com.zenbeto.mango_operation.bean

/**
 * 车辆状态
 */
data class StockStateBean(var number: String = "",var state: String = "已巡检")
