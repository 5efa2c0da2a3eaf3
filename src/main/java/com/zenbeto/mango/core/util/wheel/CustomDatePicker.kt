/*
 * Opens a date dialog limited to the range and then, with precise time on, a 24-hour time dialog,
 * and passes the chosen moment, clamped into the range, to the callback. Begin and end are parsed
 * at construction, so an unparseable bound throws there.
 */
package com.zenbeto.mango.core.util.wheel

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Picks a date (and, with precise time, a time) between beginTime and endTime
 * ("yyyy-MM-dd HH:mm") and hands the chosen moment to the callback as milliseconds.
 */
class CustomDatePicker(
    private val context: Context,
    private val callback: Callback,
    beginTime: String,
    endTime: String
) {
    interface Callback {
        fun onTimeSelected(timestamp: Long)
    }

    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
    private val begin = format.parse(beginTime)!!.time
    private val end = format.parse(endTime)!!.time
    private var cancelable = true
    private var preciseTime = false

    fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
    }

    fun setCanShowPreciseTime(canShow: Boolean) {
        preciseTime = canShow
    }

    fun setScrollLoop(loop: Boolean) {}

    fun setCanShowAnim(canShowAnim: Boolean) {}

    fun show(time: String) {
        // An unparseable start time falls back to the end bound, and any start is clamped, so a
        // start before begin opens the dialog on begin's day.
        val c = Calendar.getInstance().apply { timeInMillis = (runCatching { format.parse(time)!!.time }.getOrNull() ?: end).coerceIn(begin, end) }
        DatePickerDialog(context, { _, y, m, d ->
            c.set(y, m, d)
            if (preciseTime) {
                TimePickerDialog(context, { _, h, min ->
                    c.set(Calendar.HOUR_OF_DAY, h)
                    c.set(Calendar.MINUTE, min)
                    // Clamped again because the picker limits only the day. For example, 08:00
                    // picked on begin's day when begin is 09:30 returns begin.
                    callback.onTimeSelected(c.timeInMillis.coerceIn(begin, end))
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show()
            } else {
                callback.onTimeSelected(c.timeInMillis.coerceIn(begin, end))
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).apply {
            setCancelable(cancelable)
            datePicker.minDate = begin
            datePicker.maxDate = end
        }.show()
    }
}
