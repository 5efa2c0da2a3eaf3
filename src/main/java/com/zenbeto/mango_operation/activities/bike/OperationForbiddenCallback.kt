/*
 * Forwards a vehicle-control result to OperationActivity: success sends operationCode, while
 * failure sends message 1 with the reason and ignores the error code.
 */
package com.zenbeto.mango_operation.activities.bike

import android.content.Context

import com.zenbeto.mango.auth.app.IWqCbForbidden

/**
 * 控制车辆回调
 */
class OperationForbiddenCallback(private val activity: OperationActivity,
                                 private val operationCode: Int, context: Context) : IWqCbForbidden(context) {

    override fun ok() {
        activity.sendMsg(operationCode)
    }

    override fun error(reason: String, code: Int) {
        activity.sendMsg(1, reason)
    }

}
