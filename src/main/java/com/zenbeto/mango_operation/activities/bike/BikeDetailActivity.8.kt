package com.zenbeto.mango_operation.activities.bike

import android.support.v4.content.ContextCompat
import com.amap.api.location.AMapLocation
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.PolygonOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.zenbeto.mango.core.activity.WqUmengEventActivity
import com.zenbeto.mango.core.bean.Path
import com.zenbeto.mango.core.bean.Region
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.location.LocationCallback
import com.zenbeto.mango_operation.app.location.WqLocationCallback

class BikeDetailActivity : WqUmengEventActivity() {

    private var wqLocationCb: LocationCallback? = null
    private var isForceLocation = false
    private var nowAccuracy = 0.0

    private var polygonsMaybePoints: MutableList<Circle>? = null

    private var polylineRegions: MutableList<Polyline>? = null
    private var polylinesCantRide: MutableList<Polyline>? = null
    private var polygonsCantRide: MutableList<Polygon>? = null
    private var polylinesCantStop: MutableList<Polyline>? = null
    private var polygonsCantStop: MutableList<Polygon>? = null

    private var nowZoom = 15.5f

    private fun addPolylineRegion(regions: List<Region>) {
        // Existing region outlines are removed first, so calling this again replaces the outlines
        // instead of stacking duplicates on the map.
        removePolylineRegion()
        for (region in regions) {
            if (region.enable) {
                val latLngs = ArrayList<LatLng>()
                // Each inner list of coordinates becomes its own dotted polyline, but latLngs is
                // never cleared between them, so every later polyline also redraws the points of
                // all earlier lists and regions.
                for (list in (region.path ?: Path::class.java.newInstance()).coordinates.nN()) {
                    // coordinates are stored as [lng, lat]
                    for (latlng in list) {
                        // Index 1 is read as latitude and index 0 as longitude, so a coordinate
                        // with fewer than two entries throws here; unlike the other two builders
                        // there is no [0.0, 0.0] fallback.
                        latLngs.add(LatLng(latlng[1].toDouble(), latlng[0].toDouble()))
                    }
                    getPolylineRegions().add(
                        findViewById<TextureMapView>(R.id.bike_map).map.addPolyline(
                            PolylineOptions()
                                .addAll(latLngs)
                                .zIndex(1f)
                                .width(10F)
                                .setDottedLine(true)
                                .color(ContextCompat.getColor(this, android.R.color.holo_red_light))
                        )
                    )
                }
            }
        }
    }

    private fun removePolylineRegion() {
        for (polyline in getPolylineRegions()) {
            polyline.remove()
        }
        getPolylineRegions().clear()
    }

    private fun addFeaturesCantRide(parkList: List<Region>) {
        removeFeaturesCantRide()
        val latLngs = ArrayList<LatLng>()
        for (bikeRegion in parkList) {
            if (bikeRegion.enable) {
                // latLngs is shared across regions and cleared only per region, so several
                // coordinate lists within one region add up into one growing shape.
                latLngs.clear()
                for (list in (bikeRegion.path ?: Path::class.java.newInstance()).coordinates.nN()) {
                    for (latlng in list) {
                        latLngs.add(
                            LatLng(
                                latlng.nN(arrayListOf(0.0, 0.0))[1].toDouble(),
                                latlng.nN(arrayListOf(0.0, 0.0))[0].toDouble()
                            )
                        )
                    }
                    // The fill sits at z 1.2, under its dotted outline at 2.2 and above the
                    // no-parking fill at 1.1 and the region outline at 1, so no-riding areas draw
                    // over no-parking areas.
                    getPolygonsCantRide().add(
                        findViewById<TextureMapView>(R.id.bike_map).map.addPolygon(
                            PolygonOptions()
                                .addAll(latLngs)
                                .zIndex(1.2f)
                                .visible(nowZoom > 12)
                                .fillColor(ContextCompat.getColor(this, R.color.color_50black))
                                .strokeColor(ContextCompat.getColor(this, R.color.transparent))
                        )
                    )
                    getPolylinesCantRide().add(
                        findViewById<TextureMapView>(R.id.bike_map).map.addPolyline(
                            PolylineOptions()
                                .addAll(latLngs)
                                .zIndex(2.2f)
                                .width(resources.getDimension(R.dimen.pd_4))
                                .visible(nowZoom > 12)
                                .setDottedLine(true)
                                .color(ContextCompat.getColor(this, R.color.color_black_stroke))
                        )
                    )
                }
            }
        }
    }

    /**
     * Every shape is removed from the map before its list is cleared, so no shape stays drawn with
     * nothing left to reach it.
     */
    private fun removeFeaturesCantRide() {
        for (polygon in getPolygonsCantRide()) {
            polygon.remove()
        }
        getPolygonsCantRide().clear()

        for (polygon in getPolylinesCantRide()) {
            polygon.remove()
        }
        getPolylinesCantRide().clear()
    }

    /**
     * The list is created on first use, so callers never see null and removing before anything was
     * added does nothing.
     */
    private fun getPolygonsCantRide(): MutableList<Polygon> {
        if (polygonsCantRide == null) {
            polygonsCantRide = ArrayList()
        }
        return polygonsCantRide!!
    }


    /**
     * Created lazily, like the other shape lists.
     */
    private fun getPolygonsMaybePoints(): MutableList<Circle> {
        if (polygonsMaybePoints == null) {
            polygonsMaybePoints = ArrayList()
        }
        return polygonsMaybePoints!!
    }



    private fun getPolylinesCantRide(): MutableList<Polyline> {
        if (polylinesCantRide == null) {
            polylinesCantRide = ArrayList()
        }
        return polylinesCantRide!!
    }

    private fun addFeaturesCantStop(nearParks: List<Region>) {
        removeFeaturesCantStop()
        // The same accumulation rule applies here: the buffer is cleared per region, not per
        // coordinate list.
        val latLngs = ArrayList<LatLng>()
        for (bikeRegion in nearParks) {
            if (bikeRegion.enable) {
                latLngs.clear()
                for (list in (bikeRegion.path ?: Path::class.java.newInstance()).coordinates.nN()) {
                    for (latlng in list) {
                        latLngs.add(
                            LatLng(
                                latlng.nN(arrayListOf(0.0, 0.0))[1].toDouble(),
                                latlng.nN(arrayListOf(0.0, 0.0))[0].toDouble()
                            )
                        )
                    }
                    getPolylinesCantStop().add(
                        findViewById<TextureMapView>(R.id.bike_map).map.addPolyline(
                            PolylineOptions()
                                .addAll(latLngs)
                                .zIndex(2.1f)
                                .width(resources.getDimension(R.dimen.pd_2))
                                .visible(nowZoom > 12)
                                .setDottedLine(true)
                                .color(ContextCompat.getColor(this, R.color.color_75red))
                        )
                    )
                    getPolygonsCantStop().add(
                        findViewById<TextureMapView>(R.id.bike_map).map.addPolygon(
                            PolygonOptions()
                                .addAll(latLngs)
                                .zIndex(1.1f)
                                .visible(nowZoom > 12)
                                .strokeWidth(0f)
                                .fillColor(ContextCompat.getColor(this, R.color.color_13p3red))
                                .strokeColor(ContextCompat.getColor(this, android.R.color.transparent))
                        )
                    )
                }
            }
        }
    }

    private fun removeFeaturesCantStop() {
        for (polygon in getPolygonsCantStop()) {
            polygon.remove()
        }
        getPolygonsCantStop().clear()

        for (polygon in getPolylinesCantStop()) {
            polygon.remove()
        }
        getPolylinesCantStop().clear()
    }

    private fun getPolygonsCantStop(): MutableList<Polygon> {
        if (polygonsCantStop == null) {
            polygonsCantStop = ArrayList()
        }
        return polygonsCantStop!!
    }

    private fun getPolylinesCantStop(): MutableList<Polyline> {
        if (polylinesCantStop == null) {
            polylinesCantStop = ArrayList()
        }
        return polylinesCantStop!!
    }

    /**
     * Visibility is only switched off here; the shapes stay in their lists so they can be shown
     * again without being rebuilt.
     */
    private fun hideFeaturesCantStop() {
        for (polygon in getPolygonsCantStop()) {
            polygon.isVisible = false
        }
        for (polygon in getPolylinesCantStop()) {
            polygon.isVisible = false
        }
    }

    private fun hideFeaturesCantRide() {
        for (polygon in getPolygonsCantRide()) {
            polygon.isVisible = false
        }
        for (polygon in getPolylinesCantRide()) {
            polygon.isVisible = false
        }
    }

    private fun showFeaturesCantStop() {
        for (polygon in getPolygonsCantStop()) {
            polygon.isVisible = true
        }
        for (polygon in getPolylinesCantStop()) {
            polygon.isVisible = true
        }
    }

    private fun showFeaturesCantRide() {
        for (polygon in getPolygonsCantRide()) {
            polygon.isVisible = true
        }
        for (polygon in getPolylinesCantRide()) {
            polygon.isVisible = true
        }
    }


    /**
     * A single callback is created lazily and reused, so the same instance can be registered and
     * unregistered.
     */
    private fun getWqLocationCb(): LocationCallback {
        if (wqLocationCb == null) {
            wqLocationCb = object : WqLocationCallback() {
                override fun locationSuccess(aMapLocation: AMapLocation?) {
                    // Fixes with a null location or a nonzero error code are dropped without a
                    // message; only locationFailed shows the failure toast.
                    if (aMapLocation != null && aMapLocation.errorCode == 0) {
                        setNowLocation(aMapLocation.latitude, aMapLocation.longitude)
                        nowAccuracy = aMapLocation.accuracy.toDouble()
                        // A forced request is answered once with message 6, and the flag is then
                        // reset, so every later fix reports message 7 until another forced request
                        // sets it again.
                        if (isForceLocation) {
                            sendMsgMulti(6, "", 0)
                            isForceLocation = false
                        } else {
                            sendMsgMulti(7, "", 0)
                        }
                    }
                }

                override fun locationFailed() {
                    shortT("定位失败，请检查网络设置")
                }
            }
        }
        return wqLocationCb!!
    }
}
