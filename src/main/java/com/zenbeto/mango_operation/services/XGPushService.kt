/*
 * Does the same keep-alive work for MangoService as GuardService. On creation it starts and binds
 * MangoService, binds again when the connection drops, stops it on destroy, and returns
 * START_STICKY. Its receiver filter adds push message and feedback actions, Bluetooth state, power
 * plug events, unlock and connectivity changes. KeepAliveReceiver handles only the minute tick, so
 * those other broadcasts reach it and are ignored.
 */
package com.zenbeto.mango_operation.services

import android.annotation.SuppressLint
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.IBinder
import com.zenbeto.mango_operation.KeepAliveAidlInterface
import com.zenbeto.mango_operation.reciever.KeepAliveReceiver

/**
 * 信鸽推送服务
 */
@SuppressLint("Registered")
class XGPushService : Service() {
    private var keepAliveConnection: KeepAliveConnection? = null
    private var keepAliveBinder: KeepAliveBinder? = null
    /**
     * Set in registerKeepAliveReceiver and unregistered in onDestroy; onDestroy checks it for null
     * before unregistering.
     */
    private var receiver: BroadcastReceiver? = null

    /**
     * Clients get a binder whose getProName returns an empty string.
     */
    override fun onBind(intent: Intent?): IBinder? = keepAliveBinder

    override fun onCreate() {
        super.onCreate()
        if (keepAliveBinder == null) {
            keepAliveBinder = KeepAliveBinder()
        }
        keepAliveConnection = KeepAliveConnection()
        // MangoService is started before binding, so it keeps running as a started service apart
        // from this binding.
        startService(Intent(this, MangoService::class.java))
        bindService(Intent(this, MangoService::class.java), keepAliveConnection, Context.BIND_IMPORTANT)
        registerKeepAliveReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (receiver != null) {
            unregisterReceiver(receiver)
        }

        if (keepAliveConnection != null) {
            // Unbinding goes with stopping MangoService, so destroying this service also stops
            // MangoService until a later tick from KeepAliveReceiver starts it again.
            unbindService(keepAliveConnection)
            stopService(Intent(applicationContext, MangoService::class.java))
        }
    }

    inner class KeepAliveBinder : KeepAliveAidlInterface.Stub() {

        override fun getProName(): String {
            return ""
        }
    }

    inner class KeepAliveConnection : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {}

        /**
         * When the connection to MangoService is lost, the service is started again and bound
         * again through the same connection object.
         */
        override fun onServiceDisconnected(name: ComponentName?) {
            startService(Intent(applicationContext, MangoService::class.java))
            bindService(Intent(applicationContext, MangoService::class.java), keepAliveConnection, Context.BIND_IMPORTANT)
        }
    }

    private fun registerKeepAliveReceiver() {
        val intentFilter = IntentFilter(Intent.ACTION_TIME_TICK)
        intentFilter.apply {
            // Each added action reaches KeepAliveReceiver, but only ACTION_TIME_TICK leads to any
            // service being started.
            addAction("com.tencent.android.tpush.action.PUSH_MESSAGE")
            addAction("com.tencent.android.tpush.action.FEEDBACK")
            addAction("android.bluetooth.adapter.action.STATE_CHANGED")//蓝牙连接状态发生变化
            addAction("android.intent.action.ACTION_POWER_CONNECTED")//接通电源
            addAction("android.intent.action.ACTION_POWER_DISCONNECTED")//拔掉电源
            addAction("android.intent.action.USER_PRESENT")//开屏(并且解锁)
            addAction("android.net.conn.CONNECTIVITY_CHANGE")//网络状态改变
        }
        // This is a second KeepAliveReceiver besides GuardService's, so on a tick both may try to
        // start the same missing services.
        receiver = KeepAliveReceiver()
        registerReceiver(receiver, intentFilter)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY means the system may recreate the service after it is killed, and the
        // intent passed in is ignored.
        return Service.START_STICKY
    }
}
