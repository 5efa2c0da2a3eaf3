/*
 * Declares a callback that receives an AMap Marker together with its list of ClusterItem entries.
 */
package com.zenbeto.mango_operation.imodel

import com.amap.api.maps.model.Marker

interface ClusterClickListener {
    fun onClick(marker: Marker, clusterItems: List<ClusterItem>)
}
