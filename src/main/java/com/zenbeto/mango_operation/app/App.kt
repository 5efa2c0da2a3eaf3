/*
 * Sets up the app's background work once per process start. The order is: start location tracking,
 * start MangoService, schedule a repeating alarm that starts the service again, then bind push.
 * The alarm manager and the service PendingIntent are created on first use and cached in fields.
 * That way stopMangoServiceAlarm cancels with the same PendingIntent that startMangoServiceAlarm
 * scheduled.
 */
package com.zenbeto.mango_operation.app

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import com.amap.api.location.AMapLocationClientOption
import com.zenbeto.mango.core.application.BaseApp
import com.zenbeto.mango_operation.app.location.LocationHelper
import com.zenbeto.mango_operation.reciever.XGPushHelper
import com.zenbeto.mango_operation.services.MangoService

class App : BaseApp() {

    /**
     * Filled on first call to getAlarmManager and reused after that.
     */
    private var alarmManager: AlarmManager? = null

    /**
     * Filled on first call to getMangoServiceIntent and reused, so setting and cancelling the
     * alarm use one PendingIntent.
     */
    private var mangoServiceIntent: PendingIntent? = null

    /**
     * 5 × 60 × 1000 = 300000 ms, used both as the first delay and as the repeat interval.
     */
    private val FIVE_MINUTES = 5 * 60 * 1000L

    private fun getAlarmManager(): AlarmManager {
        if (alarmManager == null) {
            alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        }
        return alarmManager!!
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT makes the system return a matching PendingIntent for
     * the same MangoService intent, so AlarmManager.cancel can find the alarm.
     */
    private fun getMangoServiceIntent(): PendingIntent {
        if (mangoServiceIntent == null) {
            mangoServiceIntent = PendingIntent.getService(
                    this,
                    0,
                    Intent(this, MangoService::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT)
        }
        return mangoServiceIntent!!
    }

    override fun onCreate() {
        super.onCreate()
        // 初始化LocationHelper
        initLocationHelper()
        // 如果没有启动MangoService就启动MangoService
        startService(Intent(this, MangoService::class.java))
        // AlarmManager可以待机状况下唤醒Service
        startMangoServiceAlarm()
        // 绑定推送
        initPush()
    }

    private fun initPush() {
        XGPushHelper.bindOneSDK(null)
    }

    private fun initLocationHelper() {
        LocationHelper.install(this)
        // High-accuracy mode, with the recording interval taken from
        // Constant.INTERVAL_LOCATION_RECODE; the two flags go to LocationHelper as given.
        LocationHelper.setLocationOption(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                , false, true, Constant.INTERVAL_LOCATION_RECODE)
        LocationHelper.startLocation()
    }

    /**
     * RTC_WAKEUP fires against wall-clock time and wakes the device. The first start is five
     * minutes from now. On newer Android versions setRepeating alarms are inexact, so the spacing
     * is not guaranteed.
     */
    private fun startMangoServiceAlarm() {
        // 每五分钟唤醒一次MangoService
        getAlarmManager().setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + FIVE_MINUTES, FIVE_MINUTES, getMangoServiceIntent())
    }

    /**
     * Removes only the scheduled alarm; a MangoService that is already running is not stopped
     * here.
     */
    fun stopMangoServiceAlarm() {
        getAlarmManager().cancel(getMangoServiceIntent())
    }

}
