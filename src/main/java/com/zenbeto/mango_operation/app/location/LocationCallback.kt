package com.zenbeto.mango_operation.app.location

import com.amap.api.location.AMapLocation

/**
 * Receives the fixes of [LocationHelper].
 */
interface LocationCallback {
    fun locationSuccess(aMapLocation: AMapLocation?)

    fun locationFailed(s: String)
}
