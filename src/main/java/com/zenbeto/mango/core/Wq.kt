package com.zenbeto.mango.core

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.trello.rxlifecycle2.LifecycleProvider
import com.umeng.analytics.MobclickAgent
import com.zenbeto.mango.core.annotation.Alias
import com.zenbeto.mango.core.annotation.Append
import com.zenbeto.mango.core.annotation.Default
import com.zenbeto.mango.core.annotation.Populate
import com.zenbeto.mango.core.annotation.Skip
import com.zenbeto.mango.core.application.BaseApp
import com.zenbeto.mango.core.retrofit.IWqCb
import com.wq.app.utils.WqLog
import com.wq.app.utils.WqUtil

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.util.regex.Pattern

import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.RequestBody

import okio.Buffer

import retrofit2.Call

/**
 * getStockNumber uses matches(), so this pattern must cover the whole trimmed string, not just
 * part of it.
 */
const val STOCK_NUMBER_REX =
    "^http://weixin.qq.com/\\S+/[0-9]{9}\$" //以 http://weixin.qq.com 为开头，非空白字符串，/号，9位数字结尾


private inline fun <reified T : Any> T?.nullable(
    default: T? = null
): T = this
    ?: default
    ?: T::class.java.newInstance() //可空处理1.值->默认值->无

/**
 * Falls back to t, then to a new empty mutable list, so callers can chain without null checks.
 */
fun <T> List<T>?.nN(t: List<T>? = null): List<T> =
    this
        ?: t
        ?: mutableListOf()

/**
 * Returns the receiver only when it is non-null and holds a non-whitespace character, e.g. "
 * ".iBStr("x") gives "x"; str must be non-null whenever the fallback is taken, because of the !!
 * unwrap.
 */
fun String?.iBStr(str: String? = ""): String = if (this?.isBlank() == false) this!! else str!!


/**
 * Unlike iBStr, only null or zero length counts as missing, so "  ".iEStr("x") keeps "  ".
 */
fun String?.iEStr(str: String? = ""): String = if (this?.isNotEmpty() == true) this!! else str!!


/**
 * Holds the most recently shown Toast; show overwrites it and clearToast drops it, but neither
 * cancels a toast already on screen.
 */
var sToast: Toast? = null


/**
 * When the fragment is not attached, context is null and the safe call shows nothing.
 */
fun Fragment.shortT(message: Any) = context?.show(message, Toast.LENGTH_SHORT)


fun Fragment.longT(message: Any) = context?.show(message, Toast.LENGTH_LONG)

fun Context.shortT(message: Any) = show(message, Toast.LENGTH_SHORT)

fun Context.longT(message: Any) = show(message, Toast.LENGTH_LONG)

private fun Context.show(
    message: Any,
    length: Int = Toast.LENGTH_SHORT
) {
    // Uses applicationContext, so the stored toast does not keep an Activity alive; any message
    // object is shown through toString.
    sToast = Toast.makeText(applicationContext, message.toString(), length)
        .apply {
            show()
        }
}

fun clearToast() {
    sToast = null
}

fun Any.d(message: Any) = WqLog.d("${javaClass}\n$message")

fun Any.i(message: Any) = WqLog.i("${javaClass}\n$message")

fun Any.e(message: Any) = WqLog.e("${javaClass}\n$message")

/**
 * wt is unwrapped with !!, so an explicit null throws; a null msg is stored as "" under the "msg"
 * key.
 */
fun <T : Handler> T.sendMsg(
    wt: Int? = -1,
    msg: String? = null
) {
    Message().apply {
        what = wt!!
        data = Bundle().apply {
            putString("msg", msg
                ?: "")
        }
        // Inside apply, sendMessage resolves to the Handler receiver, with the new Message as its
        // argument.
        sendMessage(this)
    }
}

//参数个数不少于 i 时执行 a，否则回调缺少参数
fun <T : IWqCb> T.p(
    i: Int,
    ps: Array<out String>,
    a: T.() -> Unit
) {
    // Example: p2 with one argument skips a and reports bad("缺少参数", -1); with two or more, a runs
    // with this callback as receiver.
    if (ps.size >= i) {
        a(this)
    } else {
        bad("缺少参数", -1)
    }
}

fun <T : IWqCb> T.p1(
    ps: Array<out String>,
    a: T.() -> Unit
) = p(1, ps, a)

fun <T : IWqCb> T.p2(
    ps: Array<out String>,
    a: T.() -> Unit
) = p(2, ps, a)

fun <T : IWqCb> T.p3(
    ps: Array<out String>,
    a: T.() -> Unit
) = p(3, ps, a)

fun <T : IWqCb> T.p4(
    ps: Array<out String>,
    a: T.() -> Unit
) = p(4, ps, a)

/**
 * A new Gson instance is created for each call, and the JSON is sent with a UTF-8 JSON media type.
 */
fun createBody(obj: Any): RequestBody = RequestBody.create(
    MediaType.parse("application/json; charset=utf-8"),
    Gson().toJson(obj)
)

fun createBody(str: String): RequestBody = RequestBody.create(
    MediaType.parse("application/json; charset=utf-8"),
    str
)


/**
 * Writes the body into an in-memory okio Buffer and reads it back as UTF-8; a null receiver gives
 * "", and an exception is reported and replaced by "did not work".
 */
fun RequestBody?.bodyToString() = tryCatch({
    val buffer = Buffer()
    this?.writeTo(buffer)
    return@tryCatch buffer.readUtf8()
}, { "did not work" })!!

fun String.getHttpUrl(): HttpUrl = tryCatch({
    HttpUrl.parse(this)
}, {
    null
})!!

//获取所有属性
fun selector(clz: Class<*>, father: String? = ""): String {
    var selector = ""
    val skipAnnotation = Skip::class.java
    val appendAnnotation = Append::class.java
    val populateAnnotation = Populate::class.java
    for (field in clz.declaredFields) {
        //跳过标记字段
        if (field.getAnnotation(skipAnnotation) != null) {
            continue
        }
        //表嵌套
        val append = field.getAnnotation(appendAnnotation)
        val isEmpty = father.isNullOrEmpty()
        if (append != null) {
            // Append fields must resolve to a plain Class after getTypeOfT, or this cast throws
            // ClassCastException.
            val type = getTypeOfT(field.genericType)
                .let {
                    it as Class<*>
                }
            // Because clz is also checked, nested Populate types inside a Populate class are
            // expanded rather than listed by name.
            if (type.getAnnotation(populateAnnotation) != null && clz.getAnnotation(
                    populateAnnotation
                ) == null
            ) {
                selector += "${if (isEmpty) "" else "$father."}${field.name} "
            } else {
                selector += "${selector(type, if (isEmpty) "${field.name}" else "$father.${field.name}")} "
            }
        } else {
            selector += "${if (isEmpty) "" else "$father."}${field.name} "
        }
    }
    return selector.trim()
}

//获取填充
fun populate(clz: Class<*>, father: String? = ""): JsonObject {
    val map = JsonObject()
    for (field in clz.declaredFields) {
        //获取字段
        val isEmpty = father.isNullOrEmpty()
        var key = StringBuilder(if (isEmpty) "${field.name}" else "$father.${field.name}")
        var value: StringBuilder = StringBuilder()
        if (field.getAnnotation(Append::class.java) != null) {
            getTypeOfT(field.genericType).let {
                it as Class<*>
            }.let {
                if (it.getAnnotation(Populate::class.java) != null) {
                    value.append("${selector(it)} ")
                } else {
                    val populate = populate(it, if (father.isNullOrEmpty()) field.name else "$father.${field.name}")
                    mutableSetOf<MutableMap.MutableEntry<String, JsonElement>>().apply {
                        addAll(populate.entrySet())
                    }.forEach {
                        map.add(it.key, it.value)
                    }
                }
            }
        }
        // key is always non-empty, so in practice this check requires value, which only a Populate
        // Append field fills.
        if (key.isNotEmpty() && value.isNotEmpty()) {
            key.toString().trim().let { k ->
                value.toString().trim().let { v ->
                    map.addProperty(k, v)
                }
            }
        }
    }
    return map
}


/**
 * Follows only the first type argument and the first upper bound, so List<? extends Item> gives
 * Item, Map<K, V> gives K, and a plain Class is returned unchanged.
 */
fun getTypeOfT(type: Type): Type = if (type is ParameterizedType) {
    getTypeOfT(type.actualTypeArguments[0])
} else if (type is WildcardType) {
    getTypeOfT(type.upperBounds[0])
} else {
    type
}

/**
 * The matching field's Alias value wins (or "---" if that value is blank), then the field name.
 * With no match, the class Default value is used, or "未知类型或状态". If several fields match, the last
 * one scanned wins.
 */
fun Any.getStr(value: Any): String {
    var res = "未知类型或状态"
    val annotation = this::class.java.getAnnotation(Default::class.java)
    annotation?.let {
        res = it.value.iBStr("未知类型或状态")
    }
    this::class.java.declaredFields.forEach { nfield ->
        nfield.isAccessible = true
        if (nfield[this] == value) {
            res = nfield.getAnnotation(Alias::class.java)?.value?.iBStr("---")
                ?: nfield.name
        }
    }
    return res
}

/**
 * Non-Exception throwables such as Error are not caught and propagate after FINALLY runs; CATCH's
 * result, null by default, becomes the return value.
 */
fun <T> tryCatch(
    TRY: () -> T,
    CATCH: (e: Exception) -> T? = { null },
    FINALLY: () -> Unit = {}
): T? {
    var result: T? = null
    try {
        result = TRY()
    } catch (e: Exception) {
        MobclickAgent.reportError(BaseApp.appCt(), e)
        e.printStackTrace()
        result = CATCH(e)
    } finally {
        FINALLY()
    }
    return result
}

fun Context.StartActivity(s: String? = "") {
    try {
        Intent().apply {
            data = Uri.parse("mango://${packageName}/$s")
            startActivity(this)
        }
    } catch (e: ActivityNotFoundException) {
        MobclickAgent.reportError(BaseApp.appCt(), e)
        e.printStackTrace()
        shortT("未找到相应页面")
    }
}

fun Activity.StartActivityForResult(s: String? = "", requestCode: Int) {
    try {
        Intent().apply {
            data = Uri.parse("mango://${packageName}/$s")
            startActivityForResult(this, requestCode)
        }
    } catch (e: ActivityNotFoundException) {
        MobclickAgent.reportError(BaseApp.appCt(), e)
        e.printStackTrace()
        shortT("未找到相应页面")
    }
}

fun Fragment.StartActivity(s: String? = "") {
    try {
        Intent().apply {
            // A detached fragment has a null context, which puts the text "null" into the host.
            data = Uri.parse("mango://${context?.packageName}/$s")
            startActivity(this)
        }
    } catch (e: ActivityNotFoundException) {
        MobclickAgent.reportError(BaseApp.appCt(), e)
        e.printStackTrace()
        shortT("未找到相应页面")
    }
}

fun Fragment.StartActivityForResult(s: String? = "", requestCode: Int) {
    try {
        Intent().apply {
            // The scheme here is the package name rather than mango, so target activities must
            // declare that scheme; StartActivityForResultmango uses mango instead.
            data = Uri.parse("${context?.packageName}://${context?.packageName}/$s")
            startActivityForResult(this,requestCode)
        }
    } catch (e: ActivityNotFoundException) {
        MobclickAgent.reportError(BaseApp.appCt(), e)
        e.printStackTrace()
        shortT("未找到相应页面")
    }
}

fun Fragment.StartActivityForResultmango(s: String? = "", requestCode: Int) {
    try {
        Intent().apply {
            data = Uri.parse("mango://${context?.packageName}/$s")
            startActivityForResult(this,requestCode)
        }
    } catch (e: ActivityNotFoundException) {
        MobclickAgent.reportError(BaseApp.appCt(), e)
        e.printStackTrace()
        shortT("未找到相应页面")
    }
}


//车辆信息
fun String.getStockNumber(): String {
    // 684077547
    var stockNumber: String = ""
    // There are two accepted forms. The first is a URL matching STOCK_NUMBER_REX, from which the
    // first nine-digit run is taken. The second is text whose part before the first '=' equals a
    // fixed download address and whose second part is nine characters long. Anything else gives
    // "".
    val pattern = Pattern.compile(STOCK_NUMBER_REX)
    val matcher = pattern.matcher(this.trim())
    if (matcher.matches()) {
        val pattern2 = Pattern.compile("[0-9]{9}")
        val matcher2 = pattern2.matcher(this.trim())
        val sb = StringBuffer()

        if (matcher2.find()) {
            sb.append(matcher2.group())
        }
        stockNumber = sb.toString()
    } else {
        if (this.split("=")[0] == "https://bikes.example/download.html?id") {
            if (this.split("=")[1].length == 9) {
                stockNumber = this.split("=")[1]
            }
        }
    }

    return stockNumber
}


//电池码
fun String.getBatteryCode(): String =
    if ((this.startsWith("E") && this.length == 10) || this.length == 16) this else ""

//GPS号提取：按空格拆分，取含 IMEI: 的一段
fun String.getGpsNumber(): String {
    // Pieces come from single spaces, so the number must follow "IMEI:" without a space. For "SN:1
    // IMEI:8612" the result is "8612"; if several pieces match, the last one wins.
    var res = ""
    split(" ")
        .filter {
            it.iEStr("").contains("IMEI:")
        }
        .nN()
        .forEach {
            res = tryCatch({ it.split(":")[1].trim() }).iEStr("")
        }
    return res
}

//GPS号提取：按 SN 拆分，取含 IMEI: 的一段
fun String.getGpsNumberSN(): String {
    // Splitting on "SN" lets a piece contain spaces. For "IMEI:8612 SN:77" the first piece gives
    // "8612".
    var res = ""
    split("SN")
        .filter {
            it.iEStr("").contains("IMEI:")
        }
        .nN()
        .forEach {
            res = tryCatch({ it.split(":")[1].trim() }).iEStr("")
        }
    return res
}

//固件信息
fun String.getFitInfo(): String {
    // Example: "AB1234C5-06" matches. On a match the untrimmed receiver is returned.
    val pattern =
        Pattern.compile("^[A-Z]{2}[0-9]{4}[A-Z][0-9]-[0-9]{2}$")
    val matcher = pattern.matcher(this.trim())
    return if (matcher.matches()) {
        this
    } else {
        ""
    }
}


//证件号
fun String.getCertNumber() = this.iEStr()

//解析 由文本内解析的信息
fun String.getPersonInfo(): Array<String> {
    var plateNumber: String = ""
    var vin: String = ""
    val personInfo = this.trim()
    val pattern =
        Pattern.compile("^H[0-9]+\\s+(\\w*|W*|[\\u4e00-\\u9fa5])+\$")  //以H开头+数字+空白+数字字汉字统计
    val matcher = pattern.matcher(personInfo.trim())
    if (matcher.matches()) {
        // Every "H" in the first piece is removed. Example: "H123 ABC" gives plate "123" and vin
        // "ABC"; a missing piece becomes "" through tryCatch and iBStr.
        plateNumber = tryCatch({ split(" ")[0] }).iBStr().replace("H", "").trim()  //车牌号
        vin = tryCatch({ split(" ")[1] }).iBStr().trim()  //vin
    }


    return arrayOf(plateNumber, vin)
}


//实现跳转网页方法
fun Context.jumpWeb(url: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()))
    // Checking resolveActivity first avoids ActivityNotFoundException when nothing can view the
    // URL.
    if (intent.resolveActivity(packageManager) != null) {
        startActivity(intent)
    } else {
        copyUrl(url)  //没有浏览器就自动复制一次
    }
}


/**
 * 复制粘贴内容
 */
fun Context.copyUrl(url: String) {
    WqUtil.copyToClipBoard(this, url)
    shortT("已复制")
}

//视图可用
fun View.setViewEnable(_isEnable: Boolean) {
    // Only leaf views get isEnabled set; a ViewGroup's own flag is left as it was while all of its
    // descendants change.
    if (this is ViewGroup) {
        val count = childCount
        for (i in 0 until count) {
            val childAt = getChildAt(i)
            childAt.setViewEnable(_isEnable)
        }
    } else {
        isEnabled = _isEnable
    }
}

fun ViewGroup.setChildTvColor(color: Int) {
    val count = childCount
    for (i in 0 until count) {
        val childAt = getChildAt(i)
        // Subclasses of TextView, such as Button, are recolored too.
        if (childAt is TextView) {
            childAt.setTextColor(color)
        } else if (childAt is ViewGroup) {
            childAt.setChildTvColor(color)
        }
    }
}

//中断所有请求
fun Any.clearRequest() {
    // Only fields declared on the receiver's own class are scanned. Each field goes through its
    // own tryCatch, so a failure on one field is reported and the loop continues.
    javaClass.declaredFields.forEach {
        tryCatch({
            if (!it.isAccessible) {
                it.isAccessible = true
            }
            it[this]?.let {
                if (it is Call<*> && !it.isCanceled) {
                    it.cancel()
                }
            }
        })
    }
}


fun <T> Observable<T>.execute(
    observer: Observer<T>,
    life: LifecycleProvider<*>
) = run {
    // Work runs on the io scheduler and results arrive on the main thread; bindToLifecycle ends
    // the stream at the provider's matching lifecycle event.
    subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .compose(life.bindToLifecycle())
        .subscribe(observer)
}

/**
 * false uses GONE, so the view also gives up its layout space.
 */
fun View.Visiable(visiable: Boolean) {
    if (visiable)
        visibility = View.VISIBLE
    else
        visibility = View.GONE
}

/**
 * 设置view双击无效
 */
fun View.doubleClick(
    doubleTime: Long = 6000,
    click: () -> Unit = {}
) = setOnClickListener {
    // Taps are ignored until doubleTime milliseconds (6000 by default) after click has run,
    // because clickability is only restored by the delayed post.
    it.isClickable = false
    click()
    it.postDelayed({
        it.isClickable = true
    }, doubleTime)
}
