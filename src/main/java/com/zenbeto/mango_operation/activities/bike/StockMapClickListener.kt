/*
 * When clicked, moves OperationActivity's map camera to stockLat/stockLng at zoom 15.5, and does
 * nothing while either string is empty.
 */
package com.zenbeto.mango_operation.activities.bike

import android.view.View

import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.LatLng
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango_operation.R

/**
 * 点击后地图移至 stockLat/stockLng 所指的位置
 */
class StockMapClickListener(private val activity: OperationActivity): View.OnClickListener {

    override fun onClick(v: View) {
        if (activity.stockLat.isEmpty() || activity.stockLng.isEmpty()) return
        tryCatch{
            activity.findViewById<TextureMapView>(R.id.operation_map).map.apply {
                val cameraUpdate = CameraUpdateFactory.newLatLngZoom(LatLng(activity.stockLat.toDouble(),
                    activity.stockLng.toDouble()), 15.5f)
                animateCamera(cameraUpdate)
            }
        }
    }

}
