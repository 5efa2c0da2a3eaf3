/*
 * Keeps a foreground service alive that tracks location, refreshes operator data on a heartbeat,
 * and streams the operator's position over a socket. onWqCreate registers broadcast receivers,
 * starts location updates, posts the foreground notification, and starts and binds GuardService
 * and XGPushService. A START_SERVICES_REQUEST event starts a Timer that posts message 1096 on
 * every heartbeat. wqHandlerMessage then compares each data type's last-request time stored in
 * MangoSP with its interval and calls the matching request method. Each request method stores its
 * own timestamp before sending, then reports through EventHelper. Every successful location fix
 * also throttles an inspection record upload and sends GPS info over the socket, queuing it while
 * no connection is up.
 */
package com.zenbeto.mango_operation.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.PowerManager
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat

import com.amap.api.location.AMapLocation
import com.google.gson.Gson
import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.auth.helper.AccountHelper
import com.zenbeto.mango.auth.model.TokenModel
import com.zenbeto.mango.core.getHttpUrl
import com.zenbeto.mango.core.sendMsg
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.application.Config
import com.zenbeto.mango.core.application.Constants
import com.zenbeto.mango.core.application.MangoSP
import com.zenbeto.mango.core.event.EventHelper
import com.zenbeto.mango.core.event.bean.EventData
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.MangoUrlHelper
import com.zenbeto.mango.core.service.WqEventService
import com.zenbeto.mango.core.service.WqHandlerInService
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.activities.person.PersonHelper
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.app.location.LocationHelper
import com.zenbeto.mango_operation.app.location.WqLocationCallback
import com.zenbeto.mango_operation.bean.OperatorCurInfo
import com.zenbeto.mango_operation.imodel.ILight
import com.zenbeto.mango_operation.model.BatteriesModel
import com.zenbeto.mango_operation.model.CaseListModel
import com.zenbeto.mango_operation.model.LightModel
import com.zenbeto.mango_operation.model.RegionModel
import com.zenbeto.mango_operation.model.RoadNetModel
import com.zenbeto.mango_operation.model.TaskListModel
import com.zenbeto.mango_operation.reciever.KeepAliveReceiver
import com.wq.app.utils.WqLog

import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter

import java.util.Timer
import java.util.TimerTask

/**
 * Work arrives through two overridden hooks: handler messages in wqHandlerMessage, and event
 * actions (those returned by addActions) in update.
 */
class MangoService : WqEventService() {

    /**
     * The same id creates the channel, builds the Android O+ notification and deletes the channel
     * in onDestroy, so all three must agree.
     */
    private val notificationChannelId = "channel_1"
    private val notificationChannelName = "channel_name_1"

    /**
     * Registered in onWqCreate and unregistered in onDestroy.
     */
    private var receiver: ServiceBroadcastReceiver? = null
    /**
     * Set only by registerKeepAliveReceiver, so onDestroy null-checks it before unregistering.
     */
    private var keepAliveReceiver: BroadcastReceiver? = null
    /**
     * onServiceDisconnected passes this same object back to bindService, so it has to stay set
     * while the service runs; onDestroy clears it after unbinding.
     */
    private var keepAliveConnection: KeepAliveConnection? = null
    private var xgKeepAlive: XGPushKeepAlive? = null

    // 计时器
    private var timer: Timer? = null
    /**
     * Cached by getTimerTask and reused for each Timer that startTimer creates.
     */
    private var timerTask: TimerTask? = null
    /**
     * getSocket creates this lazily, reading the token only at creation. Setting it to null makes
     * the next getSocket build a fresh socket with the current token.
     */
    private var mSocket: Socket? = null
    /**
     * Set true on EVENT_CONNECTING and false on connect, disconnect or error. uploadGpsInfo uses
     * it to tell "just queue" apart from "queue and call startSocket".
     */
    private var isSocketConnecting: Boolean = false

    /**
     * Acquired on the first startSocket and released in onDestroy.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    private var manager: NotificationManager? = null

    /**
     * Time of the last inspection record sent from the location callback. Because it starts at 0,
     * the first fix compares the whole epoch time against LOACTION_CAPTRUE.
     */
    private var currentTime: Long = 0
    /**
     * JSON bodies waiting for the socket to connect. They are drained in insertion order on
     * EVENT_CONNECT.
     */
    private var needGpsInfoList: MutableList<String>? = null

    private var mBikeModel: LightModel? = null

    /**
     * The timer task sends its 1096 ticks through mHandler, which is supplied here.
     */
    override fun onInitHandler(): Handler? {
        return WqHandlerInService(this)
    }

    /**
     * Message 1096 arrives once per heartbeat. Each branch runs its request only when now minus
     * the stored timestamp reaches the interval. Each request writes its timestamp before the
     * network call, so a slow or failing call still waits a full interval. Example: with a 60000
     * ms interval and a stamp at 1000, a tick at 50000 gives 49000 and skips; a tick at 61000
     * gives 60000 and runs.
     */
    override fun wqHandlerMessage(msg: Message) {
        when (msg.what) {
            1096 -> {
                val time = System.currentTimeMillis()
                if (time - MangoSP.getLong(Constant.TIME_STAMP_REQUEST_TASK) >= Constant.INTERVAL_REQUEST_TASK) {
                    requestTasks()
                }
                if (time - MangoSP.getLong(Constant.TIME_STAMP_REQUEST_BATTERY) >= Constant.INTERVAL_REQUEST_BATTERY) {
                    requestBattery()
                }
                if (time - MangoSP.getLong(Constant.TIME_STAMP_REQUEST_ROADNET) >= Constant.INTERVAL_REQUEST_ROADNET) {
                    requestRoadNet()
                }
                if (time - MangoSP.getLong(Constant.TIME_STAMP_REQUEST_BORDER) >= Constant.INTERVAL_REQUEST_BORDER) {
                    requestRegion()
                }
                if (time - MangoSP.getLong(Constant.TIME_STAMP_REQUEST_BORDER_CANT_RIDE) >= Constant.INTERVAL_REQUEST_BORDER_CANT_RIDE) {
                    requestCantRide()
                }
                if (time - MangoSP.getLong(Constant.TIME_REQUSET_CASE) >= Constant.INTERVAL_REQUEST_TASK) {  //和task相同
                    requestCase()
                }
                // Only requestLight updates TIME_REQUSET_LIGHT. While the account is not working,
                // this check keeps passing on every tick but nothing is sent.
                if (time - MangoSP.getLong(Constant.TIME_REQUSET_LIGHT) >= Constant.ONE_MI) {
                    if (AccountHelper.isWorking) {
                        requestLight()
                    }
                }

            }
        }
    }

    /**
     * The receiver is registered before showNotification posts the notification, so its click and
     * dismiss broadcasts have a listener. Each companion service is both started and bound:
     * starting keeps it running independently, and binding lets the connection object notice when
     * it dies.
     */
    override fun onWqCreate() {
        receiver = ServiceBroadcastReceiver()
        // Screen and unlock events come from the system. The two custom actions come from the
        // notification's content and delete PendingIntents.
        var filter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_USER_PRESENT)
            addAction(Constant.FOREGROUND_NOTIFICATION_CLICKED)
            addAction(Constant.FOREGROUND_NOTIFICATION_DISMISS)
        }

        registerReceiver(receiver, filter)

        // The callback is registered before startLocation, so no fix arrives without a listener.
        addLocationCB()
        LocationHelper.startLocation()

        showNotification()
        keepAliveConnection = KeepAliveConnection()
        xgKeepAlive = XGPushKeepAlive()
        startService(Intent(this, GuardService::class.java))
        bindService(Intent(this, GuardService::class.java), keepAliveConnection, Context.BIND_IMPORTANT)

        startService(Intent(this, XGPushService::class.java))
        bindService(Intent(this, XGPushService::class.java), xgKeepAlive, Context.BIND_IMPORTANT)

        registerKeepAliveReceiver()
    }

    /**
     * Every start request restarts XGPushService and reposts the foreground notification.
     * START_STICKY asks the system to recreate the service after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startService(Intent(this, XGPushService::class.java))
        showNotification()
        return START_STICKY
    }

    /**
     * Teardown runs in this order: stop the timer, stop location, delete the channel, unregister
     * both receivers, close the socket, release the wake lock, then unbind and stop each companion
     * service.
     */
    override fun onDestroy() {
        super.onDestroy()

        stopTimer()

        //停止定位
        LocationHelper.stopLocation()

        //删除通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Only on O and later, matching where createNotificationChannel runs.
            getNotificationManager().deleteNotificationChannel(notificationChannelId)
        }
        //注销广播
        unregisterReceiver(receiver)
        keepAliveReceiver?.also {
            unregisterReceiver(it)
        }

        // mSocket is checked directly so that getSocket does not build a new socket just to close
        // it.
        if (mSocket!=null) {
            if (getSocket().connected()== true) {
                getSocket().disconnect()
                getSocket().close()
                mSocket = null
            }
        }

        releaseWakeLock()
        // Unbinds before stopping GuardService, then clears the field.
        keepAliveConnection?.apply {
            unbindService(this)
            this@MangoService.stopService(Intent(this@MangoService, GuardService::class.java))
            keepAliveConnection = null
        }

        xgKeepAlive?.apply {
            unbindService(this)
            this@MangoService.stopService(Intent(this@MangoService, XGPushService::class.java))
            xgKeepAlive = null
        }

    }

    /**
     * Registered under the key "LocationManagerConstantCB". On each successful fix, the inspection
     * record is throttled by LOACTION_CAPTRUE, but GPS info goes out every time. Example: with a
     * 30000 ms interval and the last record at 100000, a fix at 120000 gives 20000, so only
     * uploadGpsInfo runs.
     */
    private fun addLocationCB() {
        LocationHelper.addLocationCallback("LocationManagerConstantCB",
                object : WqLocationCallback() {
                    override fun locationSuccess(aMapLocation: AMapLocation?) {
                        var nowTime: Long = System.currentTimeMillis()
                        if (nowTime - currentTime >= Constant.LOACTION_CAPTRUE) {
                            tryCatch({
                                requestRecodeLocation()
                            })
                            currentTime = nowTime
                        }
                        // The location may be null. uploadGpsInfo then falls back to cached
                        // coordinates.
                        uploadGpsInfo(aMapLocation)
                    }

                    override fun locationFailed() {

                    }
                })
    }

    /**
     * The null check stops a second Timer from stacking when START_SERVICES_REQUEST or
     * REQUEST_LIGHT_MANUALLY arrives repeatedly. The first tick comes one HEART_BEAT after
     * scheduling, then one every HEART_BEAT.
     */
    private fun startTimer() {
        if (timer == null) {
            val timer = Timer()
            timer.schedule(getTimerTask(), Config.HEART_BEAT, Config.HEART_BEAT)
            this.timer = timer
        }
    }

    /**
     * Cancels the Timer and clears it, so a later startTimer creates a new one.
     */
    private fun stopTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    /**
     * Returns the cached task, creating it on first use. run() executes on the Timer's thread and
     * only forwards message 1096 through mHandler, leaving the request work to the handler.
     */
    private fun getTimerTask(): TimerTask {
        timerTask ?: let {
            object : TimerTask() {
                override fun run() {
                    mHandler?.also {
                        sendMsg(it, 1096)
                    }
                }
            }.also { timerTask = it }
        }

        return timerTask!!
    }


    //运营巡检记录
     fun requestRecodeLocation() {
        // Only when logged in: stores CACHE_LOCATION_TIME_STAMP, then sends through PersonHelper.
        // Both callbacks are empty, so the outcome is ignored.
        if (com.zenbeto.mango.auth.model.TokenModel.hasLogin()) {
            MangoSP.setLong(
                Config.CACHE_LOCATION_TIME_STAMP,
                System.currentTimeMillis()
            )
            //授权登录
            PersonHelper.requestSendPerson(object : IWqCbForbidden() {
                override fun ok() {

                }

                override fun error(reason: String, code: Int) {

                }
            })
        }
    }


    /**
     * Stores TIME_REQUSET_LIGHT before requesting. It then posts REQUEST_LIGHT_GET with isGet true
     * on success, or isGet false plus the reason from bad().
     */
    private fun requestLight() {
        if (TokenModel.hasLogin()) {
            MangoSP.setLong(
                Constant.TIME_REQUSET_LIGHT,
                System.currentTimeMillis()
            )
            getLightModel().requestLightTimer(object : IWqCb {
                override fun ok() {
                    EventHelper.post(
                        Constant.REQUEST_LIGHT_GET,
                        EventData().addExtra("isGet", true)
                    )
                }

                override fun bad(reason: String?, code: Int) {
                    EventHelper.post(
                        Constant.REQUEST_LIGHT_GET,
                        EventData().addExtra("isGet", false).addExtra("reason", reason)
                    )
                }

            })

        }

    }

    /**
     *  请求获取当前服务器辖区，服务器获取
     */
    private fun requestRegion() {
        // Only success posts REQUEST_BORDER_GET. On error nothing is posted, so listeners hear
        // nothing until the next interval makes the timer retry.
        if (com.zenbeto.mango.auth.model.TokenModel.hasLogin()) {
            MangoSP.setLong(
                Constant.TIME_STAMP_REQUEST_BORDER,
                System.currentTimeMillis()
            )
            //授权登录
            RegionModel.requestRegions(object : IWqCbForbidden() {
                override fun ok() {
                    EventHelper.post(
                        Constant.REQUEST_BORDER_GET
                    )
                }

                override fun error(reason: String, code: Int) {

                }
            })
        }
    }

    /**
     * Same pattern as requestRegion. Only success posts REQUEST_BORDER_CANT_RIDE_GET.
     */
    private fun requestCantRide() {
        if (com.zenbeto.mango.auth.model.TokenModel.hasLogin()) {
            MangoSP.setLong(
                Constant.TIME_STAMP_REQUEST_BORDER_CANT_RIDE,
                System.currentTimeMillis()
            )
            //授权登录
            RegionModel.requestCantRideRegions(object : IWqCbForbidden() {
                override fun ok() {
                    EventHelper.post(
                        Constant.REQUEST_BORDER_CANT_RIDE_GET
                    )
                }

                override fun error(reason: String, code: Int) {

                }
            })
        }
    }

    /**
     * Builds a new CaseListModel on each call and reports REQUSET_CASE_GET with isGet and, on
     * failure, the reason.
     */
    private fun requestCase() {
        if (TokenModel.hasLogin()) {
            MangoSP.setLong(
                Constant.TIME_REQUSET_CASE,
                System.currentTimeMillis()
            )
            CaseListModel().requestICaseList(object : IWqCb {
                override fun ok() {
                    EventHelper.post(
                        Constant.REQUSET_CASE_GET,
                        EventData().addExtra("isGet", true)
                    )
                }

                override fun bad(reason: String?, code: Int) {
                    EventHelper.post(
                        Constant.REQUSET_CASE_GET,
                        EventData().addExtra("isGet", false).addExtra("reason", reason)
                    )
                }

            })
        }
    }


    /**
     * 请求获取我的任务
     */
    private fun requestTasks() {
        // Posts REQUEST_TASK_GET on both outcomes. The second argument is passed as an empty
        // string.
        if (TokenModel.hasLogin()) {
            MangoSP.setLong(
                Constant.TIME_STAMP_REQUEST_TASK,
                System.currentTimeMillis()
            )
            TaskListModel.requestTasks(object : IWqCbForbidden() {
                override fun ok() {
                    EventHelper.post(Constant.REQUEST_TASK_GET, EventData().addExtra("isGet", true))
                }

                override fun error(reason: String, code: Int) {
                    EventHelper.post(
                        Constant.REQUEST_TASK_GET,
                        EventData().addExtra("isGet", false).addExtra("reason", reason)
                    )
                }
            }, "")
        }
    }

    /**
     * 请求获取电池信息
     */
    private fun requestBattery() {
        // Stamps TIME_STAMP_REQUEST_BATTERY, then reports REQUEST_BATTERY_GET with isGet and, on
        // error, the reason.
        if (TokenModel.hasLogin()) {
            MangoSP.setLong(
                Constant.TIME_STAMP_REQUEST_BATTERY,
                System.currentTimeMillis()
            )
            BatteriesModel.requestMyBatteries(object : IWqCbForbidden() {
                override fun ok() {
                    EventHelper.post(
                        Constant.REQUEST_BATTERY_GET,
                        EventData().addExtra("isGet", true)
                    )
                }

                override fun error(reason: String, code: Int) {
                    EventHelper.post(
                        Constant.REQUEST_BATTERY_GET,
                        EventData().addExtra("isGet", false).addExtra("reason", reason)
                    )
                }
            })
        }
    }

    /**
     * 请求获取路网
     */
    private fun requestRoadNet() {
        // The ROADNET_MORNING flag is read from MangoSP on each call, so a change takes effect on
        // the next request.
        if (TokenModel.hasLogin()) {
            MangoSP.setLong(
                Constant.TIME_STAMP_REQUEST_ROADNET,
                System.currentTimeMillis()
            )
            RoadNetModel.requestRoadNet(object : IWqCbForbidden() {
                override fun ok() {
                    EventHelper.post(
                        Constant.REQUEST_ROADNET_GET,
                        EventData().addExtra("isGet", true)
                    )
                }

                override fun error(reason: String, code: Int) {
                    EventHelper.post(
                        Constant.REQUEST_ROADNET_GET,
                        EventData().addExtra("isGet", false).addExtra("reason", reason)
                    )
                }
            }, MangoSP.getBoolean(Constant.ROADNET_MORNING))
        }
    }

    /**
     * Creates the LightModel once and hands it out as ILight.
     */
    private fun getLightModel(): ILight {
        if (mBikeModel == null) {
            mBikeModel = LightModel()
        }
        return mBikeModel!!
    }

    /**
     * The event actions this service subscribes to. update handles each of them.
     */
    override fun addActions(): Array<String> {
        return arrayOf(
            Constant.START_SERVICES_REQUEST,
            Constant.REQUEST_TASK_MANUALLY,
            Constant.REQUEST_BATTERY_MANUALLY,
            Constant.REQUEST_ROADNET_MANUALLY,
            Constant.REQUEST_CASE_MANUALLY,
            Constant.REQUEST_LIGHT_MANUALLY
        )
    }

    /**
     * START_SERVICES_REQUEST runs region, cant-ride, tasks and battery at once. Road net, cases
     * and light wait for a timer tick at which their intervals are due. Manual actions skip the
     * interval check but still reset the timestamp, which pushes back the next automatic run.
     * Example: with a 10-minute battery interval, a manual request at minute 5 moves the next
     * automatic one to minute 15.
     */
    override fun update(action: String, data: EventData) {
        when (action) {
        //自动请求一次
            Constant.START_SERVICES_REQUEST -> {
                requestRegion()
                requestCantRide()
                requestTasks()
                requestBattery()
                startTimer()
            }
            Constant.REQUEST_TASK_MANUALLY -> {
                requestTasks()
            }
            Constant.REQUEST_BATTERY_MANUALLY -> {
                requestBattery()
            }
            Constant.REQUEST_ROADNET_MANUALLY -> {
                requestRoadNet()
            }
            Constant.REQUEST_CASE_MANUALLY -> {
                requestCase()
            }
            // Light is the one manual action that also starts the heartbeat timer.
            Constant.REQUEST_LIGHT_MANUALLY -> {
                requestLight()

                startTimer()
            }
        }
    }

    /**
     * On O and later, creates the channel and builds with Notification.Builder; below O, uses
     * NotificationCompat. Both paths call startForeground with id 1, so repeated calls replace one
     * notification.
     */
    private fun showNotification() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
            showHighNotification()
        } else {
            showSimpleNotification()
        }

    }

    /**
     * 创建前台服务通知-兼容低版本
     */
    private fun showSimpleNotification() {
        // A builder without a channel, for versions below O.
        val notification =
            android.support.v4.app.NotificationCompat.Builder(this)
                .setContentTitle("芒果巡检端")
                .setContentText("正在运行中...")
                .setContentIntent(
                    PendingIntent.getBroadcast(
                        this,
                        0,
                        Intent(Constant.FOREGROUND_NOTIFICATION_CLICKED),
                        0
                    )
                )
                .setDeleteIntent(
                    PendingIntent.getBroadcast(
                        this,
                        0,
                        Intent(Constant.FOREGROUND_NOTIFICATION_DISMISS),
                        0
                    )
                )
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        resources,
                        R.drawable.logo_operation
                    )
                )
                .setSmallIcon(R.drawable.logo_operation)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(false)
                .setOngoing(true)
                .build()
        // The flags are OR-ed onto the built notification so it stays ongoing and is kept from
        // being cleared.
        notification.flags = notification.flags or Notification.FLAG_ONGOING_EVENT or Notification.FLAG_NO_CLEAR or Notification.FLAG_FOREGROUND_SERVICE or Notification.FLAG_HIGH_PRIORITY
        // Id 1 is shared with the O+ path, so either path replaces the same notification.
        startForeground(1, notification)
    }

    /**
     * 8.0以上新特性要求
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun createNotificationChannel() {
        // IMPORTANCE_LOW. Creating a channel whose id already exists is allowed, so repeated calls
        // from showNotification do not fail.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel =
                NotificationChannel(
                    notificationChannelId,
                    notificationChannelName,
                    NotificationManager.IMPORTANCE_LOW
                )
            getNotificationManager().createNotificationChannel(mChannel)
        }

    }

    /**
     * Looks up the system NotificationManager once and caches it.
     */
    private fun getNotificationManager(): NotificationManager {
        if (manager == null) {
            manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        return manager!!

    }

    /**
     * 创建前台服务通知-兼容高版本8.0
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun showHighNotification() {
        // Builds on notificationChannelId, which createNotificationChannel must have created
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val notification =
                Notification.Builder(this, notificationChannelId)
                    .setContentTitle("芒果巡检端")
                    .setContentText("正在运行中...")
                    .setContentIntent(
                        PendingIntent.getBroadcast(
                            this,
                            0,
                            Intent(Constant.FOREGROUND_NOTIFICATION_CLICKED),
                            0
                        )
                    )
                    .setDeleteIntent(
                        PendingIntent.getBroadcast(
                            this,
                            0,
                            Intent(Constant.FOREGROUND_NOTIFICATION_DISMISS),
                            0
                        )
                    )
                    .setLargeIcon(
                        BitmapFactory.decodeResource(
                            resources,
                            R.drawable.logo_operation
                        )
                    )
                    .setSmallIcon(R.drawable.logo_operation)
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .build()

            // Same flags and id as the pre-O path.
            notification.flags = notification.flags or Notification.FLAG_ONGOING_EVENT or Notification.FLAG_NO_CLEAR or Notification.FLAG_FOREGROUND_SERVICE or Notification.FLAG_HIGH_PRIORITY
            startForeground(1, notification)
        }

    }

    /**
     * 注册保活广播
     */
    private fun registerKeepAliveReceiver() {
        // ACTION_TIME_TICK is broadcast every minute and can only be received by a receiver
        // registered at runtime, as here.
        val filter = IntentFilter(Intent.ACTION_TIME_TICK)
        keepAliveReceiver = KeepAliveReceiver()
        registerReceiver(keepAliveReceiver, filter)
    }

    /**
     * Acquires the wake lock, then removes any earlier listeners for the four connection events so
     * that repeated calls do not stack duplicates.
     */
    private fun startSocket() {
        acquireWakeLock()
        getSocket().off(Socket.EVENT_CONNECTING).off(Socket.EVENT_CONNECT)
            .off(Socket.EVENT_DISCONNECT).off(Socket.EVENT_CONNECT_ERROR)
        getSocket().on(Socket.EVENT_CONNECTING, object : Emitter.Listener {
            override fun call(vararg args: Any?) {
                isSocketConnecting = true
                WqLog.e("io.socket connecting:${args.toString()}")
            }

        })
            .on(Socket.EVENT_CONNECT, object : Emitter.Listener {
                override fun call(vararg args: Any?) {
                    isSocketConnecting = false
                    WqLog.e("io.socket connect success:${args.toString()}")
                    // Empties the queue first in, first out. With bodies A then B queued, A is
                    // emitted as opCapture before B.
                    while (!getNeedGpsInfoList().isEmpty()) {
                        val data = getNeedGpsInfoList().removeAt(0)
                        getSocket().emit("opCapture", data)
                    }
                }
            })
            .on(Socket.EVENT_DISCONNECT, object : Emitter.Listener {
                override fun call(vararg args: Any?) {
                    isSocketConnecting = false
                    WqLog.e("io.socket disconnect:${args.toString()}")
                }

            })
            .on(Socket.EVENT_CONNECT_ERROR, object : Emitter.Listener {
                override fun call(vararg args: Any?) {
                    isSocketConnecting = false
                    WqLog.e("io.socket connect error:${args.toString()}")
                }
            })
        // Listeners are attached on every call, after the earlier ones are removed above. The
        // connection starts only after they are in place, so the first EVENT_CONNECT is not missed.
        getSocket().connect()

    }


    /**
     * Built against getUrlStr() with "operation" appended, and with the token as a query parameter
     * taken from MangoSP when the socket is created.
     */
    private fun getSocket(): Socket {
        if (mSocket == null) {
            val opt = IO.Options().apply {
                query = "token=${MangoSP.getString(Config.TOKEN)}"
            }
            mSocket = IO.socket("${getUrlStr()}operation", opt)
        }
        return mSocket!!
    }

    /**
     * Picks the host by the stored NOW_ENVIRONMENT value. Any unmatched or missing value falls
     * through to HOST_RELEASE_MANGO.
     */
    private fun getUrlStr(): String {
        return when (MangoSP.getString(Config.NOW_ENVIRONMENT)) {
            Config.ENVIRONMENT_DEV_LOCAL -> {
                getHttpUrl(Config.HOST_DEV_MANGO_LOCAL)
            }
            Config.ENVIRONMENT_DEV_ZHANG -> {
                getHttpUrl(Config.HOST_DEV_MANGO_ZHANG)
            }
            Config.ENVIRONMENT_DEV_ZHANG2 -> {
                getHttpUrl(Config.HOST_DEV_MANGO_ZHANG2)
            }
            Config.ENVIRONMENT_DEV_BAO -> {
                getHttpUrl(Config.HOST_DEV_MANGO_BAO)
            }
            Config.ENVIRONMENT_DEV_HALI -> {
                getHttpUrl(Config.HOST_DEV_MANGO_HALI)
            }
            Config.ENVIRONMENT_DEV_HALI_2 -> {
                getHttpUrl(Config.HOST_DEV_MANGO_HALI_2)
            }
            else -> {
                getHttpUrl(Config.HOST_RELEASE_MANGO)
            }
        }.toString()
    }

    /**
     * Creates the queue on first use.
     */
    private fun getNeedGpsInfoList(): MutableList<String> {
        if (needGpsInfoList == null) {
            needGpsInfoList = mutableListOf()
        }
        return needGpsInfoList!!
    }

    /**
     * Sends only while working, with a non-empty account id and an inspection type of 司机 or 骑行.
     * Coordinates are ordered longitude then latitude. If connected, the body is emitted; if
     * connecting, it is queued; otherwise it is queued and startSocket is called. When the account
     * is not eligible, a connected socket is shut down instead.
     */
    private fun uploadGpsInfo(aMapLocation: AMapLocation?) {

        if (AccountHelper.isWorking && AccountHelper.accountId.isNotEmpty() && (AccountHelper.operationAccount.inspectionType == Constants.AC_OPERATOR_INSPECTION_TYPE.司机 || AccountHelper.operationAccount.inspectionType == Constants.AC_OPERATOR_INSPECTION_TYPE.骑行)) {
            // A fix counts as usable only when errorCode is 0. Otherwise the cached float
            // coordinates are widened to Double.
            val gpsInfo = if (aMapLocation != null && aMapLocation.errorCode == 0) {
                mutableListOf(aMapLocation.longitude, aMapLocation.latitude)
            } else {
                mutableListOf(
                    MangoSP.getFloat(Config.CACHE_LOCATION_LNG).toDouble(),
                    MangoSP.getFloat(Config.CACHE_LOCATION_LAT).toDouble()
                )
            }

            val info = OperatorCurInfo().apply {
                this.deviceInfo = MangoUrlHelper.generateHeader()
                userId = AccountHelper.accountId
                lngLat = gpsInfo
            }

            // Gson serializes the OperatorCurInfo into the JSON string that is emitted or queued.
            val body: String = Gson().toJson(info)

            if (getSocket().connected()) {
                getSocket().emit("opCapture", body)
            } else if (isSocketConnecting) {
                getNeedGpsInfoList().add(body)
            } else {
                getNeedGpsInfoList().add(body)
                startSocket()
            }

        } else if (mSocket != null && getSocket().connected()) {
            getSocket().disconnect()
            getSocket().close()
            mSocket = null
        }
    }

    /**
     * A partial wake lock keeps the CPU running while the screen is off. It is created and
     * acquired only once, with no timeout, and is held until releaseWakeLock. The tag is the
     * class's canonical name.
     */
    private fun acquireWakeLock() {
        if (wakeLock == null) {
            wakeLock = (getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK or PowerManager.ON_AFTER_RELEASE,
                this.javaClass.canonicalName
            )
            wakeLock?.apply {
                acquire()
            }
        }
    }

    /**
     * Releases and clears the lock only if it is still held.
     */
    private fun releaseWakeLock() {
        wakeLock?.apply {
            if (isHeld) {
                release()
                wakeLock = null
            }
        }
    }

    /**
     * Inner so it can call the service's startActivity, packageName and showNotification.
     */
    private inner class ServiceBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.also {
                when (it.action) {
                    Intent.ACTION_SCREEN_OFF -> {

                    }
                    Intent.ACTION_USER_PRESENT -> {
                        // Unlocking the device restarts location updates.
                        LocationHelper.startLocation()
                    }
                    Constant.FOREGROUND_NOTIFICATION_CLICKED -> {
                        // Opens this app's launcher intent with FLAG_ACTIVITY_CLEAR_TOP.
                        startActivity(
                            packageManager.getLaunchIntentForPackage(packageName).also { launchIntent ->
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            }
                        )
                    }
                    Constant.FOREGROUND_NOTIFICATION_DISMISS -> {
                        // Reposting restores the foreground notification after it is dismissed.
                        showNotification()
                    }
                }
            }
        }

    }

    /**
     * When GuardService disconnects, it is started again and rebound using the same connection
     * object.
     */
    inner class KeepAliveConnection : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            this@MangoService.startService(
                Intent(
                    this@MangoService.applicationContext,
                    GuardService::class.java
                )
            )
            this@MangoService.bindService(
                Intent(
                    this@MangoService.applicationContext,
                    GuardService::class.java
                ), this@MangoService.keepAliveConnection, Context.BIND_IMPORTANT
            )

        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {

        }

    }

    /**
     * Same restart-and-rebind behaviour as KeepAliveConnection, for XGPushService.
     */
    inner class XGPushKeepAlive : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            this@MangoService.startService(
                Intent(
                    this@MangoService.applicationContext,
                    XGPushService::class.java
                )
            )
            this@MangoService.bindService(
                Intent(
                    this@MangoService.applicationContext,
                    XGPushService::class.java
                ), this@MangoService.xgKeepAlive, Context.BIND_IMPORTANT
            )
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {

        }

    }

}
