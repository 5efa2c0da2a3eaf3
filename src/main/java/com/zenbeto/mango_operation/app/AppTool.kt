/*
 * Stateless helpers that turn raw values into display text and map integer codes to drawable ids
 * for map markers. Number formatting parses the input string and hands tryCatch a fallback ("0.0",
 * "0" or the input itself) for input that cannot be parsed. getDayHourMinute splits a duration
 * into days, hours and minutes and uses remove0 to drop decimals. The marker and filter lookups
 * compare the code against constants in order, and any code that matches nothing gets a default.
 */
package com.zenbeto.mango_operation.app

import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.application.Constants
import com.zenbeto.mango_operation.R

import java.text.DecimalFormat

object AppTool {

    /**
     * Builds a new array on each call, holding the nine reason constants in a fixed order.
     */
    fun getInspectionGPSChangeReason(): Array<String> {
        return arrayOf(
                Constant.无法启动,
                Constant.频繁离线,
                Constant.不上线,
                Constant.无声音,
                Constant.开启无法关闭,
                Constant.开锁无反应,
                Constant.不设防,
                Constant.车机丢失,
                Constant.其他
        )
    }

    /**
     * 如220.5变为0.2
     */
    fun getMileage(mileage: String): String {
        // Divides by 1000 and keeps one decimal, e.g. "1234" → 1.234 → "1.2". DecimalFormat uses
        // the default locale's decimal separator.
        return tryCatch({ DecimalFormat("0.0").format(java.lang.Double.parseDouble(mileage) / 1000) }, { "0.0" })!!
    }

    /**
     * 如0.55变为55
     */
    fun getElectric(elec: String): String {
        // Multiplies by 100 with no decimals, e.g. "0.55" → 55.00000000000001 → "55". Input that
        // cannot be parsed gives "0".
        return tryCatch({ DecimalFormat("0").format(java.lang.Double.parseDouble(elec) * 100) }, { "0" })!!
    }

    /**
     * 如2天3小时28分钟
     */
    fun getDayHourMinute(millis: Long): String {
        // Whole days, by integer division by 86400000.
        val day = millis / (24 * 60 * 60 * 1000)
        // Hours left after the whole days are removed.
        val hour = (millis % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000)
        // Any leftover seconds round the minute up. For example, 90061000 ms gives day 1, hour 1,
        // and ceil(61000/60000) = 2 minutes, so "1天1小时2分钟前产生". Minute is a Double, so its text is
        // "2.0" until remove0 turns it into "2".
        val minute = Math.ceil((millis % (60 * 60 * 1000)).toDouble() / (60 * 1000))

        var result = ""
        if (day > 0)
            result += remove0(day.toString()) + "天"
        if (hour > 0)
            result += remove0(hour.toString()) + "小时"
        if (minute > 0)
            result += remove0(minute.toString()) + "分钟"

        // A duration of zero or less leaves every part non-positive, so the result is "---"
        // instead of the suffix.
        return result + if (result.isEmpty()) "---" else "前产生"
    }

    /**
     * Formats a number as text with no decimals, e.g. "2.0" → "2". Text that cannot be parsed
     * comes back as it is.
     */
    private fun remove0(s: String): String {
        return tryCatch({ DecimalFormat("0").format(java.lang.Double.parseDouble(s)) }, { s })!!
    }

    /**
     * The first matching branch wins, so if two constants share a value, the earlier one decides.
     * Several codes share one drawable: the one-day and over-one-day offline variants, 离线复活 and
     * the true-offline codes, both pressure warnings, and 零电 with 困难换电. Any code not listed gets
     * marker_zhengchang.
     */
    fun getTaskMarker(task: Int): Int {
        return if (task == Constants.BK_TASK_TYPE_MAP.待拖回)
            R.drawable.marker_daituohui
        else if (task == Constants.BK_TASK_TYPE_MAP.调度中)
            R.drawable.marker_diaoduzhong
        else if (task == Constants.BK_TASK_TYPE_MAP.被扣押)
            R.drawable.marker_beikouya
        else if (task == Constants.BK_TASK_TYPE_MAP.司机未找到
                || task == Constants.BK_TASK_TYPE_MAP.白班未找到
                || task == Constants.BK_TASK_TYPE_MAP.高手未找到)
            R.drawable.marker_nanxun
        else if (task == Constants.BK_TASK_TYPE_MAP.无法进入未找到)
            R.drawable.marker_wufajinru
        else if (task == Constants.BK_TASK_TYPE_MAP.一天内真离线)
            R.drawable.marker_zhenlixian
        else if (task == Constants.BK_TASK_TYPE_MAP.一天内离线扫码车)
            R.drawable.marker_lixiansaomache
        else if (task == Constants.BK_TASK_TYPE_MAP.一天内无定位扫码车)
            R.drawable.marker_wudignweisaoma
        else if (task == Constants.BK_TASK_TYPE_MAP.一天内疑似离线)
            R.drawable.marker_yisilixian
        else if (task == Constants.BK_TASK_TYPE_MAP.一天内丢失扫码车)
            R.drawable.marker_diushisaoma
        else if (task == Constants.BK_TASK_TYPE_MAP.零电)
            R.drawable.marker_kunnanhuandian
        else if (task == Constants.BK_TASK_TYPE_MAP.被盗断电
                || task == Constants.BK_TASK_TYPE_MAP.零电断电)
            R.drawable.marker_lingdianduandian
        else if (task == Constants.BK_TASK_TYPE_MAP.空闲超速)
            R.drawable.marker_kongxianchaosu
        else if (task == Constants.BK_TASK_TYPE_MAP.损坏不可租)
            R.drawable.marker_sunhuaibukezu
        else if (task == Constants.BK_TASK_TYPE_MAP.低电)
            R.drawable.marker_didian
        else if (task == Constants.BK_TASK_TYPE_MAP.围栏外非免单)
            R.drawable.marker_weilanwaifeimiandan
        else if (task == Constants.BK_TASK_TYPE_MAP.高压预警)
            R.drawable.marker_dianliangyujing
        else if (task == Constants.BK_TASK_TYPE_MAP.特殊任务)
            R.drawable.marker_teshurenwu
        else if (task == Constants.BK_TASK_TYPE_MAP.损坏可租)
            R.drawable.marker_sunhuaikezu
        else if (task == Constants.BK_TASK_TYPE_MAP.一天未唤醒)
            R.drawable.marker_yitianweihuanxing
        else if (task == Constants.BK_TASK_TYPE_MAP.两天未唤醒)
            R.drawable.marker_liangtianweihuanxing
        else if (task == Constants.BK_TASK_TYPE_MAP.四天未唤醒)
            R.drawable.marker_sitianweihuanxing
        else if (task == Constants.BK_TASK_TYPE_MAP.四天未巡检)
            R.drawable.marker_sitianweixunjian
        else if (task == Constants.BK_TASK_TYPE_MAP.禁行区)
            R.drawable.marker_jinxingqu
        else if (task == Constants.BK_TASK_TYPE_MAP.围栏外免单)
            R.drawable.marker_weilanwaimiandan
        else if (task == Constants.BK_TASK_TYPE_MAP.两小时内高压离线)
            R.drawable.marker_xiaoliangxiaoshi
        else if (task == Constants.BK_TASK_TYPE_MAP.待投放)
            R.drawable.marker_daitoufang
        else if (task == Constants.BK_TASK_TYPE_MAP.禁停区)
            R.drawable.marker_jintingqu
        else if (task == Constants.BK_TASK_TYPE_MAP.低压预警)
            R.drawable.marker_dianliangyujing
        else if (task == Constants.BK_TASK_TYPE_MAP.超一天真离线)
            R.drawable.marker_zhenlixian
        else if (task == Constants.BK_TASK_TYPE_MAP.超一天离线扫码车)
            R.drawable.marker_lixiansaomache
        else if (task == Constants.BK_TASK_TYPE_MAP.超一天无定位扫码车)
            R.drawable.marker_wudignweisaoma
        else if (task == Constants.BK_TASK_TYPE_MAP.超一天疑似离线)
            R.drawable.marker_yisilixian
        else if (task == Constants.BK_TASK_TYPE_MAP.超一天丢失扫码车)
            R.drawable.marker_diushisaoma
        else if (task == Constants.BK_TASK_TYPE_MAP.无定位)
            R.drawable.marker_wudingwei
        else if (task == Constants.BK_TASK_TYPE_MAP.电池编号核实)
            R.drawable.marker_dianchibianhao
        else if (task == Constants.BK_TASK_TYPE_MAP.困难换电)
            R.drawable.marker_kunnanhuandian
        else if (task == Constants.BK_TASK_TYPE_MAP.离线复活)
            R.drawable.marker_zhenlixian
        else if (task == Constants.BK_TASK_TYPE_MAP.扣押扫码)
            R.drawable.marker_beikouya
        else if (task == Constants.BK_TASK_TYPE_MAP.超两小时高压离线)
            R.drawable.marker_chaoliangxiaoshi
        else if (task == Constants.BK_TASK_TYPE_MAP.疑似损坏)
            R.drawable.marker_yisisunhuai
        else if (task == Constants.BK_TASK_TYPE_MAP.三天未唤醒)
            R.drawable.marker_santianweihuanxing
        else R.drawable.marker_zhengchang
    }

    /**
     * Any value other than the four report intervals, including an unset one, shows "全部上报".
     */
    fun getFilterStrTime(filter: Int): String {
        if (filter == Constant.一小时上报) return "一小时上报"
        else if (filter == Constant.两小时上报) return "两小时上报"
        else if (filter == Constant.五小时上报) return "五小时上报"
        else if (filter == Constant.二十四小时上报) return "二十四小时上报"
        else return "全部上报"
    }

    /**
     * Any value other than 离线 or 在线 shows the combined label.
     */
    fun getFilterStrOnline(filter: Int): String {
        if (filter == Constant.离线) return "离线"
        else if (filter == Constant.在线) return "在线"
        else return "离线和在线"
    }

    /**
     * Any value other than 休眠 or 工作 shows the combined label.
     */
    fun getFilterStrSleep(filter: Int):String {
        if (filter == Constant.休眠) return "休眠"
        else if (filter == Constant.工作) return "工作"
        else return "休眠和工作"
    }

    /**
     * 0 → block_new, 1 → block_ok, and every other value, negatives included, → block_no.
     */
    fun getMarkerByBlock(locate: Int): Int {
        when (locate) {
            0 -> return R.drawable.block_new
            1 -> return R.drawable.block_ok
            else -> return R.drawable.block_no
        }
    }

    /**
     * Only 1 and 5 get their own markers; all other values use marker_zhengchang.
     */
    fun getMarkerByLocate(locate: Int): Int {
        return if (locate == 1) R.drawable.marker_zuyongzhong
        else if (locate == 5) R.drawable.marker_diushi
        else R.drawable.marker_zhengchang
    }
}
