/*
 * Declares the one contract a cluster element must meet: report its position as an AMap LatLng.
 */
package com.zenbeto.mango_operation.imodel

import com.amap.api.maps.model.LatLng

interface ClusterItem {
    /**
     * 返回聚合元素的地理位置
     */
    fun getPosition(): LatLng
}
