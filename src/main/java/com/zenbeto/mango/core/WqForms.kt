/*
 * Top-level functions that give callers a plain-call form of extension helpers, mostly by passing
 * the first argument on as the receiver of the extension with the same name. The owner-based toast
 * and start-activity forms dispatch on whether the owner is a Context or a support Fragment. The
 * nN family returns the value when it is not null, otherwise a new instance made by reflection.
 * @file:JvmName makes Java see these as static methods of a class named WqForms.
 */
@file:JvmName("WqForms")

package com.zenbeto.mango.core

import android.content.Context
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.View
import com.google.gson.JsonObject
import com.zenbeto.mango.core.retrofit.IWqCb
import okhttp3.RequestBody

/*
 * The forms in which the callers use the helpers of Wq.kt: the receiver passed as the
 * first argument, the value-or-new-instance helpers, and the receiver form of createBody,
 * selector and populate.
 */

/** The value, or a new instance of its class (needs a no-argument constructor). */
inline fun <reified T : Any> T?.nN(): T = this ?: T::class.java.newInstance()

/**
 * getOrNew, invoke and notNull all reduce to nN, so x.getOrNew(), x() and x.notNull give the same
 * result.
 */
inline fun <reified T : Any> T?.getOrNew(): T = nN()

/**
 * As an operator, invoke lets a nullable value be called like a function: x() is x, or a new
 * instance when x is null.
 */
inline operator fun <reified T : Any> T?.invoke(): T = nN()

inline val <reified T : Any> T?.notNull: T
    get() = nN()

/**
 * The Class form serves where the type is not reified; newInstance throws if the class has no
 * accessible no-argument constructor.
 */
fun <T : Any> T?.or(clz: Class<T>): T = this ?: clz.newInstance()

fun <T> nN(list: List<T>?, t: List<T>? = null): List<T> = list.nN(t)

fun iBStr(s: String?, str: String? = ""): String = s.iBStr(str)

/**
 * An owner that is neither a Context nor a support Fragment, null included, is ignored without any
 * error.
 */
fun shortT(owner: Any?, message: Any) {
    when (owner) {
        is Context -> owner.shortT(message)
        is Fragment -> owner.shortT(message)
    }
}

fun longT(owner: Any?, message: Any) {
    when (owner) {
        is Context -> owner.longT(message)
        is Fragment -> owner.longT(message)
    }
}

fun StartActivity(owner: Any?, s: String?) {
    when (owner) {
        is Context -> owner.StartActivity(s)
        is Fragment -> owner.StartActivity(s)
    }
}

fun StartActivityForResultmango(fragment: Fragment, s: String?, requestCode: Int) =
    fragment.StartActivityForResultmango(s, requestCode)

fun Visiable(view: View, visiable: Boolean) = view.Visiable(visiable)

/**
 * doubleTime defaults to 6000 here, and that value is passed on to the extension.
 */
fun doubleClick(view: View, doubleTime: Long = 6000, click: () -> Unit) = view.doubleClick(doubleTime, click)

fun getStr(table: Any, value: Any) = table.getStr(value)

fun clearRequest(target: Any) = target.clearRequest()

fun getHttpUrl(url: String) = url.getHttpUrl()

fun getStockNumber(s: String) = s.getStockNumber()

fun getGpsNumberSN(s: String) = s.getGpsNumberSN()

fun bodyToString(body: RequestBody?) = body.bodyToString()

fun copyUrl(context: Context, url: String) = context.copyUrl(url)

fun jumpWeb(context: Context, url: String) = context.jumpWeb(url)

fun <T : Handler> sendMsg(handler: T, wt: Int?) = handler.sendMsg(wt)

fun <T : IWqCb> p(cb: T, i: Int, ps: Array<out String>, a: T.() -> Unit) = cb.p(i, ps, a)

fun <T : IWqCb> p1(cb: T, ps: Array<out String>, a: T.() -> Unit) = cb.p1(ps, a)

fun <T : IWqCb> p2(cb: T, ps: Array<out String>, a: T.() -> Unit) = cb.p2(ps, a)

fun <T : IWqCb> p3(cb: T, ps: Array<out String>, a: T.() -> Unit) = cb.p3(ps, a)

fun <T : IWqCb> p4(cb: T, ps: Array<out String>, a: T.() -> Unit) = cb.p4(ps, a)

/**
 * Extensions are resolved by static type: a value typed as String uses String.createBody below,
 * and anything else, including a String held in an Any variable, uses this one.
 */
fun Any.createBody(): RequestBody = createBody(this)

/** A JSON text as the body itself (not as a JSON string). */
fun String.createBody(): RequestBody = createBody(this)

fun Class<*>.selector(): String = selector(this)

fun Class<*>.populate(): JsonObject = populate(this)

/**
 * Calls the three-argument tryCatch with a handler that returns null and an empty block; the
 * result type is T? so that null can come back.
 */
fun <T> tryCatch(TRY: () -> T): T? = tryCatch(TRY, { null }, {})

/**
 * The same as or(clz), under the nN name.
 */
fun <T : Any> T?.nN(clz: Class<T>): T = this ?: clz.newInstance()
