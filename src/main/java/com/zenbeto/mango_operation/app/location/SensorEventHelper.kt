package com.zenbeto.mango_operation.app.location

import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.Surface
import android.view.WindowManager
import com.amap.api.maps.model.Marker

/**
 * Follows the orientation sensor and turns the "my position" marker to the device's heading.
 */
class SensorEventHelper(activity: Activity?) : SensorEventListener {
    private val context: Context? = activity?.applicationContext
    private val sensorManager = context?.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    private val sensor: Sensor? = sensorManager?.getDefaultSensor(Sensor.TYPE_ORIENTATION)
    private var marker: Marker? = null
    private var lastTime = 0L

    fun registerSensorListener() {
        sensor?.let { sensorManager?.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL) }
    }

    fun unRegisterSensorListener() {
        sensorManager?.unregisterListener(this, sensor)
    }

    fun setCurrentMarker(marker: Marker?) {
        this.marker = marker
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    override fun onSensorChanged(event: SensorEvent) {
        if (System.currentTimeMillis() - lastTime < 100) return
        lastTime = System.currentTimeMillis()
        val rotation = (context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager?)?.defaultDisplay?.rotation ?: Surface.ROTATION_0
        val angle = (event.values[0] + rotation * 90) % 360
        marker?.setRotateAngle(360 - angle)
    }
}
