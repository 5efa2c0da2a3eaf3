/*
 * Holds a hub branch record: id, creation time and a located address.
 */
package com.zenbeto.mango_operation.bean

/**
 * 获取各枢纽分公司返回数据
 */
class CruxBean {
    var location: CrueLocation? = null
    var _id = ""
    var createdAt = ""

    class CrueLocation {
        var lngLat: List<Double>? = null
        var address = ""
    }
}
