/*
 * Subscribes to the XG push SDK callbacks for registration, unregistration, tags, notification
 * clicks and displays, and text messages. Every override has an empty body, so each event is
 * received and dropped.
 */
package com.zenbeto.mango_operation.reciever

import android.content.Context
import com.tencent.android.tpush.XGPushBaseReceiver
import com.tencent.android.tpush.XGPushClickedResult
import com.tencent.android.tpush.XGPushRegisterResult
import com.tencent.android.tpush.XGPushShowedResult
import com.tencent.android.tpush.XGPushTextMessage

/**
 * 信鸽推送消息接收器
 */
class XGPushReceiver : XGPushBaseReceiver() {

    override fun onRegisterResult(p0: Context?, p1: Int, p2: XGPushRegisterResult?) {
    }

    override fun onUnregisterResult(context: Context?, p1: Int) {
    }

    override fun onSetTagResult(p0: Context?, p1: Int, p2: String?) {
    }

    override fun onDeleteTagResult(p0: Context?, p1: Int, p2: String?) {
    }

    override fun onNotifactionClickedResult(context: Context, message: XGPushClickedResult) {

    }

    override fun onNotifactionShowedResult(context: Context?, notifiShowedRlt: XGPushShowedResult) {
    }

    /**
     * Pass-through text messages arrive here and their content is discarded.
     */
    override fun onTextMessage(context: Context, message: XGPushTextMessage) {
    }

}
