package com.zenbeto.mango_operation.body

/**
 * location pairs lngLat with a time, as the sample shows; all fields may be left null.
 */
class BodyApplyForDragBack {
    /**
     * location : {"lngLat":[121.341426,31.09819],"time":"2018-11-05T09:29:12.450Z"}
     * remark : 电动车已拖走
     * photo : video address
     */

    var location: BodyLocation? = null
    var remark: String? = null
    var photo: String? = null
}
