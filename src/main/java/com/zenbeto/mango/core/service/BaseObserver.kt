/*
 * Passes an RxJava Observer's events to a callback held as Any, chosen by its runtime type: an
 * IWqCb or a BaseView is served, and any other value, null included, is ignored. onNext reports
 * success (IWqCb.ok or BaseView.hideLoading), and onError turns the exception into a message and a
 * state code. Subscription and completion do nothing.
 */
package com.zenbeto.mango.core.service

import com.google.gson.Gson
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.bean.ErrorMsg
import com.wq.app.utils.WqLog
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.net.ConnectException
import okhttp3.ResponseBody
import retrofit2.HttpException

/**
 * @fileName: com.zenbeto.mango.core.service.BaseObserver.kt
 */
open class BaseObserver<T>(private val wqCb: Any? = null) : Observer<T> {

    override fun onNext(t: T) {
        when (wqCb) {
            is IWqCb -> wqCb.ok()
            is BaseView -> wqCb.hideLoading()
        }
    }

    /**
     * BaseException, HttpException and ConnectException get specific messages; NullPointerException
     * is just logged, and other errors reach the callback with the network message.
     */
    override fun onError(e: Throwable) {
        // Every error is logged before dispatch, including the NullPointerException case that is
        // otherwise dropped.
        WqLog.e(e.toString())
        when (e) {
            is BaseException -> when (wqCb) {
                is IWqCb -> wqCb.bad(e.msg, e.state)
                is BaseView -> wqCb.onError(e.msg, e.state)
            }
            is HttpException -> {
                // The error body is parsed as JSON into ErrorMsg and its error field taken; the
                // parse runs inside tryCatch and is passed to iBStr together with a fallback
                // message.
                var s =
                    iBStr(
                        tryCatch({
                            Gson().fromJson(
                                (e.response().errorBody()
                                    ?: ResponseBody::class.java.newInstance()).string(),
                                ErrorMsg::class.java
                            ).error
                        })
                        ,
                        "服务器忙，请稍后再试"
                    )
                // The keyword checks run in order, so a later match overrides an earlier one:
                // "Unauthorized: bad signature" ends as the system-time message.
                if (s.contains("Forbidden") || s.contains("Unauthorized")) {
                    s = "请先登录"
                }
                if (s.contains("expired") || s.contains("signature")) {
                    s = "请检查系统时间设置"
                }
                if (s.contains("Entity") && s.contains("locked")) {
                    s = "服务器忙，请稍后再试"
                }
                // ASCII commas become full-width commas, and the state passed on is the HTTP
                // status code.
                when (wqCb) {
                    is IWqCb -> wqCb.bad(s.replace(",", "，"), e.response().code())
                    is BaseView -> wqCb.onError(s.replace(",", "，"), e.response().code())
                }
            }
            is ConnectException -> when (wqCb) {
                is IWqCb -> wqCb.bad("网络连接异常请重试", 0)
                is BaseView -> wqCb.onError("网络连接异常请重试", 0)
            }
            is NullPointerException -> {
            }
            else -> when (wqCb) {
                is IWqCb -> wqCb.bad("网络连接异常请重试", 0)
                is BaseView -> wqCb.onError("网络连接异常请重试", 0)
            }
        }
    }

    /**
     * No-op: completion sends nothing to the callback.
     */
    override fun onComplete() {}

    /**
     * The Disposable is not kept.
     */
    override fun onSubscribe(d: Disposable) {}
}
