package com.zenbeto.mango_operation.app.location

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.zenbeto.mango.core.application.Config
import com.zenbeto.mango.core.application.MangoSP
import java.util.concurrent.atomic.AtomicReference

/**
 * One location client for the whole app. Callbacks are kept by key; a key marked not current
 * (removeCurrentKey, when its screen pauses) gets no fixes until addCurrentKey. Each fix is kept as
 * the last known location and cached for the request headers.
 */
object LocationHelper {
    private var client: AMapLocationClient? = null
    private val callbacks = LinkedHashMap<String, LocationCallback>()
    private val pausedKeys = HashSet<String>()
    private val lastLocation = AtomicReference<AMapLocation>()

    /** The last fix, or null (a platform type, as the callers use it: null-checked, then read). */
    val lastKnowLocation
        @JvmName("lastKnowLocationValue") get() = lastLocation.get()

    fun getLastKnowLocation() = lastLocation.get()

    fun install(context: Context) {
        client = AMapLocationClient(context.applicationContext).apply {
            setLocationListener { onLocation(it) }
        }
    }

    fun setLocationOption(mode: AMapLocationClientOption.AMapLocationMode, onceLocation: Boolean, needAddress: Boolean, interval: Long) {
        client?.setLocationOption(AMapLocationClientOption().apply {
            locationMode = mode
            isOnceLocation = onceLocation
            isNeedAddress = needAddress
            this.interval = interval
        })
    }

    fun startLocation() {
        client?.startLocation()
    }

    /** Marks the key current and asks for a fix. */
    fun startLocation(key: String) {
        addCurrentKey(key)
        client?.startLocation()
    }

    fun stopLocation() {
        client?.stopLocation()
    }

    fun addLocationCallback(key: String, cb: LocationCallback) {
        callbacks[key] = cb
    }

    fun removeCurrentCallBack(key: String) {
        callbacks.remove(key)
        pausedKeys.remove(key)
    }

    fun addCurrentKey(key: String) {
        pausedKeys.remove(key)
    }

    fun removeCurrentKey(key: String) {
        pausedKeys.add(key)
    }

    private fun onLocation(location: AMapLocation?) {
        val receivers = callbacks.filterKeys { it !in pausedKeys }.values.toList()
        if (location != null && location.errorCode == 0) {
            lastLocation.set(location)
            MangoSP.setFloat(Config.CACHE_LOCATION_LAT, location.latitude.toFloat())
            MangoSP.setFloat(Config.CACHE_LOCATION_LNG, location.longitude.toFloat())
            MangoSP.setFloat(Config.CACHE_LOCATION_HEAD, location.bearing)
            MangoSP.setFloat(Config.CACHE_LOCATION_ACCURACY, location.accuracy)
            MangoSP.setString(Config.CACHE_LOCATION_CITY, location.city ?: "")
            receivers.forEach { it.locationSuccess(location) }
        } else {
            val reason = location?.errorInfo ?: "定位失败"
            receivers.forEach { it.locationFailed(reason) }
        }
    }
}
