/*
 * Holds one dynamic partition record; two geometry fields share one nested type.
 */
package com.zenbeto.mango_operation.bean

/**
 * 动态分区点返回数据
 */
class BlockRegioniBean {
    var gcj02Geometry: Gcj02Geometry? = null
    var geometry: Gcj02Geometry? = null
    var _id = ""
    var checkStatus = -1
    var enable = true
    var updatedAt = ""

    class Gcj02Geometry {
        /**
         * Nested Double lists three levels deep, null until assigned.
         */
        var coordinates: List<List<List<Double>>>? = null
    }
}
