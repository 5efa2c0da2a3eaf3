/*
 * Holds one case detail as mutable fields with defaults, so every field can be created empty:
 * numbers start at zero, strings empty, and nested objects and lists null. Nested classes group
 * the reporter, two sets of handling photos and two located addresses.
 */
package com.zenbeto.mango_operation.bean

/**
 * 案件详情返回数据
 */
class CaseDetailBean {
    var type = 0
    var randomStopType = 0
    var state = 0
    var company = 0
    var reportTime = ""
    var _id = ""
    var createdAt = ""
    var updatedAt = ""
    var city = ""
    var operator = ""
    var description = ""
    var photos: List<String>? = null
    /**
     * Here the reporter is an object with phone and name parts, unlike the plain string in
     * CaseListBean.
     */
    var reporter: Reporter? = null
    var handleInfo: DetailHandleInfo? = null
    var location: DetailLocation? = null
    /**
     * Kept apart from handleInfo, although both hold only a photo list.
     */
    var handleingInfo: DetailHandIngleInfo? = null

    class Reporter {
        var auth: DetailAuth? = null
        var _id = ""
        var cert: Certs? = null

        class DetailAuth {
            var tel = ""
        }
        class Certs {
            var name = ""
        }
    }
    class DetailHandleInfo {
        var photos: List<String>? = null
    }
    class DetailHandIngleInfo {
        var photos: List<String>? = null
    }
    class DetailLocation {
        var reportLocation: ReportLocation? = null
        var stockAccumulationLocation: StockAccumulationLocation? = null

        class ReportLocation {
            var lngLat: List<Double>? = null
            var address = ""
        }

        class StockAccumulationLocation {
            var lngLat: List<Double>? = null
            var address = ""
        }
    }
}
