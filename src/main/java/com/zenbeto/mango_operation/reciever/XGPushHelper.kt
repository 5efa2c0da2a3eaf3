/*
 * Binds or removes the current account, TokenModel.accountId, with XGPushManager using the
 * application context. The asynchronous result is passed to an optional IWqCb. Both methods log
 * the outcome, and on failure they report an empty reason with code -1.
 */
package com.zenbeto.mango_operation.reciever

import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGPushManager
import com.zenbeto.mango.auth.model.TokenModel
import com.zenbeto.mango.core.application.BaseApp
import com.zenbeto.mango.core.d
import com.zenbeto.mango.core.e
import com.zenbeto.mango.core.retrofit.IWqCb

object XGPushHelper {

    /**
     * wqCb may be null, in which case the result is only logged.
     */
    fun bindOneSDK(wqCb: IWqCb?) {
        d("账号绑定")
        XGPushManager.bindAccount(BaseApp.appCt(), TokenModel.accountId,
            object : XGIOperateCallback {
                override fun onSuccess(p0: Any?, p1: Int) {
                    e("账号绑定成功 $p0 + ${TokenModel.accountId}")
                    wqCb?.ok()
                }

                override fun onFail(p0: Any?, p1: Int, p2: String?) {
                    e("账号绑定失败：$p1 + $p2")
                    // The SDK's error code p1 and message p2 are only logged, so callers cannot
                    // tell one failure from another.
                    wqCb?.bad("", -1)
                }
            })
    }

    /**
     * Mirrors bindOneSDK but calls delAccount, with the same callback contract.
     */
    fun unbindOneSDK(wqCb: IWqCb?) {
        d("账号解绑")
        XGPushManager.delAccount(BaseApp.appCt(), TokenModel.accountId,
            object : XGIOperateCallback {
                override fun onSuccess(p0: Any?, p1: Int) {
                    e("账号解绑成功 $p0 + ${TokenModel.accountId}")
                    wqCb?.ok()
                }

                override fun onFail(p0: Any?, p1: Int, p2: String?) {
                    e("账号解绑失败：$p1 + $p2")
                    wqCb?.bad("", -1)
                }
            })
    }

}
