/*
 * Keeps MangoService running. On creation it starts MangoService, binds to it with BIND_IMPORTANT,
 * and starts and binds again whenever that connection is lost. It also registers KeepAliveReceiver
 * for the minute tick, so all three services are checked every minute and restarted if absent.
 * START_STICKY asks the system to recreate it after it is killed.
 */
package com.zenbeto.mango_operation.services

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

class GuardService : Service() {
    /**
     * Created in onCreate and reused by onServiceDisconnected to bind again, so it stays non-null
     * afterwards and onDestroy always unbinds.
     */
    private var keepAliveConnection: KeepAliveConnection? = null
    private var keepAliveBinder: KeepAliveBinder? = null
    private var keepAliveReceiver: BroadcastReceiver? = null
    override fun onBind(intent: Intent?): IBinder? {
        // Clients that bind here get a binder whose getProName returns an empty string.
        return keepAliveBinder
    }

    override fun onCreate() {
        super.onCreate()
        if (keepAliveBinder == null) {
            keepAliveBinder = KeepAliveBinder()
        }
        keepAliveConnection = KeepAliveConnection()
        // Starting MangoService before binding keeps it running as a started service after this
        // binding is released.
        startService(Intent(this, MangoService::class.java))
        bindService(Intent(this, MangoService::class.java), keepAliveConnection, Context.BIND_IMPORTANT)
        registerKeepAliveReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (keepAliveReceiver != null) {
            unregisterReceiver(keepAliveReceiver)
        }

        if (keepAliveConnection != null) {
            // Unbinding is paired with stopService, so destroying this service also stops
            // MangoService until a later tick starts it again.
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
         * Runs when the connection to MangoService is lost; it starts the service again and binds
         * again through the same connection object.
         */
        override fun onServiceDisconnected(name: ComponentName?) {
            startService(Intent(applicationContext, MangoService::class.java))
            bindService(Intent(applicationContext, MangoService::class.java), keepAliveConnection, Context.BIND_IMPORTANT)
        }
    }

    private fun registerKeepAliveReceiver() {
        // Only the minute tick is filtered here, which is the one action KeepAliveReceiver acts
        // on.
        val intentFilter = IntentFilter(Intent.ACTION_TIME_TICK)
        keepAliveReceiver = KeepAliveReceiver()
        registerReceiver(keepAliveReceiver, intentFilter)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY means the system may recreate the service with a null intent, which is
        // ignored here.
        return Service.START_STICKY
    }
}
